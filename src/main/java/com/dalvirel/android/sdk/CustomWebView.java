/*
 * A web view with a 32 dp strip laid across its top edge as a child view, holding a close button
 * at the strip's right end. runScript runs JavaScript in the current page by loading a javascript:
 * URL.
 */
package com.dalvirel.android.sdk;

import android.content.Context;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;

public class CustomWebView extends WebView {

	private CloseButtonView closeButton;

	public CustomWebView(Context context) {
		super(context);
		float scale = getContext().getResources().getDisplayMetrics().density;

		// Converts dp to pixels with rounding: at density 1.5, 32 * 1.5 + 0.5 = 48.5, which
		// truncates to 48.
		int statusDem = (int) (32 * scale + 0.5f);
		int closeDem = (int) (32 * scale + 0.5f);

		RelativeLayout statusBar = new RelativeLayout(context);
		statusBar.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, statusDem, 0, 0));

		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(closeDem, closeDem);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		closeButton = new CloseButtonView(context);
		closeButton.setLayoutParams(closeParams);

		statusBar.addView(closeButton);

		LogUtil.debug("finished setting up");

		addView(statusBar);
	}

	public CloseButtonView getCloseButton() {
		return closeButton;
	}

	public void runScript(String script) {
		script = "javascript:" + script;
		LogUtil.debug("Running script: " + script);
		// A javascript: URL runs the script in the loaded page instead of navigating away from it.
		loadUrl(script);
	}
}
