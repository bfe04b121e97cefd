/*
 * Shows the server's user protocol page in a full-screen WebView with no window title.
 */
package com.telnono.education.view.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telnono.education.R;
import com.telnono.education.http.TopHttpContants;

/**
 * The user protocol page of the server, opened from the register screen.
 */
public class ProtocolActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.top_protocol_main);
		WebView web = (WebView) findViewById(R.id.top_protocol_webview);
		// A plain WebViewClient keeps links inside this view instead of handing them to a browser.
		web.setWebViewClient(new WebViewClient());
		// JavaScript stays off here, unlike in WebActivity, because the settings are left at their
		// defaults.
		web.loadUrl(TopHttpContants.getURL(this, TopHttpContants.NEWS_PROTOCOL));
	}
}
