/*
 * Asks for the third-party key config for the android platform; ThirdPartyKeys.updateKeys is the
 * caller.
 */
package com.drateno.common.request;

import com.drateno.http.HttpRequest;
import com.drateno.http.QueryBuilder;
import com.drateno.sdk.ApiEndpoints;
import com.drateno.sdk.Yodo1RequestListener;

import java.util.HashMap;

/**
 * Config请求
 * 
 * @see com.drateno.common.config.ThirdPartyKeys
 */
public class ConfigRequest extends BaseRequest{

    /**
     * 获取服务器配置数据，发起第三方平台键值对的请求。
     * @param onResponse 回调接口
     */
    public void requestConfig(Yodo1RequestListener onResponse){
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("os", "android");
        // Unlike AuthRequest, the encoded params are joined to the URL after a question mark.
        HttpRequest connInfo = new HttpRequest(ApiEndpoints.thirdPartyAppKeysUrl + "?" + QueryBuilder.build(params));
        // 9102 is not 9101, so after authorization BaseRequest goes on to execute it.
        connInfo.configure(9102,null,onResponse);
        
        // Goes through the authorized path, so access_token is appended first.
        sendRequest(connInfo);
    }
}
