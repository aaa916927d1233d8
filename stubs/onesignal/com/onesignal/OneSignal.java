/*
 * Stand-in for the OneSignal push SDK (its Google and Firebase dependencies can't be had here, and the
 * push service is a server). It keeps what the app gives it: the registered open handler and the tags
 * sent, and hands the handler the open of a notification, as the push service does when one is tapped.
 */
package com.onesignal;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class OneSignal {

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    private static NotificationOpenedHandler openedHandler;
    private static final Map<String, String> tags = new HashMap<>();

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {
        private NotificationOpenedHandler handler;

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        public void init() {
            openedHandler = this.handler;
        }
    }

    public static void sendTag(String key, String value) {
        tags.put(key, value);
    }

    /** The tags sent so far, as the push service would hold them for this device. */
    public static Map<String, String> getTags() {
        return tags;
    }

    /** A tap on a notification carrying additionalData: the registered handler gets its open. */
    public static void openNotification(JSONObject additionalData) throws JSONException {
        JSONObject payload = new JSONObject().put("additionalData", additionalData);
        JSONObject notification = new JSONObject().put("payload", payload);
        openedHandler.notificationOpened(new OSNotificationOpenResult(new JSONObject().put("notification", notification)));
    }
}
