/*
 * Singleton entry point that sends HttpRequests and turns their outcomes into SDK responses for
 * each request's listener. sendRequest checks connectivity using the SDK context. It attaches the
 * class-wide certificate when the request asks for one, then passes the request to an asynchronous
 * loader. The shared HttpCallback built at construction converts outcomes: success bodies are
 * parsed as JSON by buildResponse, while failure and timeout map to fixed error codes.
 * Construction registers the instance with the SDK manager, and destroy clears the static instance
 * and certificate.
 */
package com.drateno.http;

import android.content.Context;

import com.drateno.common.auth.Destroyable;
import com.drateno.sdk.RequestCallbacks;
import com.drateno.sdk.YoSDKManage;
import com.drateno.sdk.Yodo1SDKResponse;
import com.drateno.util.AppInfo;
import com.drateno.util.Codec;
import com.drateno.util.Logger;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 包含了平台http请求的的所有方法
 * 
 */
public class HttpManager implements Destroyable {
	private static HttpManager instance;
	/**
	 * Decoded once in the static initializer and given to requests whose needsCertificate() is
	 * true; destroy sets it to null.
	 */
	private static byte[] certificate;
	/**
	 * Single callback instance created by init and exposed through getCallback.
	 */
	private HttpCallback callback;
	
	static {
		String certificateString = "MIIEnjCCA4agAwIBAgIDAVYcMA0GCSqGSIb3DQEBBQUAMEAxCzAJBgNVBAYTAlVTMRcwFQYDVQQKEw5HZW9UcnVzdCwgSW5jLjEYMBYGA1UEAxMPR2VvVHJ1c3QgU1NMIENBMB4XDTEyMDQwODIwNTYxM1oXDTEzMDQxMTEyMjQwMVowgbYxKTAnBgNVBAUTIE1TSUMvcllNOWFDU3BsSkk3TDMtN1lHSzc3UXdJTUh6MQswCQYDVQQGEwJDTjEQMA4GA1UECBMHQmVpamluZzEQMA4GA1UEBxMHQmVpamluZzEwMC4GA1UECgwn5YyX5Lqs5ri46YGT5piT572R57uc5paH5YyW5pyJ6ZmQ5YWs5Y+4MRAwDgYDVQQLEwdJVCBEZXB0MRQwEgYDVQQDDAsqLnlvZG8xLmNvbTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAOqZ1pwv8Z8csrBHTDjqFiL9uRN0sModva2j1k2TgSKeQImriovBTIQjbh4ZTTP6YYy5IDcxkV2ChQUdjtA/egHxCDfNNKMC63AxGngTFIV6W0HAwPe/rQpXdgB8Ra5lRQwrDr5h96b0Tnu0grTQ28traTjMaEnnTkHEK1r2O9+ueU1sJTKEbi4Vt/SbU1O+Ri1APg6z3S0JNtRPLI1fSF9cdUljwP3xlZ0lo3wxn5hcwB9chJsYIcgcxDdwsdZk5Wax/C0bLSpnG54O6sqIsftVfp5rX1Ec1+7zzURdC8fvTKotLWj6m6JGvAYqlR4tE5ZuNKd5Ii/vfVivd0vQDA0CAwEAAaOCASgwggEkMB8GA1UdIwQYMBaAFEJ5VBthzVUrPmPVPEhX9Z/7Rc5KMA4GA1UdDwEB/wQEAwIEsDAdBgNVHSUEFjAUBggrBgEFBQcDAQYIKwYBBQUHAwIwIQYDVR0RBBowGIILKi55b2RvMS5jb22CCXlvZG8xLmNvbTA9BgNVHR8ENjA0MDKgMKAuhixodHRwOi8vZ3Rzc2wtY3JsLmdlb3RydXN0LmNvbS9jcmxzL2d0c3NsLmNybDAdBgNVHQ4EFgQUru+zVFX2cm+Vz7l8wO/zedV6sW0wDAYDVR0TAQH/BAIwADBDBggrBgEFBQcBAQQ3MDUwMwYIKwYBBQUHMAKGJ2h0dHA6Ly9ndHNzbC1haWEuZ2VvdHJ1c3QuY29tL2d0c3NsLmNydDANBgkqhkiG9w0BAQUFAAOCAQEADW07xBYkq0QD/9n+fAp+xW/sjGP+wETDzEwMsFW44xPHJHmdNI1WtsRv8bsVh6VENdUQlukb9gtungnV1DMYPTUGYy5Bqye40eqz5XdB2nrbuLdhbS0q6Qkyram1x3e8jDMomru2Vcj++LHqjR6AuWagi6sc0/2PZwnN9VPm+YvwZ/TTAPomHkGm++nDhiMLd6Qo1m1gRp4LnCzTaEAYongKG54pQAKHcxZRxpkcpUTz+pO/8r8SNxXZEcG7GMxMAmZUs5b9A5I+sQ28tXY6SaS+q5dxW5i1wGcpsZ+fyaTmxeIZuVE/WWARoZSn4swu8laYD+KwIwHI0sBqMxdNqQ==";
		
		// Decoding runs once at class load, before any instance exists.
		certificate = Codec.decode(certificateString);
	}

	/**
	 * 获取网络请求管理类的实例
	 */
	public static HttpManager getInstance() {
		// Created lazily on first call; after destroy, the next call builds and registers a fresh
		// instance.
		if (instance == null) {
			instance = new HttpManager();
		}
		return instance;
	}

	private HttpManager() {
		// Registers itself under its class name with the SDK manager before creating the callback.
		YoSDKManage.getInstance().addManage(HttpManager.class.getName(), this);	
		init();
	}

	/**
	 * 初始化方法
	 */
	private void init() {		
		createCallback();
	}

