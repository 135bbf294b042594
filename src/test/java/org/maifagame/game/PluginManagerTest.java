/*
 * Tests PluginManager's dispatch with two test plugins: Recorder logs each lifecycle call into the
 * shared calls list under its name, and AdPlugin exposes the ad event names it was given. The
 * tests cover call order across plugins, the launch URL kept from intents, per-plugin initSdk
 * config, calls by class and method name, and the empty or false results that bad calls get.
 */
package org.maifagame.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.brasafen.plugins.PluginAdListener;
import org.brasafen.plugins.PluginListener;
import org.brasafen.plugins.PluginManager;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class PluginManagerTest extends GameTest {

    /**
     * Static, so it collects calls from every Recorder; tests that check it clear it first.
     */
    static final List<String> calls = new ArrayList<>();

    public static class Recorder extends PluginListener {
        final String name;

        Recorder(String name) {
            this.name = name;
        }

        void rec(String call) {
            calls.add(name + ":" + call);
        }

        @Override public void onStart() { rec("start"); }
        @Override public void onResume() { rec("resume"); }
        @Override public void onPause() { rec("pause"); }
        @Override public void onStop() { rec("stop"); }
        @Override public void onRestart() { rec("restart"); }
        @Override public void onDestroy() { rec("destroy"); }
        @Override public void onActivityResult(int req, int res, Intent data) { rec("result"); }
        @Override public void onBackPressed() { rec("back"); }
        @Override public void onNewIntent(Intent intent) { rec("intent"); }
        @Override public void onSaveInstanceState(Bundle out) { rec("save"); }
        @Override public void onRestoreInstanceState(Bundle in) { rec("restore"); }
        @Override public void onConfigurationChanged(Configuration c) { rec("config"); }

        /**
         * Public and taking one JSONObject, the shape that invokeZ, invokeForString and invokeV
         * call by name.
         */
        public boolean isNamed(JSONObject p) throws JSONException {
            return p.getString("name").equals(name);
        }

        public String echo(JSONObject p) throws JSONException {
            return name + p.getString("text");
        }

        public void trackEvent(JSONObject p) {
            rec("track");
        }
    }

    /**
     * Only the abstract ad methods are filled in, as no-ops; events() reads the inherited
     * mAdInitEvent and mAdEvent to show what initSdk set.
     */
    public static class AdPlugin extends PluginAdListener {
        String events() { return mAdInitEvent + "," + mAdEvent; }
        @Override public boolean isAdVaild(JSONObject info) { return false; }
        @Override public void loadAd(JSONObject info) { }
        @Override public void showAd(JSONObject info) { }
        @Override public void hideAd(JSONObject info) { }
        @Override public void clickNativeAd(JSONObject info) { }
    }

    @Test
    public void lifecycleReachesEveryPluginInRegistrationOrder() {
        calls.clear();
        PluginManager.addListener(new Recorder("a"));
        PluginManager.addListener(new Recorder("b"));
        ActivityController<GameActivity> controller = launch(launchIntent());
        GameActivity activity = controller.get();
        // restart after stop makes Android call onRestart and then onStart, which is why start
        // appears twice below.
        controller.pause().stop().restart();
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        controller.newIntent(new Intent());
        activity.onBackPressed();
        controller.saveInstanceState(new Bundle()).restoreInstanceState(new Bundle());
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The expected list has config with no extra destroy or start, so the activity takes this
        // change in onConfigurationChanged instead of being recreated.
        controller.configurationChange(config);
        controller.destroy();

        List<String> expected = new ArrayList<>();
        // Each call appears for a and then b, showing plugins are called in the order addListener
        // registered them.
        for (String call : Arrays.asList("start", "resume", "pause", "stop", "restart", "start",
                "result", "intent", "back", "save", "restore", "config", "destroy")) {
            expected.add("a:" + call);
            expected.add("b:" + call);
        }
        assertEquals(expected, calls);
    }

    @Test
    public void launchUrlIsKeptUntilReplacedOrCleared() throws Exception {
        ActivityController<GameActivity> controller =
                launch(new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?id=1")));
        // The launch intent's action and data URI come back as JSON.
        JSONObject opened = new JSONObject(PluginManager.getAppOpenedParams(""));
        assertEquals(Intent.ACTION_VIEW, opened.getString("action"));
        assertEquals("game://open?id=1", opened.getString("url"));

        // An intent with no data leaves the stored URL alone; one with a URL replaces it.
        controller.newIntent(new Intent());
        assertEquals("game://open?id=1", new JSONObject(PluginManager.getAppOpenedParams("")).getString("url"));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://gift")));
        assertEquals("game://gift", new JSONObject(PluginManager.getAppOpenedParams("")).getString("url"));

        PluginManager.clearAppOpenedParams("");
        // After clearing, the result is the empty string, not an empty JSON object.
        assertEquals("", PluginManager.getAppOpenedParams(""));
    }

    @Test
    public void initSdkRemovesSplashAndHandsEachPluginItsConfig() {
        AdPlugin ad = new AdPlugin();
        AdPlugin noInitEvent = new AdPlugin();
        PluginManager.addListener(ad);
        GameActivity activity = launch(launchIntent()).get();

        // Config is keyed by each plugin's simple class name; AdPlugin's entry supplies
        // ad_init_event and ad_event.
        PluginManager.initSdk("{\"AdPlugin\":{\"ad_init_event\":\"adInit\",\"ad_event\":\"adEvent\"}}");
        assertNull(activity.findViewById(R.id.splash));
        assertEquals("adInit,adEvent", ad.events());

        PluginManager.addListener(noInitEvent);
        PluginManager.initSdk("{\"AdPlugin\":{\"ad_event\":\"adEvent\"}}");
        // noInitEvent's fields are expected to stay null when the entry lacks ad_init_event, even
        // though ad_event is present.
        assertEquals("null,null", noInitEvent.events());
    }

    @Test
    public void malformedSdkConfigStillRemovesSplash() {
        AdPlugin ad = new AdPlugin();
        PluginManager.addListener(ad);
        GameActivity activity = launch(launchIntent()).get();

        // Unparseable config still removes the splash but sets no plugin's events.
        PluginManager.initSdk("{not json");
        assertNull(activity.findViewById(R.id.splash));
        assertEquals("null,null", ad.events());
    }

    @Test
    public void callsByNameReachTheNamedPluginOrEveryPlugin() {
        Recorder a = new Recorder("a");
        PluginManager.addListener(a);
        PluginManager.addListener(new Recorder("b"));
        launch(launchIntent());
        // getPlugin gives the first registered instance of a class, and null for a class never
        // registered.
        assertSame(a, PluginManager.getPlugin(Recorder.class));
        assertNull(PluginManager.getPlugin(AdPlugin.class));

        assertTrue(PluginManager.invokeZ("{\"class\":\"Recorder\",\"method\":\"isNamed\",\"params\":{\"name\":\"a\"}}"));
        assertEquals("a!", PluginManager.invokeForString("{\"class\":\"Recorder\",\"method\":\"echo\",\"params\":{\"text\":\"!\"}}"));

        calls.clear();
        // Naming the class sends the call to one plugin; both Recorders share that simple name and
        // only the first, a, receives it.
        PluginManager.invokeV("{\"class\":\"Recorder\",\"method\":\"trackEvent\",\"params\":{}}");
        assertEquals(Arrays.asList("a:track"), calls);
        calls.clear();
        // Without a class, every plugin that has the method receives the call, in registration
        // order.
        PluginManager.invokeV("{\"method\":\"trackEvent\",\"params\":{\"event_key\":\"login\"}}");
        assertEquals(Arrays.asList("a:track", "b:track"), calls);
    }

    @Test
    public void badCallsGiveFalseOrEmptyWithoutCrash() {
        PluginManager.addListener(new Recorder("a"));
        launch(launchIntent());
        // Missing params gives false instead of throwing.
        assertFalse(PluginManager.invokeZ("{\"class\":\"Recorder\",\"method\":\"isNamed\"}"));
        // An unknown method, a method returning nothing, or an unknown class each give the empty
        // string.
        assertEquals("", PluginManager.invokeForString("{\"class\":\"Recorder\",\"method\":\"nothing\",\"params\":{}}"));
        assertEquals("", PluginManager.invokeForString("{\"class\":\"Recorder\",\"method\":\"trackEvent\",\"params\":{}}"));
        assertEquals("", PluginManager.invokeForString("{\"class\":\"Missing\",\"method\":\"echo\",\"params\":{}}"));
    }
}
