/*
 * Turns a server response into the object a caller receives, choosing by the request type number
 * carried in the response. Most types wrap the response JSON in a model object. One type instead
 * stores the authorization locally and returns nothing, and another ignores the JSON and returns
 * SNS info the helper already holds.
 */
package com.drateno.sns;

import com.drateno.sdk.ResponseParser;
import com.drateno.sdk.SDKKeys;
import com.drateno.sdk.YoSDKManage;
import com.drateno.sdk.Yodo1SDKResponse;
import com.drateno.util.Codec;
import com.drateno.util.SharedPrefs;

import org.json.JSONObject;

public class SnsResponseParse implements SDKKeys, ResponseParser, Yodo1RequestTypeSns {
  @Override
  public Object parseResponse(final Yodo1SDKResponse responseObject) {
    int reqType = responseObject.getRequestType();
    JSONObject obj = responseObject.getResponse();
    Object resultObj = null;

    try {
      switch (reqType) {
        // This case returns null; its work is saving the response under a Codec-encoded key built
        // from the app key and sns_id.
        case 1: {
          // cache the SNS authorization, valid for two hours
          String snsAuthKey = Codec.encode(("sns_auth_" + YoSDKManage.getInstance().getAppKey() + "_" + obj.getString("sns_id")).getBytes());
          // The expiry, now plus 7,200,000 ms, is written into the response object itself before
          // encoding, so the stored value carries it.
          obj.put("expiration", System.currentTimeMillis() + 7200 * 1000);
          String snsAuthValue = Codec.encode(obj.toString().getBytes("utf-8"));
          SharedPrefs.putString(YoSDKManage.getInstance().getContext(),
              "yodo1share", snsAuthKey, snsAuthValue);
        }
        break;
        case 15:
          resultObj = Yodo1SnsHelper.getInstance().getSNSInfos();
          break;
        case 10201: {
          Yodo1SnsUser user = new Yodo1SnsUser();
          user.parse(obj);
          resultObj = user;
        }
        break;
        case 10301:
        case 10302:
        case 10303:
        case 10304:
        case 10305:
        case 10306:
        case 10307: {
          Yodo1SnsUsersPagination friendship = Yodo1SnsUsersPagination.createFromJSON(obj);
          resultObj = friendship;
        }
        break;
        case 10309: {
          Yodo1SnsFriendship friendship = new Yodo1SnsFriendship();
          friendship.parse(obj);
          resultObj = friendship;
        }
        break;
        case 10401: {
          Yodo1SnsStatusesPagination statuses = Yodo1SnsStatusesPagination.createFromJSON(obj);
          resultObj = statuses;
        }
        break;
      }
    } catch (Exception e) {
      // Any failure, such as a missing sns_id making getString throw, is printed and null is
      // returned, as it also is for unlisted types.
      e.printStackTrace();
    }

    return resultObj;
  }

}