	/**
	 * 向服务器发送请求
	 */
	public final void sendRequest(HttpRequest httpConnInfo) {
		// The SDK context is used here only for the connectivity check, so it must already be set.
		Context context = YoSDKManage.getInstance().getContext();
		// 判断网络是否可用
		if (!AppInfo.isNetworkAvailable(context)) {
			// 返回一个网络为连接的错误
			Yodo1SDKResponse result = new Yodo1SDKResponse(
					httpConnInfo.getRequestType(), false,
					10101);
			// 调用请求完成
			RequestCallbacks.callComplete(result,
					httpConnInfo.getListener());
		} else {
			// 如果不是同步请求
			HttpLoader httploader = createLoader(true);
			// 判断是否需要传递证书
			if (httpConnInfo.needsCertificate()) {
				// The shared static array is stored on the request by reference, not copied.
				httpConnInfo.setCertificate(certificate);
			}
			// The loader is started before the URL is logged, so the log line marks the start of
			// the request rather than its result.
			httploader.execute(httpConnInfo);
			// 打印请求网址
			logUrl(httpConnInfo.getUrl().toString());

		}
	}

	/**
	 * 打印log
	 */
	private void logUrl(String url) {
		Logger.info("Yodo1HttpManage", url);
	}

	/**
	 * 创建加载器
	 * 
	 * @param async
	 *            true表示异步请求 false表示同步请求
	 */
	private final HttpLoader createLoader(boolean async) {
		// sendRequest only ever asks for the asynchronous loader.
		return async ? new AsyncLoader() : new SyncHttpLoader();
	}

	/**
	 * 销毁本次会话
	 */
	public void destroy() {
		// Both fields are static, so the next getInstance call builds a new manager.
		certificate = null;
		instance = null;
	}

	/**
	 * 得到回调
	 */
	public HttpCallback getCallback() {
		return callback;
	}

	/**
	 * 创建回调
	 */
	private void createCallback() {
		// Each handler skips the request when it has no listener.
		callback = new HttpCallback() {
			public void onProgress(HttpRequest httpInfo, ProcessInfo process) {
				// 判断监听器是否为空
				if (httpInfo.getListener() != null) {
				}
			}

			public void onStart(HttpRequest httpInfo) {
				if (httpInfo.getListener() != null) {
				}
			}

			// A success can still be reported as an error: buildResponse marks the response failed
			// when the body is missing, is not JSON, or contains error_code.
			public void onSuccess(HttpRequest httpInfo,
					Object paramObject) {
				// 判断回调是否为空
				if (httpInfo.getListener() != null) {
					// 创建返回数据结构
					Yodo1SDKResponse jsonBuilder = buildResponse(httpInfo);
					// 调用请求
					httpInfo.getListener()
							.onYodo1RequestComplete(jsonBuilder);
				}
			}

			public void onFailure(HttpRequest httpInfo,
					Object paramObject) {
				// 判断回调是否为空
				if (httpInfo.getListener() != null) {
					// 创建返回数据结构
					Yodo1SDKResponse result = new Yodo1SDKResponse(
							httpInfo.getRequestType(), false);
					// Failure ignores paramObject and the response body, always reporting code
					// 10104 with the request's parser attached.
					result.setSuccess(false);
					result.setErrorCode(10104);
					result.setDataParse(httpInfo.getResponseParser());
					// 调用请求
					httpInfo.getListener().onYodo1RequestComplete(result);
				}
			}

			public void onTimeout(HttpRequest httpInfo) {
				// 判断回调是否为空
				if (httpInfo.getListener() != null) {
					// 返回超时错误
					Yodo1SDKResponse result = new Yodo1SDKResponse(
							httpInfo.getRequestType(), false,
							10103);
					// Timeout likewise carries only the fixed code 10103 and the parser, with no
					// raw data.
					result.setDataParse(httpInfo.getResponseParser());
					// 调用请求
					httpInfo.getListener().onYodo1RequestComplete(result);
				}
			}
		};
	}

	/**
	 * 创建返回数据结构
	 */
	private Yodo1SDKResponse buildResponse(HttpRequest httpInfo) {
		// rootJson stays null unless parsing succeeds, and it is attached only when success
		// remains true.
		JSONObject rootJson = null;
		int errorCode = 0;
		// Reads the body bytes stored on the request through setResponseData.
		byte[] data = httpInfo.getResponseData();
		boolean success = true;
		// 如果返回为空，返回错误码
		if(data == null) {
			success = false;
			errorCode = 10102;
		}else {
			//判断返回内容
			try {
				//将返回值转换为json字符串
				String response = new String(data,"utf-8");
				Logger.info("Yodo1HttpManage", "response="+response);
				rootJson = new JSONObject(response);
				// Any error_code key marks failure even when its value is 0; for example
				// {"error_code":0} gives success false and errorCode 0.
				if(rootJson.has("error_code")){
					//如果不是成功，判断错误码
					errorCode = rootJson.getInt("error_code");
					success = false;
				}
			} catch (UnsupportedEncodingException e) {
				// An unsupported charset leaves errorCode at 0 while success is false.
				e.printStackTrace();
				success = false;
			} catch (JSONException e) {
				e.printStackTrace();
				// A body that is not JSON, such as an HTML page, gets the same code as an empty
				// body.
				errorCode = 10102;
				success = false;
			}
		}

		Yodo1SDKResponse result = new Yodo1SDKResponse(
				httpInfo.getRequestType(), success, errorCode);
		// Raw bytes are attached even on failure, so listeners can inspect bodies that did not
		// parse.
		result.setRawData(data);
		result.setDataParse(httpInfo.getResponseParser());
		//如果成功，传一个完整json
		if(success){
			result.setResponse(rootJson);
		}
		return result;
	}

}
