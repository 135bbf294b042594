/*
 * Runs Flurry analytics for the game. The constructor stores the API key in a static field, and
 * init builds the agent with it, so the constructor must run first. onStart and onStop open and
 * close a Flurry session around the activity's visible period, and initSdk sets the Flurry user id
 * from the plugin's config section. trackEvent accepts many event keys, but only custom events are
 * forwarded to Flurry.
 */
package com.brasafen.plugins.flurry;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.brasafen.plugins.PluginListener;
import org.brasafen.plugins.PluginTrackListener;
import org.brasafen.plugins.TrackEventName;
import org.maifagame.game.GameActivity;

public class FlurryHelper extends PluginListener implements PluginTrackListener {

    public static String TAG = "FlurryHelper";
    /**
     * Static, so constructing a second FlurryHelper replaces the key used by any later init.
     */
    public static String flurryKey = "";
    public static int login_callfunc = 0;
    public static int logout_callfunc = 0;


    public FlurryHelper(String flurry_key) {
        Log.e(TAG, "flurry key set");
        flurryKey = flurry_key;
    }

    @Override
    public void init(GameActivity activity, Context context, final Bundle savedInstanceState) {
        super.init(activity, context, savedInstanceState);
        // Builds the agent with verbose logging, uncaught-exception capture and a 10 ms
        // session-continue setting, keyed by flurryKey.
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .withCaptureUncaughtExceptions(true)
                .withContinueSessionMillis(10)
                .withLogLevel(Log.VERBOSE)
                .withListener(new FlurryAgentListener() {
                    @Override
                    public void onSessionStarted() {
                    }
                })
                .build(mActivity, flurryKey);
    }

    @Override
    public void onStop() {
        // Ends the session begun in onStart; the two calls are meant to stay paired.
        FlurryAgent.onEndSession(mActivity);
    }


    /**
     * Expects a section like {"device_id":"abc"} and uses device_id as the Flurry user id. If
     * device_id is missing, the exception is printed and no user id is set.
     */
    @Override
    public void initSdk(JSONObject info) {
        // PluginManager passes null when no config exists for this plugin
        if (info == null) {
            return;
        }
        Log.e(TAG, info.toString());
        try {
            final String user_id = info.getString("device_id");
            // The id is applied on the UI thread through runOnUiThread; user_id is final so the
            // Runnable can capture it.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FlurryAgent.setUserId(user_id);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    @Override
    public void onStart() {
        FlurryAgent.onStartSession(mActivity);

    }

    /**
     * Register, login, buy, get, consume, levelup, level and purchase are matched here, but none
     * of them sends anything to Flurry; unknown keys fall through the same way.
     */
    @Override
    public void trackEvent(JSONObject info) {
        String currency;
        double price;
        try {
            String eventName = info.getString("event_key");
            if (eventName.equals(TrackEventName.EVENTNAME_REGISTER)) {
                //什么都不为做,Flurry不需要注册事件
            } else if (eventName.equals(TrackEventName.EVENTNAME_LOGIN)) {
                //什么都不需要做,Flurry不需要登录事件
            }else if(eventName.equals(TrackEventName.EVENTNAME_BUY))
            {}
            else if(eventName.equals(TrackEventName.EVENTNAME_GET))
            {}
            else if(eventName.equals(TrackEventName.EVENTNAME_CONSUME))
            {}
            else if(eventName.equals(TrackEventName.EVENTNAME_LEVELUP))
            {}
            else if(eventName.equals(TrackEventName.EVENTNAME_LEVEL))
            {}

            else if (eventName.equals(TrackEventName.EVENTNAME_PURCHASE)) {
                if (info.has("tracking_currency")) {
                    currency = info.getString("tracking_currency");
                    price = info.getDouble("tracking_price");
                } else {
                    currency = info.getString("currency");
                    price = info.getDouble("price");
                }
                //什么都不需要做,Flurry不需要经济事件

            } else if (eventName.equals(TrackEventName.EVENTNAME_CUSTOME)) {
                // name becomes the Flurry event name, and every other field except event_key
                // becomes a string parameter; e.g. {"event_key":…,"name":"shop_open","tab":"gems"}
                // logs shop_open with tab=gems.
                String event_name = info.getString("name");
                Log.e("event_name", event_name);
                HashMap<String, String> map = new HashMap<String, String>();
                Iterator<String> keysItr = info.keys();
                while (keysItr.hasNext()) {
                    String key = keysItr.next();
                    if (!key.equals("name") && !key.equals("event_key")) {
                        String value = info.getString(key);
                        map.put(key, value);
                        Log.e("event_name", key);
                        Log.e("event_name", value);
                    }
                }
                // The map may be empty when the JSON held only name and event_key.
                FlurryAgent.logEvent(event_name, map);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
