/*
 * Plain string constants with no behaviour of their own; the tests send these same literals inside
 * trackEvent's JSON and expect each plugin to handle them differently.
 */
package org.brasafen.plugins;

/**
 * The "event_key" values that the game's script side sends to trackEvent.
 */
public class TrackEventName {
    public static final String EVENTNAME_REGISTER = "register";
    public static final String EVENTNAME_LOGIN = "login";
    public static final String EVENTNAME_PURCHASE = "purchase";
    public static final String EVENTNAME_FINISHTUTORIAL = "finish_tutorial";
    public static final String EVENTNAME_CUSTOME = "custom";
    /**
     * FlurryTest sends buy, get, consume, level_up and level, with register and login, and expects
     * Flurry to log none of them.
     */
    public static final String EVENTNAME_BUY = "buy";
    public static final String EVENTNAME_GET = "get";
    public static final String EVENTNAME_CONSUME = "consume";
    public static final String EVENTNAME_LEVELUP = "level_up";
    public static final String EVENTNAME_LEVEL = "level";
}
