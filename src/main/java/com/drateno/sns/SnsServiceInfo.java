/*
 * Holds the id, name, icon URL and character limit of one SNS service, filled from JSON by parse.
 */
package com.drateno.sns;

import org.json.JSONObject;

/**
 * 来自SNS应用的基本信息。
 */
public class SnsServiceInfo {
    private String id;
    private String name;
    private String iconUrl;
    private int charsLimit;

    public void parse(JSONObject obj) {
        // Keys are read in order, and the first missing one silently ends parsing; for example, no
        // icon_url leaves iconUrl and charsLimit unset.
        try {
            id = obj.getString("id");
            name = obj.getString("name");
            iconUrl = obj.getString("icon_url");
            charsLimit = obj.getInt("chars_limit");
        } catch (Exception e) {
        }
    }

    /**SnsId*/
    public String getId() {
        return id;
    }

    /**SnsName*/
    public String getName() {
        return name;
    }

    /**字数限制*/
    public int getCharsLimit() {
        return charsLimit;
    }

    public int getTextLimit() {
        return getCharsLimit();
    }

}
