/*
 * Holds one key record from the config response. fromJson fills it from a JSON object, and the
 * getters expose type, app key and secret.
 */
package com.drateno.common.config;

import org.json.JSONObject;

public class AppKeyEntry {
    private String type;
    private String os;
    private String appKey;
    private String appSecret;

    /**
     * optString gives an empty string, not null, for a missing key; a null object leaves every
     * field null.
     */
    public void fromJson(JSONObject obj) {
        if (obj != null) {
            type = obj.optString("type");
            os = obj.optString("os");
            appKey = obj.optString("app_key");
            appSecret = obj.optString("app_secret");
        }
    }

    public String getType() {
        return type;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }
}
