/*
 * Shared helpers: the launch intent comes from the package manager, so the tests rely on the
 * manifest naming a launcher activity, and track builds the JSON the script side would pass to
 * invokeV with no class, which reaches every plugin.
 */
package org.maifagame.game;

import android.app.Application;
import android.content.Intent;

import java.lang.reflect.Field;
import java.util.List;

import org.brasafen.plugins.PluginManager;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Launches the app as Android does. PluginManager's state is static and outlives a test, so it is
 * emptied afterwards: the next test's application registers its plugins afresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected Intent launchIntent() {
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    protected ActivityController<GameActivity> launch(Intent intent) {
        // setup runs create, start and resume, so GameActivity's onCreate and onStart have already
        // reached the plugins when this returns.
        return Robolectric.buildActivity(GameActivity.class, intent).setup();
    }

    protected static void track(String params) {
        PluginManager.invokeV("{\"method\":\"trackEvent\",\"params\":" + params + "}");
    }

    @After
    public void resetPluginManager() throws Exception {
        // Reached by reflection under the name listeners; renaming that field in PluginManager
        // breaks every test's cleanup.
        Field listeners = PluginManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(null)).clear();
        // Without this, a launch URL from one test would still show up in the next test's
        // getAppOpenedParams.
        PluginManager.mIntentUrlData = null;
        PluginManager.setNotifier(null);
    }
}
