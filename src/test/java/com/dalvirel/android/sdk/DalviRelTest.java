/*
 * Drives DalviRel's session and ad flow against an AdNetworkStub server on a free port, chosen by
 * start(0). The callbacks only record the latest event; next takes and clears it, and await first
 * pumps the main looper for up to 500 rounds of 10 ms. All steps share one singleton, so each
 * relies on the session state the previous step left.
 */
package com.dalvirel.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dalvirel.android.sdk.interfaces.AdInterface;
import com.dalvirel.android.sdk.interfaces.SessionInterface;
import com.sun.net.httpserver.HttpServer;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adnetwork.AdNetworkStub;

@RunWith(RobolectricTestRunner.class)
public class DalviRelTest implements SessionInterface, AdInterface
{
	private String event = null;
	private Intent adIntent = null;

	@Test
	public void sessionThenAds() throws Exception
	{
		HttpServer network = AdNetworkStub.start(0);
		String base = "http://127.0.0.1:" + network.getAddress().getPort();
		Consts.API_BASE = base;
		Consts.WRAPPER_URL = base + AdNetworkStub.WRAPPER_PATH;
		Application application = RuntimeEnvironment.getApplication();
		DalviRel sdk = DalviRel.getInstance();
		sdk.setSessionInterface(this);
		sdk.setAdInterface(this);

		// With no session, showAd reports unavailable synchronously, so next can read the event
		// without any looper pumping.
		sdk.showAd();
		assertEquals("unavailable", next());

		sdk.startSession(application, "");
		assertEquals("failed", await());
		// startSession also reports failed when the wrapper URL points at a path the server has no
		// handler for, so starting a session depends on fetching the wrapper.
		Consts.WRAPPER_URL = base + "/no-wrapper";
		sdk.startSession(application, "host-app");
		assertEquals("failed", await());
		Consts.WRAPPER_URL = base + AdNetworkStub.WRAPPER_PATH;
		sdk.startSession(application, "host-app");
		assertEquals("started", await());

		HashMap<String, Object> opts = new HashMap<String, Object>();
		opts.put("zone_id", "zone-without-creative");
		// The server answers filled:false when zones/<zone_id>.html is missing, and the SDK turns
		// that into unavailable.
		sdk.showAd(opts);
		assertEquals("unavailable", await());

		sdk.showAd();
		assertEquals("ready", await());
		String content = adIntent.getStringExtra("content");
		assertTrue(content.startsWith("<!DOCTYPE html>") && content.contains("Milestone reached!") && !content.contains("{{content}}"));
		assertNotNull(adIntent.getStringExtra("fill_request_id"));
		assertEquals("default.milestone", new JSONObject(adIntent.getStringExtra("options")).getString("zone_id"));

		// With no ad interface, the SDK starts AdvertisementActivity itself from the application
		// context, which needs FLAG_ACTIVITY_NEW_TASK. The loop polls because the intent appears
		// only after the fill request returns.
		sdk.setAdInterface(null);
		sdk.showAd();
		Intent started = null;
		for (int i = 0; started == null && i < 500; i++)
		{
			idle();
			started = shadowOf(application).getNextStartedActivity();
		}
		assertEquals(AdvertisementActivity.class.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// With the server stopped, this call still reports started synchronously, so it does not
		// reach the network once a session exists.
		network.stop(0);
		sdk.startSession(application, "host-app");
		assertEquals("started", next());
	}

	private String next()
	{
		String last = event;
		event = null;
		return last;
	}

	private String await() throws InterruptedException
	{
		for (int i = 0; event == null && i < 500; i++)
			idle();
		return next();
	}

	private void idle() throws InterruptedException
	{
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(10);
	}

	public void onSessionStarted() { event = "started"; }

	public void onSessionFailed() { event = "failed"; }

	public void onAdReady(Intent intent) { event = "ready"; adIntent = intent; }

	public void onAdUnavailable() { event = "unavailable"; }
}
