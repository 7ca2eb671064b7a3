/*
 * Robolectric checks of DeviceUtil, SHAUtil and ConnectionUtil. Shadows grant permissions, set the
 * IMEI and install a chosen active network, so the static helpers read known values.
 */
package com.dalvirel.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UtilTest
{
	private final Application application = RuntimeEnvironment.getApplication();

	@Test
	public void deviceIdsVendorIdFallBackAndUserAgent() throws Exception
	{
		// The READ_PHONE_STATE permission is what TelephonyManager needs before it will return the
		// device id.
		shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE);
		TelephonyManager tm = (TelephonyManager)application.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("356938035643809");

		HashMap<String, String> ids = DeviceUtil.getDeviceIds(application);
		assertEquals("356938035643809", ids.get("imei"));
		assertEquals(Build.SERIAL, ids.get("android_build_serial"));
		assertTrue(ids.containsKey("android_id") && ids.containsKey("mac"));
		assertEquals("356938035643809", DeviceUtil.getVendorId(application));

		// An all-zero IMEI is not accepted as a vendor id, so getVendorId falls back to
		// Build.SERIAL.
		shadowOf(tm).setDeviceId("000000000000000");
		assertEquals(Build.SERIAL, DeviceUtil.getVendorId(application));

		// Only the prefix "DalviRelSDK_Android/<VERSION>; <package>/" is checked; whatever follows
		// the last slash is not.
		assertTrue(DeviceUtil.getUserAgent(application).startsWith("DalviRelSDK_Android/" + Consts.VERSION + "; " + application.getPackageName() + "/"));
	}

	@Test
	public void hashIsBase64OfSha256() throws Exception
	{
		// A 44-character Base64 text ending in one = holds 32 bytes, the length of a SHA-256
		// digest.
		assertEquals("ungWv48Bz+pBQUDeXa4iI7ADYaOWF3qctBD/YfIAFa0=", SHAUtil.hash256Base64("abc"));
	}

	@Test
	public void connectionTypeRule()
	{
		// Wi-Fi is fast whatever its subtype. On mobile, LTE is fast and EDGE is not.
		// isConnectedWifi is true only in the Wi-Fi case.
		assertTrue(connectedTo(ConnectivityManager.TYPE_WIFI, 0, true));
		assertTrue(connectedTo(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, false));
		assertFalse(connectedTo(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, false));
	}

	private boolean connectedTo(int type, int subType, boolean wifi)
	{
		ConnectivityManager cm = (ConnectivityManager)application.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is created as connected, so ConnectionUtil's getActiveNetwork keeps it
		// instead of returning null.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subType, true, NetworkInfo.State.CONNECTED));
		assertEquals(wifi, ConnectionUtil.isConnectedWifi(application));
		return ConnectionUtil.isConnectedFast(application);
	}
}
