/*
 * Models one SNS user profile. parse fills the fields from a JSON object, and the two
 * createFromJSON factories wrap it for an object or a string. toJSON writes the same keys back, so
 * its output can be parsed into the same field values apart from null strings.
 */
package com.drateno.sns;

import com.drateno.sdk.YoSDKBase;

import org.json.JSONObject;

/**
 * SNS用户。 <br>
 * 用户通过{@link com.drateno.sns.Yodo1SnsHelper}的一系列接口回调的结果。
 */
public class Yodo1SnsUser implements YoSDKBase {
    public String uid;
    public String name;
    public String screenName;
    /**拼写昵称*/
    public String screenNameSpell;
    public String description;
    /**性别 0.未设置 1 男 2女*/
    public int gender;
    /**头像地址*/
    public String profileImageUrl;
    /**用户关注的用户数量*/
    public int friendsCount;
    /**粉丝数*/
    public int followersCount;
    /**Sns应用类型*/
    public String snsType;
    /**默认性别*/
    public static final int GENDER_UNSET = 0;
    /**男*/
    public static final int GENDER_MALE = 1;
    /**女*/
    public static final int GENDER_FEMALE = 2;

    /**
     * Uses the opt getters, so an absent key never throws: strings become empty and numbers 0,
     * which for gender means GENDER_UNSET.
     */
    public void parse(JSONObject obj) {
        snsType = obj.optString("sns_id");
        uid = obj.optString("uid");
        name = obj.optString("name");
        screenName = obj.optString("screen_name");
        screenNameSpell = obj.optString("screen_name_spell");
        description = obj.optString("description");
        gender = obj.optInt("gender");
        profileImageUrl = obj.optString("profile_image_url");
        friendsCount = obj.optInt("friends_count");
        followersCount = obj.optInt("followers_count");
    }

    public static Yodo1SnsUser createFromJSON(JSONObject obj) {
        Yodo1SnsUser u = new Yodo1SnsUser();
        u.parse(obj);
        return u;
    }

    /**
     * Any exception while building the JSONObject, as with malformed text, is swallowed and null
     * is returned, so callers must check for null.
     */
    public static Yodo1SnsUser createFromJSON(String jsonStr) {
        Yodo1SnsUser u = null;
        try {
            JSONObject obj = new JSONObject(jsonStr);
            u = createFromJSON(obj);
        } catch (Exception e) {
            // ignored
        }
        return u;
    }

    /**
     * Uses the same keys as parse. put drops a null string field from the object, so reparsing
     * gives an empty string in its place; for example, a null uid comes back as an empty uid.
     */
    public JSONObject toJSON() {
        JSONObject obj = new JSONObject();

        try {
            obj.put("sns_id", snsType);
            obj.put("uid", uid);
            obj.put("name", name);
            obj.put("screen_name", screenName);
            obj.put("screen_name_spell", screenNameSpell);
            obj.put("description", description);
            obj.put("gender", gender);
            obj.put("profile_image_url", profileImageUrl);
            obj.put("friends_count", friendsCount);
            obj.put("followers_count", followersCount);
        } catch (Exception e) {
            // ignored
        }

        return obj;
    }

    @Override
    public String toString() {
        // Produces a readable listing, one key:value per line with unquoted values, not the JSON
        // form that toJSON returns.
        return "{\n" +
                "sns_id" + ":" + snsType + "\n" +
                "uid" + ":" + uid + "\n" +
                "name" + ":" + name + "\n" +
                "screen_name" + ":" + screenName + "\n" +
                "screen_name_spell" + ":" + screenNameSpell + "\n" +
                "description" + ":" + description + "\n" +
                "gender" + ":" + gender + "\n" +
                "profile_image_url" + ":" + profileImageUrl + "\n" +
                "friends_count" + ":" + friendsCount + "\n" +
                "followers_count" + ":" + followersCount +
                "\n}";
    }
}
