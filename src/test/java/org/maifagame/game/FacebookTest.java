/*
 * Robolectric tests that drive the Facebook plugin only through PluginManager's JSON entry points
 * and the activity's result callback, then check what reached the SDK or the game. Tracked events
 * are read back from the SDK's debug log lines; sharing is checked by catching the intent the
 * share dialog starts and answering it with a built result; login outcomes are checked through the
 * toast they show. Each test starts from a GameActivity freshly launched in launchApp.
 */
package org.maifagame.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.brasafen.plugins.PluginManager;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class FacebookTest extends GameTest {

    /**
     * Prefix of the extra keys on Facebook protocol intents; joined with names such as
     * METHOD_ARGS, BRIDGE_ARGS or RESULT_ARGS.
     */
    static final String PROTOCOL = "com.facebook.platform.protocol.";
    GameActivity activity;

    @Before
    public void launchApp() {
        shadowOf(app()).grantPermissions(Manifest.permission.INTERNET);
        activity = launch(launchIntent()).get();
        // Debug mode with APP_EVENTS logging makes the SDK write a "Created app event" line per
        // event, which appEvents parses; clearing the log drops the lines written during launch.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        ShadowLog.clear();
    }

    /** The app events that the SDK created since the last call. */
    static List<JSONObject> appEvents() throws Exception {
        List<JSONObject> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith("Created app event '")) {
                // 19 is the length of the prefix "Created app event '", and dropping the last
                // character removes the closing quote, leaving the event's JSON object.
                events.add(new JSONObject(item.msg.substring(19, item.msg.length() - 1)));
            }
        }
        // Clearing here makes each call return only the events created since the previous call.
        ShadowLog.clear();
        return events;
    }

    @Test
    public void trackEventLogsFacebookAppEvents() throws Exception {
        track("{\"event_key\":\"register\",\"account_type\":\"email\"}");
        track("{\"event_key\":\"purchase\",\"tracking_currency\":\"EUR\",\"tracking_price\":\"4.99\",\"currency\":\"USD\",\"price\":\"1\",\"order_id\":\"o1\"}");
        track("{\"event_key\":\"purchase\",\"currency\":\"USD\",\"price\":\"2.5\",\"order_id\":\"o2\"}");
        track("{\"event_key\":\"finish_tutorial\",\"id\":\"3\"}");
        track("{\"event_key\":\"custom\",\"name\":\"win\",\"lvl\":3}");
        track("{\"event_key\":\"custom\",\"name\":\"quit\"}");
        track("{\"event_key\":\"login\"}");
        List<JSONObject> events = appEvents();

        // Seven calls but six events: login is expected to produce no Facebook app event.
        assertEquals(6, events.size());
        assertEquals("fb_mobile_complete_registration", events.get(0).getString("_eventName"));
        assertEquals("email", events.get(0).getString("fb_registration_method"));
        JSONObject purchase = events.get(1);
        assertEquals("fb_mobile_purchase", purchase.getString("_eventName"));
        // When tracking_price and tracking_currency are present they win over price and currency,
        // so this event carries 4.99 EUR, not 1 USD.
        assertEquals(4.99, purchase.getDouble("_valueToSum"), 0);
        assertEquals("EUR", purchase.getString("fb_currency"));
        assertEquals("o1", purchase.getString("fb_content_id"));
        assertEquals("product", purchase.getString("fb_content_type"));
        assertEquals(1, purchase.getInt("fb_num_items"));
        // Without tracking_ fields, price 2.5 and currency USD are used.
        assertEquals(2.5, events.get(2).getDouble("_valueToSum"), 0);
        assertEquals("USD", events.get(2).getString("fb_currency"));
        assertEquals("fb_mobile_tutorial_completion", events.get(3).getString("_eventName"));
        assertEquals("3", events.get(3).getString("fb_content_id"));
        assertEquals("win", events.get(4).getString("_eventName"));
        assertEquals("3", events.get(4).getString("lvl"));
        // For custom events the name becomes the event name, the other fields become parameters
        // (lvl 3 comes back as "3"), and neither event_key nor name is passed on.
        assertFalse(events.get(4).has("event_key") || events.get(4).has("name"));
        assertEquals("quit", events.get(5).getString("_eventName"));
    }

    @Test
    public void eventMissingARequiredFieldIsDropped() throws Exception {
        // Each call leaves out the field the previous test supplied: account_type for register,
        // order_id for purchase, id for finish_tutorial, name for custom.
        track("{\"event_key\":\"register\"}");
        track("{\"event_key\":\"purchase\",\"currency\":\"USD\",\"price\":\"1\"}");
        track("{\"event_key\":\"finish_tutorial\"}");
        track("{\"event_key\":\"custom\",\"lvl\":3}");
        assertTrue(appEvents().isEmpty());
    }

    /** Opens the share dialog for url and answers it as the Facebook app would. */
    void shareAndAnswer(Bundle resultArgs) {
        PluginManager.invokeV("{\"class\":\"FBHelper\",\"method\":\"share\",\"params\":{\"url\":\"https://example.com/game\"}}");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        assertTrue(started.intent.getBundleExtra(PROTOCOL + "METHOD_ARGS").toString().contains("https://example.com/game"));

        // The answer echoes the started intent's protocol version and bridge arguments and adds
        // the outcome under RESULT_ARGS.
        Intent answer = new Intent()
                .putExtra(PROTOCOL + "PROTOCOL_VERSION", started.intent.getIntExtra(PROTOCOL + "PROTOCOL_VERSION", 0))
                .putExtra(PROTOCOL + "BRIDGE_ARGS", started.intent.getBundleExtra(PROTOCOL + "BRIDGE_ARGS"))
                .putExtra(PROTOCOL + "RESULT_ARGS", resultArgs);
        // Delivered through the activity, so it reaches the plugin via
        // PluginManager.onActivityResult as a real result would.
        activity.onActivityResult(started.requestCode, Activity.RESULT_OK, answer);
    }

    @Test
    public void successfulShareNotifiesTheGame() {
        List<String> events = new ArrayList<>();
        // Each notification is recorded as its event name joined with its parameter map's text, so
        // order and content can be compared as strings.
        PluginManager.setNotifier((event, params) -> events.add(event + params));

        Bundle cancel = new Bundle();
        cancel.putString("completionGesture", "cancel");
        shareAndAnswer(cancel);
        // A completionGesture of cancel must notify nothing.
        assertTrue(events.isEmpty());

        // An empty result bundle counts as success and is expected to give exactly one
        // EventFBShareCallBack notification.
        shareAndAnswer(new Bundle());
        HashMap<String, String> expected = new HashMap<>();
        expected.put("type", "share");
        expected.put("msg", "success");
        expected.put("event", "shared");
        expected.put("help_name", "FBHelper");
        assertEquals(List.of("EventFBShareCallBack" + expected), events);
    }

    @Test
    public void shareWithoutUrlOpensNothing() {
        PluginManager.invokeV("{\"class\":\"FBHelper\",\"method\":\"share\",\"params\":{}}");
        // With no url in params the share call starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loginResultsShowToasts() {
        // Results under request code 64206 are handled as login results: a cancelled one shows
        // "Login cancel", and an OK one with no data shows "Login failure".
        activity.onActivityResult(64206, Activity.RESULT_CANCELED, null);
        assertEquals("Login cancel", ShadowToast.getTextOfLatestToast());
        activity.onActivityResult(64206, Activity.RESULT_OK, null);
        assertEquals("Login failure", ShadowToast.getTextOfLatestToast());
    }
}
