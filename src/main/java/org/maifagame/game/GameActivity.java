/*
 * Forwards each Android lifecycle callback to PluginManager's static methods, so every plugin sees
 * the same sequence the activity sees. onCreate installs the splash layout and hands the activity
 * to PluginManager.init; remvoeSplashScreen later takes the splash view out of its parent. Each
 * other override calls super first and then PluginManager, except onBackPressed, which tells the
 * plugins before super runs.
 */
package org.maifagame.game;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.brasafen.plugins.PluginManager;

/**
 * The game's activity: shows the splash until the script side calls initSdk, and hands every
 * lifecycle call to PluginManager.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        // The splash layout is already set when plugins receive the activity here; LaunchTest
        // expects each registered plugin's mActivity to be this instance after launch.
        PluginManager.init(this, this, savedInstanceState);
    }

    /**
     * May be called from any thread, so the view change is posted with runOnUiThread, since views
     * may only be changed on the UI thread. A second call is harmless: the lookup then finds no
     * splash and the null check skips the removal.
     */
    public void remvoeSplashScreen() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View splash = findViewById(R.id.splash);
                if (splash != null) {
                    ((ViewGroup) splash.getParent()).removeView(splash);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        PluginManager.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PluginManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PluginManager.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PluginManager.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PluginManager.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PluginManager.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PluginManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Plugins are told before super runs, because the default back handling may finish the
        // activity.
        PluginManager.onBackPressed();
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PluginManager.onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        PluginManager.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        PluginManager.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PluginManager.onConfigurationChanged(newConfig);
    }
}
