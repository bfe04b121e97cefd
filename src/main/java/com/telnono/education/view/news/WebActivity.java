/*
 * Full-screen in-app browser for one address passed in the intent; its title bar follows the page
 * that is loaded.
 */
package com.telnono.education.view.news;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.telnono.education.R;

/**
 * Shows the page of the "web_url" extra. The title bar shows the page title; back closes it.
 */
public class WebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.web_main);
		final TextView title = (TextView) findViewById(R.id.top_web_title);
		findViewById(R.id.top_web_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Back closes the screen instead of stepping back through the WebView history.
				finish();
			}
		});
		WebView web = (WebView) findViewById(R.id.top_webview);
		web.getSettings().setJavaScriptEnabled(true);
		// Links open inside this view instead of an outside browser.
		web.setWebViewClient(new WebViewClient());
		web.setWebChromeClient(new WebChromeClient() {
			// Called on each page load, so the title changes as links are followed inside the
			// view.
			public void onReceivedTitle(WebView view, String t) {
				title.setText(t);
			}
		});
		String url = getIntent().getStringExtra("web_url");
		// Without the extra, the page stays blank and back still closes the screen.
		if (url != null) {
			web.loadUrl(url);
		}
	}
}
