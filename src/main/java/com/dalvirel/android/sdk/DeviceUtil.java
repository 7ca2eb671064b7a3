/*
 * Collects hardware and software identifiers and a descriptive user-agent string for the requests
 * DalviRel builds. getDeviceIds returns each available identifier under its own key, leaving out
 * ones that need a missing permission or a newer API level. getVendorId picks a single identifier
 * through a fallback chain, and getUserAgent concatenates SDK, app and Build fields.
 */
package com.dalvirel.android.sdk;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;

public class DeviceUtil
{
    // Falls back from IMEI to build serial, Android ID and finally a hash of the MAC address
    public static String getVendorId(Application application)
    {
    	String id = null;
    	
        try
        {
	        TelephonyManager tm = (TelephonyManager)application.getSystemService(Context.TELEPHONY_SERVICE);
	        
	        // Without phone-state permission this throws SecurityException; the catch leaves id
	        // null so the fallbacks run.
	        id = tm.getDeviceId();
        }
        catch (SecurityException e)
        {
			e.printStackTrace();
		}
        
        // An all-zero IMEI is treated the same as none.
        if (id == null || id.equals("000000000000000"))
        {
        	// From API 9 the chain stops at Build.SERIAL; Android ID and the MAC hash are tried
        	// only below that level.
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        	{
        		id = Build.SERIAL;
        	}
        	else
        	{
        		id = Secure.getString(application.getContentResolver(), Secure.ANDROID_ID);
        		
        		// These constant Android ID values are treated as no ID, which moves on to the MAC
        		// step.
        		if (id == null || id.equals("9774d56d682e549c") || id.equals("000000000000000"))
        		{
        			id = null;
        			
			        if (application.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED)
			        {
			            try
			            {
			                WifiManager manager = (WifiManager)application.getSystemService(Context.WIFI_SERVICE);
			                WifiInfo info = manager.getConnectionInfo();
			                
			                // Locale.ENGLISH keeps upper-casing independent of the device locale;
			                // the 20-byte SHA-1 digest always encodes to 28 Base64 characters.
			                byte[] hash = MessageDigest.getInstance("SHA-1").digest(info.getMacAddress().toUpperCase(Locale.ENGLISH).getBytes());
			                
			                id = Base64.encodeToString(hash, Base64.NO_WRAP);
			            }
			            catch (NoSuchAlgorithmException e)
			            {
			            	LogUtil.debug("Failed to get mac address!");
			                e.printStackTrace();
			            }
			        }
        		}
        	}
        }
        
        // May be null when every source fails or is unavailable.
        return id;
    }

    /**
     * Values can be null, such as a missing IMEI or Android ID; HashMap keeps them, and DalviRel's
     * JSON copy then drops them.
     */
    public static HashMap<String, String> getDeviceIds(Application application)
    {
        HashMap<String, String> ids = new HashMap<String, String>();

        try
        {
	        TelephonyManager tm = (TelephonyManager)application.getSystemService(Context.TELEPHONY_SERVICE);
	        
	        // A SecurityException skips the put, so no "imei" key is added at all.
	        ids.put("imei", tm.getDeviceId());
        }
        catch (SecurityException e)
        {
			e.printStackTrace();
		}
        
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
    		ids.put("android_build_serial", Build.SERIAL);
    	
        ids.put("android_id", Secure.getString(application.getContentResolver(), Secure.ANDROID_ID));

        // Unlike getVendorId, every exception is caught here, so a manager or info failure just
        // leaves "mac" out.
        if (application.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED)
        {
            try
            {
                WifiManager manager = (WifiManager)application.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = manager.getConnectionInfo();
                
                ids.put("mac", info.getMacAddress());
            }
            catch (Exception e)
            {
            	LogUtil.debug("Failed to get mac address!");
                e.printStackTrace();
            }
        }
        
        return ids;
    }

    /**
     * Throws NameNotFoundException if the app's own package lookup fails; DalviRel's tasks catch
     * it and treat the request as failed.
     */
    public static String getUserAgent(Application application) throws PackageManager.NameNotFoundException
    {
    	PackageInfo packageInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
        
        // Produces segments separated by "; ", starting with "DalviRelSDK_Android/3.2.1; "
        // followed by package/versionCode.
        String userAgent = "DalviRelSDK_Android/" + Consts.VERSION + "; ";
        userAgent += packageInfo.packageName + "/" + packageInfo.versionCode + "; ";
        // RELEASE and INCREMENTAL are joined with no separator, and SDK_INT follows in
        // parentheses.
        userAgent += Build.VERSION.CODENAME + "/" + Build.VERSION.RELEASE + Build.VERSION.INCREMENTAL + "(" + Build.VERSION.SDK_INT + "); ";
        userAgent += Build.MANUFACTURER + "/" + Build.PRODUCT + " (" + Build.MODEL + "); ";
        userAgent += Build.BOARD + "; " + Build.BOOTLOADER + "; " + Build.DEVICE + "; " + Build.HARDWARE + "; ";
        userAgent += Build.TYPE + "; " + Build.DISPLAY + "; " + Build.TAGS;
        
        return userAgent;
    }
}
