/*
 * Routes page console output and load progress into the SDK debug log; AdvertisementActivity
 * installs it on the ad wrapper view.
 */
package com.dalvirel.android.sdk;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class CustomWebViewChromeClient extends WebChromeClient
{
	public void onConsoleMessage(String msg, int line, String sourceID)
	{
		LogUtil.debug(msg + ";" + line + ";" + sourceID);
	}

	public void onProgressChanged(WebView view, int progress)
	{
		LogUtil.debug("Called w/ progress: " + progress);
	}
}
