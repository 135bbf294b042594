/*
 * Connects the game's plugin layer to the Facebook SDK. init sets up the SDK, activates app event
 * logging and calls initFacebook, which creates the static CallbackManager and ShareDialog that
 * share and onActivityResult rely on, so init must run before either of them. trackEvent maps the
 * game's tracking JSON onto Facebook app events, choosing the event type by event_key. Login and
 * share dialog results come back through onActivityResult, which hands them to callbackManager so
 * the callbacks registered in initFacebook fire. Only a successful share notifies the game, under
 * FBShareEvent.
 */
package com.brasafen.plugin.facebook;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.brasafen.plugins.PluginListener;
import org.brasafen.plugins.PluginTrackListener;
import org.brasafen.plugins.TrackEventName;
import org.maifagame.game.GameActivity;

public class FBHelper extends PluginListener implements PluginTrackListener {

    public static String TAG = "FBHelper";
    public static String FBShareEvent = "EventFBShareCallBack";
    public static ShareDialog shareDialog = null;
    /**
     * Shared by the login and share callbacks, and null until initFacebook runs; onActivityResult
     * dereferences it directly.
     */
    public static CallbackManager callbackManager = null;


    @Override
    public void init(final GameActivity activity, Context context, Bundle savedInstanceState) {
        super.init(activity, context, savedInstanceState);

        // The SDK is initialized before app activation and before initFacebook builds the login
        // and share objects that depend on it.
        FacebookSdk.sdkInitialize(context);

        AppEventsLogger.activateApp(context);

        initFacebook();


    }


    /**
     * Dispatches on event_key and ignores unknown keys. A missing required field throws
     * JSONException, which is caught and printed, so that event is dropped without being logged.
     */
    @Override
    public void trackEvent(JSONObject info) {
        String currency;
        String price;
        try {
            String eventName = info.getString("event_key");
            if (eventName.equals(TrackEventName.EVENTNAME_REGISTER)) {
                AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
                Bundle params = new Bundle();
                // account_type is required for registration; without it the whole event is
                // skipped.
                params.putString("fb_registration_method", info.getString("account_type"));
                logger.logEvent("fb_mobile_complete_registration", params);
            } else if (eventName.equals(TrackEventName.EVENTNAME_LOGIN)) {
                //什么都不为做.Facebook不需要登录事件.
            } else if (eventName.equals(TrackEventName.EVENTNAME_PURCHASE)) {
                // The tracking_ pair wins whenever tracking_currency is present, and
                // tracking_price must then exist too. For example,
                // {"tracking_currency":"USD","tracking_price":"0.99","currency":"BRL","price":"4.99"}
                // logs a 0.99 USD purchase.
                if (info.has("tracking_currency")) {
                    currency = info.getString("tracking_currency");
                    price = info.getString("tracking_price");
                } else {
                    currency = info.getString("currency");
                    price = info.getString("price");
                }

                AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
                Bundle params = new Bundle();
                params.putString("fb_currency", currency);
                params.putString("fb_content_type", "product");
                String id = info.getString("order_id");
                params.putString("fb_content_id", id);
                // Each purchase is reported as exactly one item, whatever was bought.
                params.putInt("fb_num_items", 1);
                // The price string is parsed into the double value that Facebook records as the
                // purchase amount.
                logger.logEvent("fb_mobile_purchase", Double.parseDouble(price), params);
            } else if (eventName.equals(TrackEventName.EVENTNAME_FINISHTUTORIAL)) {
                AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
                Bundle params = new Bundle();
                // The tutorial id becomes the content id, and fb_success is fixed at 1, so only
                // completions are reported.
                String index = info.getString("id");
                params.putString("fb_content_id", index);
                params.putInt("fb_success", 1);
                logger.logEvent("fb_mobile_tutorial_completion", params);
            } else if (eventName.equals(TrackEventName.EVENTNAME_CUSTOME)) {
                AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
                Bundle param = new Bundle();
                String event_name = info.getString("name");
                // Every field except name and event_key is copied in as a string parameter. For
                // example, {"event_key":…,"name":"boss_kill","level":"3"} logs boss_kill with
                // level=3.
                Iterator<String> keysItr = info.keys();
                while (keysItr.hasNext()) {
                    String key = keysItr.next();
                    if (!key.equals("name") && !key.equals("event_key")) {
                        String value = info.getString(key);
                        param.putString(key, value);
                    }
                }
                // An empty bundle means the JSON held only name and event_key, so the event is
                // logged with no parameters.
                if (param.isEmpty()) {
                    Log.e(TAG, "进入Facebook的统计事件name: " + event_name + "   param是空的");
                    logger.logEvent(event_name);
                } else {
                    Log.e(TAG, "进入Facebook的统计事件name: " + event_name + "   param" + param.toString());
                    logger.logEvent(event_name, param);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void initFacebook(){
        // Login and share both register on this one manager, which is why a single forward in
        // onActivityResult serves both.
        callbackManager = CallbackManager.Factory.create();


        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        showToast("Login success");
                        loginResult.getAccessToken();
                    }

                    @Override
                    public void onCancel() {
                        showToast("Login cancel");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        showToast("Login failure");
                    }
                });

        /**
         *Facebook 分享的初始化
         */
        shareDialog = new ShareDialog(mActivity); //分享
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.e(TAG, "Facebook share success，Facebook分享成功");
                // The payload is built in an anonymous HashMap initializer. The game receives
                // type, msg, event and help_name under the FBShareEvent name.
                FBHelper.this.notify(FBShareEvent, new HashMap<String, String>() {
                    {
                        put("type", "share");
                        put("msg", "success");
                        put("event", "shared");
                        put("help_name", TAG);
                    }
                });
            }

            // Cancel and error are only logged and nothing is sent to the game, so the game hears
            // about a share only when it succeeds.
            @Override
            public void onCancel() {
                Log.e(TAG, "Facebook share cancel，Facebook分享取消");
            }

            @Override
            public void onError(FacebookException error) {
                Log.e(TAG, "Facebook share failure，Facebook分享失败");
            }
        });
    }


    /**
     * Expects {"url": …}. If url is missing, the error is logged and no dialog opens; shareDialog
     * must already exist from init.
     */
    public void share(JSONObject info){
        try {
            String searchUrl = info.getString("url");
            ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(searchUrl)).build();
            shareDialog.show(mActivity, content);
        }catch (JSONException e){
            Log.e(TAG,  "分享失败,Error:" + e.toString() );
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding here is what triggers the login and share callbacks registered on
        // callbackManager.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onDestroy() {
        Log.e(TAG, "进入Facebook的 ondestroy");
    }

}
