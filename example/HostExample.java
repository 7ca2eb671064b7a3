/*
 * Plays the host app end to end: it points Consts at the ad network, starts a session, asks for an
 * ad, then opens AdvertisementActivity from the returned intent and closes it with Back. The SDK
 * reports through the four callbacks, which only set the shared state field and adIntent.
 * waitForState pumps the main looper until one of them fires, so state must be cleared before each
 * new request.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalvirel.android.sdk.AdvertisementActivity;
import com.dalvirel.android.sdk.Consts;
import com.dalvirel.android.sdk.DalviRel;
import com.dalvirel.android.sdk.interfaces.AdInterface;
import com.dalvirel.android.sdk.interfaces.SessionInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adnetwork.AdNetworkStub;

/**
 * The host app's part, against the ad network stand-in whose address the system property "adnetwork" gives:
 * java stubs/adnetwork/AdNetworkStub.java 8080, then mvn -B test -Dtest=HostExample -Dadnetwork=http://127.0.0.1:8080
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample implements SessionInterface, AdInterface
{
	private String state = null;
	private Intent adIntent = null;

	@Test
	public void run() throws Exception
	{
		String network = System.getProperty("adnetwork", "http://127.0.0.1:8080");
		// WRAPPER_URL comes from the same base, so the session, the wrapper page and the ad
		// requests all go to one server.
		Consts.API_BASE = network;
		Consts.WRAPPER_URL = network + AdNetworkStub.WRAPPER_PATH;
		Application application = RuntimeEnvironment.getApplication();

		DalviRel.getInstance().setSessionInterface(this);
		DalviRel.getInstance().startSession(application, "example-host-app");
		waitForState();
		System.out.println("Session: " + state);

		// Without this reset, waitForState would return at once on the session's "started" instead
		// of waiting for the ad callback.
		state = null;
		DalviRel.getInstance().setAdInterface(this);
		DalviRel.getInstance().showAd();
		waitForState();
		System.out.println("Ad: " + state);
		// A null intent means onAdReady never ran: either the ad was unavailable or the 2000-round
		// wait ran out, so there is no screen to open.
		if (adIntent == null)
			return;
		System.out.println("Fill request id: " + adIntent.getStringExtra("fill_request_id"));

		AdvertisementActivity activity = Robolectric.buildActivity(AdvertisementActivity.class, adIntent).setup().get();
		WebView adView = (WebView)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
		System.out.println("Ad screen loaded: " + shadowOf(adView).getLastLoadDataWithBaseURL().data);

		activity.onBackPressed();
		int result = shadowOf(activity).getResultCode();
		System.out.println("Closed with Back, result code: " + (result == Activity.RESULT_OK ? "RESULT_OK" : "RESULT_CANCELED"));
	}

	private void waitForState() throws InterruptedException
	{
		// This allows at most 2000 rounds of 10 ms, about 20 seconds. Each round runs pending
		// main-looper tasks so that callbacks posted there can set state.
		for (int i = 0; state == null && i < 2000; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	public void onSessionStarted() { state = "started"; }

	public void onSessionFailed() { state = "failed"; }

	public void onAdReady(Intent intent) { state = "ready"; adIntent = intent; }

	public void onAdUnavailable() { state = "unavailable"; }
}
