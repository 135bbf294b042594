package org.brasafen.plugins;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONObject;
import org.maifagame.game.GameActivity;

/**
 * Base of every plugin. PluginManager finds a plugin by mClassName and calls its methods through
 * mClass; each lifecycle call is empty until a plugin overrides it.
 */
public abstract class PluginListener {
    public GameActivity mActivity;
    public Class<? extends PluginListener> mClass = getClass();
    public String mClassName = mClass.getSimpleName();

    public void start(Application application) {
    }

    public void init(GameActivity activity, Context context, Bundle savedInstanceState) {
        mActivity = activity;
    }

    public void initSdk(JSONObject info) {
    }

    public void onStart() {
    }

    public void onDestroy() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onBackPressed() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void showToast(final String msg) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Hands an event to the game's script side, through the notifier it set.
    public void notify(String event, HashMap<String, String> params) {
        PluginNotifier notifier = PluginManager.getNotifier();
        if (notifier != null) {
            notifier.notify(event, params);
        }
    }
}
