/*
 * Static registry that fans lifecycle and script calls out to every registered PluginListener, in
 * registration order. Plugins register with addListener. start records flavor and channel and
 * starts each plugin; init stores the activity, initializes each plugin and captures a launch URI;
 * initSdk later gives each plugin its own section of a JSON config. invokeWithResult calls a named
 * public method taking a JSONObject by reflection, either on one plugin or on all of them, and
 * invokeV, invokeZ and invokeForString wrap it for different return types.
 */
package org.brasafen.plugins;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.maifagame.game.GameActivity;

/**
 * PluginManager
 * 控制Plugin的生命周期
 *
 */
public class PluginManager {

    private static String TAG = "PluginManager";
    /**
     * Set by init, and dereferenced by initSdk, so init must come first.
     */
    public static GameActivity mActivity;


    /**
     * Both fields read "unknown" until start overwrites them.
     */
    public static PackageConfig config = new PackageConfig();
    private static PluginNotifier mNotifier;
    /**
     * Listeners receive only the calls made after they are added, so plugins must register before
     * start and init.
     */
    private static ArrayList<PluginListener> listeners = new ArrayList<PluginListener>();

    /**
     * Holds the action and url of the latest intent that carried data; it stays null until such an
     * intent arrives, and clearAppOpenedParams resets it.
     */
    public static JSONObject mIntentUrlData = null;



    public static void setNotifier(PluginNotifier notifier) {
        mNotifier = notifier;
    }

    public static PluginNotifier getNotifier(){
        return mNotifier;
    }

    // Plugin注册
    public static void addListener(PluginListener listener) {
        listeners.add(listener);
    }

    // 取回当前Config
    public static PackageConfig getConfig() {
        return config;
    }

