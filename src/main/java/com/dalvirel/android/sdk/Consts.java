/*
 * Holds the debug flag, the API and wrapper endpoints, a request timeout value, and the SDK
 * version that DeviceUtil puts into the user agent; the URL fields are not final, so they can be
 * reassigned at runtime.
 */
package com.dalvirel.android.sdk;

public class Consts
{
	public static boolean DEBUG = false;
	
	
	public static String API_BASE = "https://app.adnetwork.example";
	
	public static String WRAPPER_URL = "https://s3-us-west-1.amazonaws.com/cdn.adnetwork.example/android/wrapper.html";
	
	public static final int API_TIMEOUT = 20000;
	
	public static final String VERSION = "3.2.1";
}
