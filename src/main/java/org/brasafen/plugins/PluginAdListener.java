/*
 * Base class for ad plugins. initSdk reads the two event names that ad results are reported under
 * from the plugin's config section, and subclasses implement checking, loading, showing, hiding
 * and native-ad clicks, each driven by a JSONObject.
 */
package org.brasafen.plugins;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PluginAdListener extends PluginListener {
    /**
     * Both names stay null until initSdk gets a config. If ad_init_event is missing, neither is
     * set; if only ad_event is missing, mAdInitEvent is set but mAdEvent stays null.
     */
    protected String mAdEvent;
    protected String mAdInitEvent;
    // 广告类型
    protected String AD_BANNER = "banner";
    protected String AD_INTERSTITIAL = "interstitial";
    protected String AD_VIEDO = "video";

    protected String AD_NATIVE = "nativeAd";

    @Override
    public void initSdk(JSONObject info) {
        // PluginManager passes null when no config exists for this plugin
        if (info == null) {
            return;
        }
        try {
            mAdInitEvent = info.getString("ad_init_event");
            mAdEvent = info.getString("ad_event");
            Log.e("mAdEvent", mAdEvent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public abstract boolean isAdVaild(JSONObject info);

    public abstract void loadAd(JSONObject info);

    public abstract void showAd(JSONObject info);

    public abstract void hideAd(JSONObject info);

    public abstract void clickNativeAd(JSONObject info);

}
