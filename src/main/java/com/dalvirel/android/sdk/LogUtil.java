/*
 * Sends debug messages to logcat under the tag DalviRel, only when Consts.DEBUG is true.
 */
package com.dalvirel.android.sdk;

import android.util.Log;

public class LogUtil
{
	public static void debug(String message)
	{
		if (Consts.DEBUG)
			Log.d("DalviRel", message);
	}
}