    /**
     * Reads GAME_FLAVOR_NAME and GAME_CHANNEL_NAME from the manifest's application meta-data. If a
     * key is absent, Bundle.getString returns null, and the config field becomes null rather than
     * "unknown".
     */
    public static void start(Application application) {
        ApplicationInfo info;
        try {
            info = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            Bundle msg = info.metaData;
            String flavor = msg.getString("GAME_FLAVOR_NAME");
            String channel = msg.getString("GAME_CHANNEL_NAME");

            start(application,flavor,channel);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void start(Application application,String flavor,String channel) {
        config.FlavorName = flavor;
        config.ChannelName = channel;
        for(PluginListener listener : listeners) {
            listener.start(application);
        }
    }

    //初始化插件环境
    public static void init(GameActivity activity, Context context, Bundle savedInstanceState) {

        mActivity = activity;

        for(PluginListener listener : listeners) {
            listener.init(activity, context, savedInstanceState);
        }
        // The launch intent is read after every plugin has been initialized.
        handleIntent(activity.getIntent());
    }

    /**
     * Matches on the simple class name, e.g. getPlugin(FBHelper.class) looks for "FBHelper". It
     * returns the first match in registration order, or null if none matches.
     */
    public static <T extends PluginListener> T getPlugin(Class<T> cls) {
        String name = cls.getSimpleName();

        for(PluginListener listener : listeners) {
            if (listener.mClassName.equals(name)) {
                return (T)listener;
            }
        }

        return null;
    }

    private static void handleIntent(Intent intent) {
        // An intent without data leaves the previously captured URL in place.
        Uri uri = intent.getData();
        if (uri != null) {
            JSONObject data = new JSONObject();
            try {
                // If the action is null, org.json drops the key, so the result may hold only url.
                data.put("action", intent.getAction());
                data.put("url", uri.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mIntentUrlData = data;
        }
    }
    /**
     * Ignores param and returns, for example, {"flavor":"unknown","channel":"unknown"} before
     * start has run.
     */
    public static String getPackageData(String param) {
        JSONObject data = new JSONObject();
        try {
            data.put("flavor", config.FlavorName);
            data.put("channel", config.ChannelName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data.toString();
    }

    /**
     * Returns an empty string when no URL has been captured, never null.
     */
    public static String getAppOpenedParams(String param) {

        return  (mIntentUrlData == null) ? "" : mIntentUrlData.toString();
    }
    public static void clearAppOpenedParams(String param) {
        mIntentUrlData = null;
    }

    /**
     * Each listener gets the section keyed by its class name, or null if there is none; e.g.
     * {"FlurryHelper":{"device_id":"abc"}} gives FlurryHelper its section and every other plugin
     * null. The splash screen is removed first, so it is removed even when param fails to parse. A
     * section that is not an object throws and stops the loop for the remaining listeners.
     */
    public static void initSdk(String param) {
        Log.d(TAG, "initSdk:" + param);
        mActivity.remvoeSplashScreen();
        JSONObject info;
        try {
            info = new JSONObject(param);
            Iterator<PluginListener> it = listeners.iterator();

            while(it.hasNext()) {
                PluginListener listener = it.next();

                if (info.has(listener.mClassName)) {
                    listener.initSdk(info.getJSONObject(listener.mClassName));
                } else {
                    listener.initSdk(null);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onStart() {
        for(PluginListener listener : listeners) {
            listener.onStart();
        }
    }

    public static void onDestroy() {
        for(PluginListener listener : listeners) {
            listener.onDestroy();
        }
    }

    public static void onResume() {
        for(PluginListener listener : listeners) {
            listener.onResume();
        }
    }

    public static void onPause() {
        for(PluginListener listener : listeners) {
            listener.onPause();
        }
    }

    public static void onStop() {
        for(PluginListener listener : listeners) {
            listener.onStop();
        }
    }

    public static void onRestart() {
        for(PluginListener listener : listeners) {
            listener.onRestart();
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for(PluginListener listener : listeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onBackPressed() {
        for(PluginListener listener : listeners) {
            listener.onBackPressed();
        }
    }

    public static void onNewIntent(Intent intent) {
        // The stored URL is updated before plugins see the new intent.
        handleIntent(intent);

        for(PluginListener listener : listeners) {
            listener.onNewIntent(intent);
        }

    }

    public static void onSaveInstanceState(Bundle outState) {
        for(PluginListener listener : listeners) {
            listener.onSaveInstanceState(outState);
        }
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        for(PluginListener listener : listeners) {
            listener.onConfigurationChanged(newConfig);
        }
    }

    public static void onRestoreInstanceState(Bundle savedInstanceState) {
        for(PluginListener listener : listeners) {
            listener.onRestoreInstanceState(savedInstanceState);
        }
    }

    /**
     * Expects {"class":"FBHelper","method":"share","params":{…}}. With class set, only the first
     * matching plugin is called and its return value is passed back. Without class, every plugin's
     * method is called, the results are discarded and the return is null. Any reflection failure
     * is caught outside the loop, so later plugins are skipped.
     */
    public static Object invokeWithResult(String param) {
        Log.d(TAG, "invoke:" + param);
        JSONObject info;
        Object result = null;
        try {
            info = new JSONObject(param);
            String cls = "";
            if (info.has("class")) {
                cls = info.getString("class");
            }

            String method = info.getString("method");
            // params is required; without it nothing is invoked and null is returned.
            JSONObject params = info.getJSONObject("params");

            try {
                Iterator<PluginListener> it = listeners.iterator();
                while(it.hasNext()) {
                    PluginListener listener = it.next();
                    if (!cls.isEmpty()) {
                        if (listener.mClassName.equals(cls)) {
                            // getMethod needs a public method whose single parameter is exactly
                            // JSONObject.
                            result = listener.mClass.getMethod(method, params.getClass()).invoke(listener, params);
                            break;
                        }
                    } else {
                        listener.mClass.getMethod(method, params.getClass()).invoke(listener, params);
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }


    public static void invokeV(String param) {
        invokeWithResult(param);
    }
    public static boolean invokeZ(String params) {
        Object result = invokeWithResult(params);
        // A null result becomes false; a non-Boolean result throws ClassCastException.
        return result != null ? (boolean) result : false;
    }

    public static String invokeForString(String params) {
        Object result = invokeWithResult(params);

        // A null result becomes "", so callers never receive null.
        return result != null ? (String) result : "";
    }

    public static class PackageConfig {
        public String FlavorName = "unknown";
        public String ChannelName = "unknown";
    }
}
