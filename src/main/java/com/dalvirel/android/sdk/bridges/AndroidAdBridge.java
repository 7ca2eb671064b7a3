/*
 * Lets an ad's JavaScript, running in a WebView, drive the native ad screen. Most commands pass a
 * JSON string that is parsed with org.json. The result is an intent (browser or calendar), a
 * toast, an orientation or close-button change on the activity, or a public flag being set. The
 * actionTaken and closeDisabled flags are only written here and are left for other code to read.
 * Bridge calls arrive on a WebView background thread, not the UI thread.
 */
package com.dalvirel.android.sdk.bridges;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.dalvirel.android.sdk.AdvertisementActivity;
import com.dalvirel.android.sdk.LogUtil;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * A bridge between the ad's Javascript code and the native advertisement activity
 */
public class AndroidAdBridge{
    /**
     * The activity every command acts on, fixed at construction.
     */
    private AdvertisementActivity activity = null;

    /**
     * Set to true by the actionTaken() command and never reset in this class.
     */
    public boolean actionTaken = false;
    /**
     * Toggled by disableClose() and enableClose(); nothing in this class reads it.
     */
    public boolean closeDisabled = false;

    public AndroidAdBridge(AdvertisementActivity activity){
        this.activity = activity;
    }

    /**
     * Expects {"message": "..."}; bad JSON or a missing key throws, is caught and printed, and no
     * toast appears.
     */
    @JavascriptInterface
    public void alert(String optionsStr){
       try{
            LogUtil.debug("Got alert command");
            JSONObject jsonObject = new JSONObject(optionsStr);
            Toast toast = Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_LONG);
            toast.show();
       }catch(Exception e){
           e.printStackTrace();
       }
    }

    /**
     * Delegates to attemptClose(); whether the screen actually closes is decided by the activity.
     */
    @JavascriptInterface
    public void close(){
        LogUtil.debug("Got close command");
        activity.attemptClose();
    }

    /**
     * Expects {"url": "..."}; the parsed URI is opened with ACTION_VIEW.
     */
    @JavascriptInterface
    public void openLink(String optionsStr){
        try{
            JSONObject jsonObject = new JSONObject(optionsStr);

            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(jsonObject.getString("url")));
            browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing the component and selector leaves the action, data and BROWSABLE category
            // to pick the handler; setSelector only exists from API 15, hence the guard.
            browserIntent.setComponent(null);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                browserIntent.setSelector(null);
            }
            activity.startActivity(browserIntent);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * JavaScript reaches this method by the same name as the field it sets.
     */
    @JavascriptInterface
    public void actionTaken(){
        try{
            LogUtil.debug("Got action taken command");
            actionTaken = true;
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Accepts only "landscape" or "portrait"; any other value leaves the orientation unchanged.
     */
    @JavascriptInterface
    public void lockOrientation(final String optionsStr){
        LogUtil.debug("Got lock orientation command");
        try{
            JSONObject jsonObject = new JSONObject(optionsStr);
            // get() returns an Object, so a non-string value such as a number never equals either
            // string.
            if(jsonObject.get("orientation").equals("landscape")){
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            if(jsonObject.get("orientation").equals("portrait")){
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * All five keys must be present, or getString throws before any intent is built. The start and
     * end are numeric strings parsed as longs, e.g. "1700000000000"; a non-numeric value throws
     * NumberFormatException, which is caught.
     */
    @SuppressLint("NewApi")
    @JavascriptInterface
    public void addToCalendar(String optionsStr){
        LogUtil.debug("Adding to calendar");
        try {
            JSONObject jsonObject = new JSONObject(optionsStr);
            long startsAt = Long.parseLong(jsonObject.getString("startsAt"));
            long endsAt = Long.parseLong(jsonObject.getString("endsAt"));
            String title = jsonObject.getString("title");
            String message = jsonObject.getString("message");
            String extraEmail = jsonObject.getString("extraEmail");

            // CalendarContract is available from API 14, matching the NewApi suppression. Older
            // devices get an ACTION_EDIT intent with raw extra names, marked all-day and yearly.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                Intent intent = new Intent(Intent.ACTION_INSERT)
                        .setData(Events.CONTENT_URI)
                        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startsAt)
                        .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endsAt)
                        .putExtra(Events.TITLE, title)
                        .putExtra(Events.DESCRIPTION, message)
                        .putExtra(Events.EVENT_LOCATION, title)
                        .putExtra(Events.AVAILABILITY, Events.AVAILABILITY_BUSY)
                        .putExtra(Intent.EXTRA_EMAIL, extraEmail);

                activity.startActivity(intent);
            }
            else{
                Calendar calendar = Calendar.getInstance();

                Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setType("vnd.android.cursor.item/event");
                intent.putExtra("beginTime", startsAt);
                intent.putExtra("allDay", true);
                intent.putExtra("rrule", "FREQ=YEARLY");
                intent.putExtra("endTime", endsAt);
                intent.putExtra("title", title);

                activity.startActivity(intent);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The options string is ignored; only the flag changes.
     */
    @JavascriptInterface
    public void disableClose(String optionsStr){
        LogUtil.debug("Disabling close");
        closeDisabled = true;
    }

    @JavascriptInterface
    public void enableClose(String optionsStr){
        LogUtil.debug("Enabling close");
        closeDisabled = false;
    }

    /**
     * The options string is ignored. The call is posted with runOnUiThread because the view change
     * must happen on the UI thread.
     */
    @JavascriptInterface
    public void hideClose(String optionsStr){
        LogUtil.debug("Hiding close button");

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.hideCloseButton();
            }
        });
    }

    @JavascriptInterface
    public void showClose(String optionsStr){
        LogUtil.debug("Showing close button");

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.showCloseButton();
            }
        });
    }
}
