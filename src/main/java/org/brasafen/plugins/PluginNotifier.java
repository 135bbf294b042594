package org.brasafen.plugins;

import java.util.HashMap;

/**
 * Implemented by the game's script side and handed in with PluginManager.setNotifier: receives the
 * plugins' events.
 */
public interface PluginNotifier {
    void notify(String event, HashMap<String, String> params);
}
