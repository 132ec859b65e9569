/*
 * Base for API requests. sendRequest first goes through AuthManager.authorize so a token exists,
 * then appends it as access_token and hands the request to HttpManager through executeRequest.
 * dispatch with false skips authorization and sends at once. When authorization fails, the
 * request's own listener gets the failed response and the request is not sent.
 */
package com.drateno.common.request;

import com.drateno.common.auth.AuthManager;
import com.drateno.http.HttpManager;
import com.drateno.http.HttpRequest;
import com.drateno.sdk.Yodo1RequestListener;
import com.drateno.sdk.Yodo1SDKResponse;

/**
 * 请求的基类，处理请求的基本流程
 * 
 * @see HttpManager
 * @see HttpRequest
 */
public class BaseRequest {

    public BaseRequest(){
    }
    
    /**
     * 
     * @param httpConnInfo
     *            请求连接信息
     */
    protected void sendRequest(HttpRequest httpConnInfo) {
        dispatch(httpConnInfo,true);
    }
    
    protected void dispatch(final HttpRequest httpConnInfo,boolean isRequireAuthorized){
        if(isRequireAuthorized){
            Yodo1RequestListener authListener = new Yodo1RequestListener(){

                @Override
                public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
                    // The token is read after authorize calls back, so a token just stored from
                    // that reply is the one appended.
                    httpConnInfo.appendParam("access_token", AuthManager.getInstance().getAccessToken());
                    handleResponse(httpConnInfo, responseObject);
                }
            };
            AuthManager.getInstance().authorize(authListener);
        }else{
            HttpManager.getInstance().sendRequest(httpConnInfo);
        }
    }
    
    private void handleResponse(HttpRequest httpConnInfo, Yodo1SDKResponse responseObject) {
        if (responseObject.isSuccess()) {
            // A request whose type is 9101, the code AuthRequest configures, is not executed here.
            if(httpConnInfo.getRequestType()!=9101){
                executeRequest(httpConnInfo);
            }
        } else {
            // Authorization errors reach the caller through the request's own listener.
            Yodo1RequestListener listener = httpConnInfo.getListener();
            if (listener != null) {
                listener.onYodo1RequestComplete(responseObject);
            }
        }
    }

    // 子类重写此方法来实际处理调用请求数据
    protected void executeRequest(HttpRequest httpConnInfo) {
        HttpManager.getInstance().sendRequest(httpConnInfo);
    };

}
