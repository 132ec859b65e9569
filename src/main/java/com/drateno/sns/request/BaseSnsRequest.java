package com.drateno.sns.request;

import com.drateno.common.auth.AuthManager;
import com.drateno.common.request.BaseRequest;
import com.drateno.sdk.RequestCallbacks;
import com.drateno.sdk.Yodo1RequestListener;
import com.drateno.sdk.Yodo1SDKResponse;
import com.drateno.sns.AccessToken;
import com.drateno.sns.Yodo1SnsHelper;

import java.util.HashMap;

public abstract class BaseSnsRequest extends BaseRequest {

  /**
   * Check whether current application is authorized by SNS.
   * 
   * @param reqType
   *          Request type.
   * @param snsId
   *          SNS ID.
   * @param callback
   *          Callback object.
   * @return <code>true</code> if current application is authorized by given SNS.
   */
  protected boolean checkSnsAuthorized(int reqType, String snsId, Yodo1RequestListener callback) {
    // Only the presence of a token is checked here.
    AccessToken accessToken = Yodo1SnsHelper.getInstance().getAccessToken(snsId);
    if (accessToken != null) {
      return true;
    } else {
      // On failure, the callback is completed here with error 10004. A caller that gets false must
      // not send the request, or the callback would run twice.
      Yodo1SDKResponse errObj = new Yodo1SDKResponse(reqType, false, 10004);
      RequestCallbacks.callComplete(errObj, callback);
      return false;
    }
  }

  /**
   * Build basic parameters.
   */
  protected HashMap<String, Object> buildBaseParams() {
    // The map has no sns_id or sns_access_token, only access_token when logged in.
    return buildParams(null);
  }

  /**
   * Build parameter map and add <code>snsId</code>.
   */
  protected HashMap<String, Object> buildParams(String snsId) {
    HashMap<String, Object> params = new HashMap<String, Object>();
    String accessToken = AuthManager.getInstance().getAccessToken();
    // When no user is logged in, access_token is omitted rather than sent as null.
    if (accessToken != null) {
      params.put("access_token", accessToken);
    }

    if (snsId != null) {
      params.put("sns_id", snsId);
      // sns_id is always added for a non-null snsId. sns_access_token is added only when that SNS
      // has a stored token.
      AccessToken snsAccessToken = Yodo1SnsHelper.getInstance().getAccessToken(snsId);
      if (snsAccessToken != null) {
        params.put("sns_access_token", snsAccessToken.getToken());
      }
    }
    return params;
  }

}
