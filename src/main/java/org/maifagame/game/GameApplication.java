package org.maifagame.game;

import android.app.Application;

import com.brasafen.plugin.facebook.FBHelper;
import com.brasafen.plugins.flurry.FlurryHelper;

import org.brasafen.plugins.PluginManager;

/**
 * The game's application: registers the plugins, then starts PluginManager with the manifest's
 * package data.
 */
public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PluginManager.addListener(new FBHelper());
        PluginManager.addListener(new FlurryHelper(getString(R.string.flurry_key)));
        PluginManager.start(this);
    }
}
