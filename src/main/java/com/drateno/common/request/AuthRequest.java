/*
 * Builds the token request from the SDK app key, the app secret and the client id from
 * AuthManager.getDeviceId, then sends it.
 */
package com.drateno.common.request;

import com.drateno.common.auth.AuthManager;
import com.drateno.http.HttpRequest;
import com.drateno.http.QueryBuilder;
import com.drateno.sdk.ApiEndpoints;
import com.drateno.sdk.YoSDKManage;
import com.drateno.sdk.Yodo1RequestListener;

import java.util.HashMap;

public class AuthRequest extends BaseRequest{
    
    /**
     * 发起认证请求
     * @param onResponse 回调接口
     */
    public void requestAuth(Yodo1RequestListener onResponse){
        HashMap<String, Object> params = new HashMap<String, Object>();
        
        YoSDKManage sdkManage  = YoSDKManage.getInstance();
        params.put("app_key", sdkManage.getAppKey());
        params.put("app_secret", sdkManage.getAppSecret());
        params.put("client_id", AuthManager.getDeviceId());
        
        // The encoded params go in as the second constructor argument, whereas ConfigRequest
        // appends its query to the URL.
        HttpRequest connInfo = new HttpRequest(ApiEndpoints.oauth2AuthorizeUrl, QueryBuilder.build(params));
        // 9101 is the request type that BaseRequest.handleResponse checks.
        connInfo.configure(9101, null, onResponse);
        
        // Passing true would call authorize while the token is still null, which would start
        // another auth request.
        dispatch(connInfo, false);
    }

}
