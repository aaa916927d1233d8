/*
 * Stand-in for the OneSignal push SDK's open result (see OneSignal.java): the opened notification as JSON.
 */
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationOpenResult {
    private final JSONObject json;

    OSNotificationOpenResult(JSONObject json) {
        this.json = json;
    }

    public JSONObject toJSONObject() {
        return json;
    }
}
