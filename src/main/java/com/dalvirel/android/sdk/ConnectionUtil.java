/*
 * Classifies the current connection from ConnectivityManager's active NetworkInfo.
 * getActiveNetwork keeps that info only while it is connected, and both checks treat its null as
 * no connection and return false.
 */
package com.dalvirel.android.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class ConnectionUtil
{
	private static NetworkInfo getActiveNetwork(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() ? info : null;
	}
	
	public static boolean isConnectedWifi(Context context)
	{
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
	
	public static boolean isConnectedFast(Context context)
	{
		NetworkInfo info = getActiveNetwork(context);
		if (info == null)
			return false;
		if (info.getType() == ConnectivityManager.TYPE_WIFI)
			return true;
		// Types other than Wi-Fi and mobile, such as Ethernet, never count as fast.
		if (info.getType() != ConnectivityManager.TYPE_MOBILE)
			return false;
		
		// A mobile link is fast only for these 3G-and-later subtypes. Any other subtype, for
		// example NETWORK_TYPE_EDGE, reaches default and gives false.
		switch (info.getSubtype())
		{
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_LTE:
			case TelephonyManager.NETWORK_TYPE_NR:
				return true;
			default:
				return false;
		}
	}
}
