/*
 * Holds whether a source user follows, and is followed by, a target user on one SNS, read from
 * JSON by parse.
 */
package com.drateno.sns;

import com.drateno.sdk.SDKKeys;
import com.drateno.sdk.YoSDKBase;

import org.json.JSONObject;

public class Yodo1SnsFriendship implements SDKKeys, YoSDKBase {
  public String snsType;
  public String targetUid;
  public String targetScreenName;
  public boolean isFollowingTarget;
  public boolean isFollowedByTarget;

  public void parse(JSONObject obj) {
    snsType = obj.optString("sns_id");
    JSONObject target = obj.optJSONObject("target");
    JSONObject source = obj.optJSONObject("source");
    // Both objects must be present; if either is missing, the four relation fields keep their
    // prior values, null or false on a new object, while snsType is still set.
    if (target != null && source != null) {
      targetUid = target.optString("id");
      targetScreenName = target.optString("screen_name");
      isFollowingTarget = source.optBoolean("following");
      isFollowedByTarget = source.optBoolean("followed_by");
    }
  }
}
