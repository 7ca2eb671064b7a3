/*
 * Writes a debug log entry each time a WebView page finishes loading.
 */
package com.dalvirel.android.sdk;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CustomWebViewClient extends WebViewClient {

	@Override
	public void onPageFinished(WebView view, String url) {
		// The base WebViewClient handling runs before the log entry.
		super.onPageFinished(view, url);
		LogUtil.debug("onPageFinished called");
	}
	
}
