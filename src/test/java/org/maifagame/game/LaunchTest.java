/*
 * Checks one real cold start: GameApplication's registration of the Facebook and Flurry plugins,
 * the launcher intent, the visible splash, and the package data the test build provides.
 */
package org.maifagame.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.view.View;

import com.brasafen.plugin.facebook.FBHelper;
import com.brasafen.plugins.flurry.FlurryHelper;

import org.brasafen.plugins.PluginManager;
import org.json.JSONObject;
import org.junit.Test;

public class LaunchTest extends GameTest {

    @Test
    public void launchShowsSplashAndInitialisesRegisteredPlugins() throws Exception {
        // callbackManager is static and may still be set by an earlier test; nulling it first
        // shows this launch creates it.
        FBHelper.callbackManager = null;
        Intent intent = launchIntent();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());

        GameActivity activity = launch(intent).get();

        View splash = activity.findViewById(R.id.splash);
        assertNotNull(splash);
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertSame(activity, PluginManager.getPlugin(FBHelper.class).mActivity);
        assertSame(activity, PluginManager.getPlugin(FlurryHelper.class).mActivity);
        // FLURRY_API_KEY is the test build's value of the flurry_key string resource that
        // GameApplication passes in.
        assertEquals("FLURRY_API_KEY", FlurryHelper.flurryKey);
        assertNotNull(FBHelper.callbackManager);
        // The test build is expected to report flavor demo and channel local.
        JSONObject data = new JSONObject(PluginManager.getPackageData(""));
        assertEquals("demo", data.getString("flavor"));
        assertEquals("local", data.getString("channel"));
    }
}
