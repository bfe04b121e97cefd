/*
 * Common base for screens that drop the window title and route all clicks through one listener.
 */
package com.telnono.education.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * Base of the account, collect and comment screens. They draw their own title bar, so the window
 * has none. Each screen registers itself as the click listener of its views and calls
 * super.onClick(v) before handling its own ids.
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature works only before content is set, so subclasses must call
		// setContentView after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	public void onClick(View v) {
	}
}
