/*
 * Shows a filled ad full-screen. onCreate reads the HTML passed in the "content" extra, loads it
 * into a wrapper web view that carries its own close button, and makes that view the whole window.
 * Both web views share one AndroidAdBridge that page script can reach. Its closeDisabled and
 * actionTaken flags decide whether a close request from the button or the back key finishes the
 * activity, and with which result. Orientation is locked to whatever the device is in when the
 * activity is created.
 */
package com.dalvirel.android.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalvirel.android.sdk.bridges.AndroidAdBridge;

@SuppressLint("NewApi")
public class AdvertisementActivity extends Activity
{
	/**
	 * Public so other code can reach it; script in it sees the bridge as ADBRIDGE, and it prefers
	 * cached content over the network.
	 */
	public CustomWebView webView = null;
	
	private CustomWebView wrapperWebView = null;
	
	/**
	 * Built at field initialisation with this activity, so it exists before onCreate and both web
	 * views get the same instance whose flags attemptClose reads.
	 */
	private AndroidAdBridge adBridge = new AndroidAdBridge(this);

	private class CustomWebViewClient extends WebViewClient
	{
		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			LogUtil.debug("onPageFinished called");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		
		// Must run before setContentView, or Android throws when the feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		webView = new CustomWebView(this);
		webView.setWebViewClient(new CustomWebViewClient());
		webView.addJavascriptInterface(adBridge, "ADBRIDGE");
		
		webView.getSettings().setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			webView.getSettings().setAllowFileAccessFromFileURLs(false);
			webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}
		// 1024 * 1024 * 8 = 8 MiB of application cache, stored under the app's own cache
		// directory.
		webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setAppCachePath(getCacheDir().getAbsolutePath());
		// LOAD_CACHE_ELSE_NETWORK serves any cached copy, even an expired one, and goes to the
		// network only on a miss.
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		webView.setWebViewClient(new CustomWebViewClient()
		{
			@Override
			public void onReceivedError (WebView view, int errorCode, String description, String failingUrl)
			{
				LogUtil.debug("WebView error: " + description);
			}
		});
		// A transparent background plus a software layer lets whatever lies beneath show through
		// the page's transparent areas.
		webView.setBackgroundColor(0);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		webView.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		
		
		wrapperWebView = new CustomWebView(this);
		wrapperWebView.getSettings().setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			wrapperWebView.getSettings().setAllowFileAccessFromFileURLs(false);
			wrapperWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}
		wrapperWebView.getSettings().setAllowFileAccess(false);
		wrapperWebView.setWebChromeClient(new CustomWebViewChromeClient());
		// The bridge is exposed as ANDROID only on API 17 and later; on older versions the wrapper
		// page has no ANDROID object.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			wrapperWebView.addJavascriptInterface(adBridge, "ANDROID");
		wrapperWebView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				// Transparency is reapplied after every page load so the loaded wrapper is drawn
				// over a clear background.
				view.setBackgroundColor(0);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		});
		
		// Clicks go through attemptClose rather than finish(), so the ad unit's closeDisabled flag
		// is honoured for the button too.
		wrapperWebView.getCloseButton().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				LogUtil.debug("CloseButton clicked");
				attemptClose();
			}
		});
		
		// The content is the wrapper HTML with the ad already merged in by DalviRel; WRAPPER_URL
		// as base lets relative links in it resolve. A missing extra gives null content.
		String content = intent.getStringExtra("content");
		wrapperWebView.loadDataWithBaseURL(Consts.WRAPPER_URL, content, "text/html", "utf-8", "");

		// Fixes the current orientation so the ad is not rotated while shown; any orientation
		// other than landscape, including undefined or square, becomes portrait.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Only the wrapper view becomes the window content.
		this.setContentView(wrapperWebView);
		
		getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		LogUtil.debug("AdActivity created");
	}

	@Override
	public void onBackPressed()
	{
		LogUtil.debug("Back button pressed");
		
		// super.onBackPressed is not called, so the back key closes the ad only when attemptClose
		// allows it.
		attemptClose();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		LogUtil.debug("onPause called");
	}

	@Override
	public void onResume()
	{
		super.onResume();
		LogUtil.debug("onResume called");
	}

	@Override
	public void onStop()
	{
		super.onStop();
		LogUtil.debug("onStop called");
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		LogUtil.debug("onDestroy called");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		LogUtil.debug("onSaveInstanceState called");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		LogUtil.debug("onRestoreInstanceState called");
	}

	/**
	 * Does nothing while the bridge has close disabled; otherwise it finishes with RESULT_OK if
	 * the bridge recorded an action and RESULT_CANCELED if not, which a caller using
	 * startActivityForResult receives.
	 */
	public void attemptClose()
	{
		if (adBridge.closeDisabled)
		{
			LogUtil.debug("Close disabled by ad unit");
		}
		else
		{
			if (adBridge.actionTaken)
				setResult(RESULT_OK);
			else
				setResult(RESULT_CANCELED);
			
			LogUtil.debug("Shutting down ad activity");
			finish();
		}
	}
	
	/**
	 * INVISIBLE keeps the button's layout space, so the top bar keeps its size while the icon is
	 * hidden.
	 */
	public void hideCloseButton()
	{
        LogUtil.debug("HERE!");
		wrapperWebView.getCloseButton().setVisibility(View.INVISIBLE);
	}
	
	public void showCloseButton()
	{
		wrapperWebView.getCloseButton().setVisibility(View.VISIBLE);
	}
}
