/*
 * Robolectric tests of the ad screen. open builds AdvertisementActivity from an intent carrying
 * content, fill_request_id and options. It then takes the CustomWebView that is the content view's
 * first child, and the AndroidAdBridge registered on it as the JavaScript interface named ANDROID.
 * The tests call bridge methods directly, as page script would, and check whether the activity
 * finishes and with what result, and its orientation, toasts, close button and started intents.
 */
package com.dalvirel.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;

import com.dalvirel.android.sdk.bridges.AndroidAdBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdvertisementActivityTest
{
	private static final String CONTENT = "<html><body><p>An ad</p></body></html>";

	private AdvertisementActivity activity;
	private CustomWebView view;
	private AndroidAdBridge bridge;

	private void open()
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvertisementActivity.class);
		intent.putExtra("content", CONTENT);
		intent.putExtra("fill_request_id", "fill-1");
		intent.putExtra("options", "{\"zone_id\":\"default.milestone\"}");
		// setup() takes the activity through create, start and resume, so the web view and its
		// bridge exist before they are looked up.
		activity = Robolectric.buildActivity(AdvertisementActivity.class, intent).setup().get();
		view = (CustomWebView)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
		bridge = (AndroidAdBridge)shadowOf(view).getJavascriptInterface("ANDROID");
	}

	@Test
	public void screenLoadsContentAndClosesCanceled()
	{
		open();
		assertEquals(CONTENT, shadowOf(view).getLastLoadDataWithBaseURL().data);
		// The page is loaded with WRAPPER_URL as its base URL, so relative references in the ad
		// resolve against the wrapper's location.
		assertEquals(Consts.WRAPPER_URL, shadowOf(view).getLastLoadDataWithBaseURL().baseUrl);
		assertFalse(view.getSettings().getAllowFileAccess());
		view.getCloseButton().performClick();
		assertTrue(activity.isFinishing());
		// Closing without actionTaken leaves the result at RESULT_CANCELED. closeCommands shows
		// that actionTaken turns it into RESULT_OK.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

		open();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	@Test
	public void closeCommands()
	{
		open();
		// While close is disabled, Back, the close button and even bridge.close() are all ignored,
		// so the activity is still running after all three.
		bridge.disableClose("{}");
		activity.onBackPressed();
		view.getCloseButton().performClick();
		bridge.close();
		assertFalse(activity.isFinishing());

		bridge.enableClose("{}");
		bridge.actionTaken();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

		// A freshly opened activity has close enabled, so bridge.close() finishes it without any
		// enableClose call.
		open();
		bridge.close();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void screenCommands()
	{
		open();
		bridge.alert("{\"message\":\"Hello\"}");
		assertEquals("Hello", ShadowToast.getTextOfLatestToast());

		bridge.lockOrientation("{\"orientation\":\"landscape\"}");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		bridge.lockOrientation("{\"orientation\":\"portrait\"}");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

		bridge.hideClose("{}");
		assertEquals(View.INVISIBLE, view.getCloseButton().getVisibility());
		bridge.showClose("{}");
		assertEquals(View.VISIBLE, view.getCloseButton().getVisibility());
	}

	@Test
	public void linkAndCalendarCommandsStartIntents()
	{
		open();
		bridge.openLink("{\"url\":\"https://example.com/offer\"}");
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(Uri.parse("https://example.com/offer"), link.getData());

		bridge.addToCalendar("{\"startsAt\":\"1000\",\"endsAt\":\"2000\",\"title\":\"Sale\",\"message\":\"Big sale\",\"extraEmail\":\"a@example.com\"}");
		Intent event = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, event.getAction());
		// startsAt and endsAt arrive as JSON strings but come out as long extras: "1000" becomes
		// 1000L.
		assertEquals(1000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		assertEquals(2000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
		assertEquals("Sale", event.getStringExtra(CalendarContract.Events.TITLE));

		// If message and extraEmail are left out, no insert intent is started at all.
		bridge.addToCalendar("{\"startsAt\":\"1000\",\"endsAt\":\"2000\",\"title\":\"Sale\"}");
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void runScriptLoadsJavascriptUrl()
	{
		open();
		view.runScript("ANDROID.close()");
		// runScript runs code in the page by loading it as a javascript: URL, which is why the
		// last loaded URL carries the prefix.
		assertEquals("javascript:ANDROID.close()", shadowOf(view).getLastLoadedUrl());
	}
}
