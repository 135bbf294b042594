package org.brasafen.plugins;

import org.json.JSONObject;

/**
 * A plugin that reports the game's tracking events; "event_key" holds one of TrackEventName.
 */
public interface PluginTrackListener {
    void trackEvent(JSONObject info);
}
