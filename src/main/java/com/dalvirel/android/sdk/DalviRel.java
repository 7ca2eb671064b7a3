/*
 * Singleton entry point for the SDK flow. startSession posts device details to the sessions
 * endpoint, stores the returned id, then downloads the HTML wrapper; showAd uses that id to post a
 * fill request and, if filled, builds an Intent for AdvertisementActivity with the ad merged into
 * the wrapper. Network work runs in AsyncTasks, and listener callbacks fire from onPostExecute.
 * sessionId and htmlWrapper are shared state: showAd needs the id, and notifyAdReady needs the
 * wrapper, which is set only after its download succeeds.
 */
package com.dalvirel.android.sdk;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.dalvirel.android.sdk.model.FillRequest;

import java.util.HashMap;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class DalviRel
{
	public interface SessionInterface extends com.dalvirel.android.sdk.interfaces.SessionInterface
	{
		public void onSessionStarted ();
		public void onSessionFailed ();
	}
	
	public interface AdInterface extends com.dalvirel.android.sdk.interfaces.AdInterface
	{
		public void onAdUnavailable ();
		public void onAdReady (Intent intent);
	}
    
    /**
     * Both listeners are optional; every notify method checks for null before calling them.
     */
    private com.dalvirel.android.sdk.interfaces.SessionInterface sessionInterface = null;
    private com.dalvirel.android.sdk.interfaces.AdInterface adInterface = null;
    
    private Application application = null;
    private String sessionId = null;
    private String htmlWrapper = null;

	/**
	 * Holder idiom: INSTANCE is created on the first getInstance call, and JVM class
	 * initialisation makes that creation happen only once.
	 */
	private static class SingletonHolder
	{
		public static final DalviRel INSTANCE = new DalviRel();
	}

	public static DalviRel getInstance()
	{
		return SingletonHolder.INSTANCE;
	}
	
	public void setSessionInterface (com.dalvirel.android.sdk.interfaces.SessionInterface sessionInterface)
	{
		this.sessionInterface = sessionInterface;
	}
	
	public void setAdInterface (com.dalvirel.android.sdk.interfaces.AdInterface adInterface)
	{
		this.adInterface = adInterface;
	}
	
	/**
	 * Runs only after a session id is obtained. It sends a GET to WRAPPER_URL with session_id as a
	 * query parameter; a failure clears sessionId, so the next startSession starts over.
	 */
	private void downloadWrapper ()
	{
		LogUtil.debug("Dowloading wrapper...");
		
		class DownloadWrapperTask extends AsyncTask <Void, Void, String>
		{
			@Override
			protected String doInBackground(Void... params)
			{
				try
				{
					Uri.Builder uriBuilder = Uri.parse(Consts.WRAPPER_URL).buildUpon();
					uriBuilder.appendQueryParameter("session_id", sessionId);
					
					return HTTPUtil.doGet(uriBuilder.toString());
				}
				catch (Exception e)
				{
					e.printStackTrace();
					return null;
				}
			}
			
			@Override
			protected void onPostExecute(String result)
			{
				// A null result means doGet threw, since the exception is caught and turned into
				// null, or it returned nothing.
				if (result == null)
				{
					sessionId = null;
					notifySessionFailed();
				}
				else
				{
					htmlWrapper = result;
					notifySessionStarted();
				}
			}
		}
		
		new DownloadWrapperTask().execute();
	}
	
	/**
	 * The application is stored on every call. If a session id already exists, success is reported
	 * at once with no network request.
	 */
	public void startSession(Application application, String appId)
	{
		this.application = application;
		
		if (sessionId != null)
		{
			LogUtil.debug("Session already started");
			notifySessionStarted();
			return;
		}
		
		class StartSessionTask extends AsyncTask <String, Void, String>
		{
			@Override
			protected String doInBackground(String... params)
			{
				// The app id handed to execute() below.
				String appId = params[0];
				
				try {
					Uri.Builder uriBuilder = Uri.parse(Consts.API_BASE).buildUpon();
					uriBuilder.appendPath("api").appendPath("sessions.json");
					
		            HashMap<String, String> ids = DeviceUtil.getDeviceIds(DalviRel.this.application);
		            WindowManager w = (WindowManager)DalviRel.this.application.getSystemService(Context.WINDOW_SERVICE);
		            Display d = w.getDefaultDisplay();
		            Point size = new Point();
		            @SuppressWarnings("deprecation")
					int width = 0;
		            @SuppressWarnings("deprecation")
					int height = 0;
		            
					// getSize is used from API 13; older versions fall back to the deprecated
					// getWidth and getHeight.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
					{
						d.getSize(size);
						width = size.x;
						height = size.y;
					}
					else
					{
						width = d.getWidth();
						height = d.getHeight();
					}
					
					String connectionType = null;
					
					// Fast mobile links are reported as "wifi" too; only the remaining connections
					// count as "cell".
					if (ConnectionUtil.isConnectedWifi(DalviRel.this.application) || ConnectionUtil.isConnectedFast(DalviRel.this.application))
						connectionType = "wifi";
					else
						connectionType = "cell";
					
					
					
		            // org.json's put drops a key whose value is null, so identifiers the device
		            // did not supply are simply missing from "ids".
		            JSONObject idObj = new JSONObject();
		            for (String key : ids.keySet())
		            	idObj.put(key, ids.get(key));
		            
		            
		            
					JSONObject deviceObj = new JSONObject();
					deviceObj.put("ua", DeviceUtil.getUserAgent(DalviRel.this.application));
					deviceObj.put("os", "Android");
					deviceObj.put("platform", "Android-" + Build.VERSION.RELEASE);
					deviceObj.put("model", Build.MODEL);
					deviceObj.put("maker", Build.MANUFACTURER);
					deviceObj.put("screen", "" + width + "x" + height);
					deviceObj.put("connection_type", connectionType);
					deviceObj.put("ids", idObj);
					
					
					JSONObject postData = new JSONObject();
					postData.put("app_id", appId);
					postData.put("device", deviceObj);	
                    
                    
                    // The body is {"app_id": ..., "device": {...}}; any exception above, including
                    // getUserAgent's NameNotFoundException, becomes a null result.
                    return HTTPUtil.doPost(uriBuilder.build().toString(), postData.toString());
				}
				catch (Exception e)
				{
					e.printStackTrace();
					return null;
				}
			}
			
			@Override
			protected void onPostExecute(String result)
			{
				if (result == null)
				{
					notifySessionFailed();
				}
				else
				{
					try
					{
						// The response must be JSON with a string "id"; anything else counts as a
						// failed session.
						JSONObject jsonResult = new JSONObject(result);
						sessionId = jsonResult.getString("id");
					} 
					catch (Exception e)
					{
						e.printStackTrace();
						notifySessionFailed();
						return;
					}
					
					// Success is not reported yet; it waits until the wrapper download completes.
					downloadWrapper();
				}
			}
		};
		
		new StartSessionTask ().execute(appId);
	}
	
	/**
	 * Uses the fixed zone "default.milestone" when the caller gives no options.
	 */
	public void showAd ()
	{
		HashMap<String, Object> opts = new HashMap<String, Object>();
		opts.put("zone_id", "default.milestone");
		showAd(opts);
	}
	
	/**
	 * Without a session id it reports the ad unavailable at once. opts must map zone_id to a
	 * String or the cast throws; a missing zone_id becomes null, which put then leaves out of the
	 * request.
	 */
	public void showAd (HashMap <String, Object> opts)
	{
		if (sessionId == null)
		{
			notifyAdUnavailable();
		}
		else
		{
			final HashMap<String, Object> options = opts;
			
			String zoneId = (String)options.get("zone_id");
			
			class FillRequestTask extends AsyncTask <String, Void, String>
			{
				@Override
				protected String doInBackground(String... params)
				{
					try
					{
						String zoneId = params[0];
						Uri.Builder uriBuilder = Uri.parse(Consts.API_BASE).buildUpon();
						uriBuilder.appendPath("api").appendPath("fill_requests.json");
						
						HashMap<String, String> ids = DeviceUtil.getDeviceIds(application);
						WindowManager w = (WindowManager)application.getSystemService(Context.WINDOW_SERVICE);
						Display d = w.getDefaultDisplay();
						Point size = new Point();
						@SuppressWarnings("deprecation")
						int width = 0;
						@SuppressWarnings("deprecation")
						int height = 0;
						
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
						{
							d.getSize(size);
							width = size.x;
							height = size.y;
						}
						else
						{
							width = d.getWidth();
							height = d.getHeight();
						}
						
						String connectionType = null;
						
						if (ConnectionUtil.isConnectedWifi(application) || ConnectionUtil.isConnectedFast(application))
							connectionType = "wifi";
						else
							connectionType = "cell";
						
						
						
						JSONObject idObj = new JSONObject();
						for (String key : ids.keySet())
							idObj.put(key, ids.get(key));
						
						
						
						JSONObject deviceObj = new JSONObject();
						
						deviceObj.put("ua", DeviceUtil.getUserAgent(application));
						deviceObj.put("os", "Android");
						deviceObj.put("platform", "Android-" + Build.VERSION.RELEASE);
						deviceObj.put("model", Build.MODEL);
						deviceObj.put("maker", Build.MANUFACTURER);
						deviceObj.put("screen", "" + width + "x" + height);
						deviceObj.put("connection_type", connectionType);
						deviceObj.put("ids", idObj);
						
						
						JSONObject postData = new JSONObject();
						postData.put("session_id", sessionId);
						postData.put("zone_id", zoneId);
						postData.put("device", deviceObj);	
						
						return HTTPUtil.doPost(uriBuilder.build().toString(), postData.toString());
					}
					catch (Exception e)
					{
						e.printStackTrace();
						return null;
					}
				}
				
				@Override
				protected void onPostExecute(String result)
				{
					// {"filled": false} means unavailable. When filled, "content" is read with
					// get().toString(), so it may be a string or nested JSON. Any missing field or
					// parse error also reports unavailable.
					if (result == null)
					{
						notifyAdUnavailable();
					}
					else
					{
						try
						{
							JSONObject jsonResult = new JSONObject(result);
							
							FillRequest fillRequest = new FillRequest();
							
							fillRequest.id = jsonResult.getString("id");
							fillRequest.filled = jsonResult.getBoolean("filled");
							
							if (!fillRequest.filled)
							{
								notifyAdUnavailable();
							}
							else
							{
								fillRequest.content = jsonResult.get("content").toString();
								notifyAdReady(fillRequest, zoneId, options);
							}
						} 
						catch (Exception e)
						{
							e.printStackTrace();
							notifyAdUnavailable();
						}
					}
				}
				
			};
			
			
			
			new FillRequestTask().execute(zoneId);
		}
	}
	
	private void notifySessionFailed() {
		LogUtil.debug("Session failed!");
		
		if (sessionInterface != null)
			sessionInterface.onSessionFailed();
	}
	
	private void notifySessionStarted() {
		LogUtil.debug("Session started");
		
		if (sessionInterface != null)
			sessionInterface.onSessionStarted();
	}
	
	private void notifyAdUnavailable ()
	{
		LogUtil.debug("Ad unavailable");
		
		if (adInterface != null)
			adInterface.onAdUnavailable();
	}

	/**
	 * Every "{{content}}" in the wrapper is replaced with the ad content. If the options cannot be
	 * serialised, the "options" extra is null. A listener receives the Intent and launches it
	 * itself; without one, the activity is started from the application context, which needs
	 * FLAG_ACTIVITY_NEW_TASK because it is not an Activity.
	 */
	private void notifyAdReady (FillRequest fillRequest, String zoneId, HashMap<String, Object> options)
	{
		LogUtil.debug("Ad available");
		
		Intent intent = new Intent(application, AdvertisementActivity.class);
		intent.putExtra("content", htmlWrapper.replace("{{content}}", fillRequest.content));
		
		String optionsJsonString = null;
		
		try {
			JSONObject optionsJson = new JSONObject(options);
			optionsJsonString = optionsJson.toString();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		intent.putExtra("fill_request_id", fillRequest.id);
		intent.putExtra("options", optionsJsonString);

		if (adInterface != null)
			adInterface.onAdReady(intent);
		else
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			application.startActivity(intent);
		}
	}
}
