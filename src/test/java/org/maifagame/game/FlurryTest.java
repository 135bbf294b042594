/*
 * Tests the Flurry plugin by shadowing FlurryAgent's static methods: each shadow appends a short
 * record to calls and then forwards to the real method, so the SDK still runs while the tests
 * compare the recorded sequence. Tests clear calls after launch when only later calls matter.
 */
package org.maifagame.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.brasafen.plugins.PluginManager;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * instrumentedPackages makes Robolectric instrument the Flurry classes, which lets the shadow take
 * over their static methods.
 */
@Config(shadows = FlurryTest.ShadowFlurryAgent.class, instrumentedPackages = "com.flurry.android")
public class FlurryTest extends GameTest {

    /**
     * Static and shared by every test in this class; each test clears it before the calls it
     * checks.
     */
    static final List<String> calls = new ArrayList<>();

    /** Records FlurryHelper's calls, then makes them on the real agent. */
    @Implements(FlurryAgent.class)
    public static class ShadowFlurryAgent {
        @Implementation
        protected static void onStartSession(Context context) {
            calls.add("start");
            // The @Direct reflector calls the real FlurryAgent method and skips this shadow, so
            // forwarding does not loop back here.
            reflector(Agent.class).onStartSession(context);
        }

        @Implementation
        protected static void onEndSession(Context context) {
            calls.add("end");
            reflector(Agent.class).onEndSession(context);
        }

        @Implementation
        protected static void setUserId(String id) {
            calls.add("user " + id);
            reflector(Agent.class).setUserId(id);
        }

        @Implementation
        protected static FlurryEventRecordStatus logEvent(String event, Map<String, String> params) {
            calls.add(event + params);
            return reflector(Agent.class).logEvent(event, params);
        }
    }

    @ForType(FlurryAgent.class)
    interface Agent {
        @Static @Direct void onStartSession(Context context);
        @Static @Direct void onEndSession(Context context);
        @Static @Direct void setUserId(String id);
        @Static @Direct FlurryEventRecordStatus logEvent(String event, Map<String, String> params);
    }

    @Test
    public void sessionFollowsActivityStartAndStop() {
        calls.clear();
        ActivityController<GameActivity> controller = launch(launchIntent());
        controller.pause().stop();
        // setup starts the activity and pause then stop ends it, so exactly one session start and
        // one end are expected.
        assertEquals(List.of("start", "end"), calls);
    }

    @Test
    public void initSdkSetsUserIdFromDeviceId() {
        launch(launchIntent());
        calls.clear();
        PluginManager.initSdk("{\"FlurryHelper\":{\"device_id\":\"dev-1\"}}");
        PluginManager.initSdk("{\"FlurryHelper\":{\"uid\":\"dev-2\"}}");
        // Only device_id sets the user id; a config holding uid alone sets nothing.
        assertEquals(List.of("user dev-1"), calls);
    }

    @Test
    public void onlyCustomEventsAreLoggedWithStringParameters() {
        launch(launchIntent());
        calls.clear();
        for (String key : new String[] {"register", "login", "buy", "get", "consume", "level_up", "level"}) {
            track("{\"event_key\":\"" + key + "\",\"name\":\"x\"}");
        }
        track("{\"event_key\":\"purchase\",\"currency\":\"USD\",\"price\":\"1.5\",\"order_id\":\"o1\"}");
        track("{\"event_key\":\"custom\",\"lvl\":3}");
        track("{\"event_key\":\"custom\",\"name\":\"win\",\"lvl\":3}");
        // Of all these calls only the custom event with a name is logged, with the remaining field
        // lvl passed as a string parameter; purchase and custom without name are dropped.
        assertEquals(List.of("win{lvl=3}"), calls);
    }
}
