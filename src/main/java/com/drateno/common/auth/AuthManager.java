/*
 * Keeps one access token for API calls in memory and in encrypted shared preferences. The
 * constructor restores a saved token, and authorize asks the server through AuthRequest only when
 * no token is held. A good reply is parsed into the token and its expiry, then encrypted and
 * stored under a key made from the digest of the SDK app key. getAccessToken and authorize both
 * call clearIfExpired first, which drops the memory and stored copies once the time is past the
 * expiry. The singleton registers with the SDK manager, and destroy drops only the static
 * reference.
 */
package com.drateno.common.auth;

import android.content.Context;
import android.os.Build;

import com.drateno.common.request.AuthRequest;
import com.drateno.sdk.YoSDKManage;
import com.drateno.sdk.Yodo1RequestListener;
import com.drateno.sdk.Yodo1SDKResponse;
import com.drateno.util.AesCipher;
import com.drateno.util.AppInfo;
import com.drateno.util.Codec;
import com.drateno.util.Logger;
import com.drateno.util.SharedPrefs;

import org.json.JSONObject;

/**
 * auth认证管理类
 * 
 * @see com.drateno.common.request.AuthRequest
 */
public class AuthManager implements Destroyable {

    /**
     * Taken from the SDK manager at construction and used for every preferences read, write and
     * removal.
     */
    private Context context;
    /** access_token保存的key */
    private static final String yodo1AccessToken = "yodo1auth";
    private static final String[] apiPaths = { "api.auth" };

    /**
     * Null means no usable token, which makes authorize send a network request.
     */
    private String accessToken;
    /**
     * Compared with System.currentTimeMillis(), so it is read as epoch milliseconds; 0 after a
     * clear.
     */
    private long tokenExpiration;

    // *******************************Constructor*************************************
    private AuthManager() {
        // The context must be set before loadToken, which reads preferences through it.
        context = YoSDKManage.getInstance().getContext();
        YoSDKManage.getInstance().addManage(AuthManager.class.getName(), this);
        
        // Loading here means the first getInstance call already has a saved, unexpired token.
        loadToken();
    }

    private static AuthManager instance;

    public static AuthManager getInstance() {

        // After destroy sets instance to null, the next call builds a new manager, registers it
        // again and reloads the stored token.
        if (instance == null) {
            instance = new AuthManager();
        }

        return instance;
    }

    // **********************************Method Implements***************************************
    private void parseToken(String responseStr) {
        // getString and getLong throw when a key is missing, and the error is only logged. If
        // access_token is present but expiration is not, the token is replaced while the previous
        // expiry stays.
        try {
            JSONObject authJson = new JSONObject(responseStr);
            accessToken = authJson.getString("access_token");
            tokenExpiration = authJson.getLong("expiration");
        } catch (Exception e) {
            Logger.error("YoAuthManager", "", e);
        }
    }

    // **********************************Public Method*******************************************
    private static String deviceId;

    public static final String getDeviceId() {

        if (deviceId == null) {
            // The leading string literal makes each + a string append, not an int sum. Each of the
            // 13 Build fields adds one digit, its length mod 10, so the result has 15 characters;
            // for example a BRAND of "google" adds the digit 6. The value is built once per
            // process and sent as client_id by AuthRequest.
            deviceId = "35" +
                    Build.BOARD.length() % 10 +
                    Build.BRAND.length() % 10 +
                    Build.CPU_ABI.length() % 10 +
                    Build.DEVICE.length() % 10 +
                    Build.DISPLAY.length() % 10 +
                    Build.HOST.length() % 10 +
                    Build.ID.length() % 10 +
                    Build.MANUFACTURER.length() % 10 +
                    Build.MODEL.length() % 10 +
                    Build.PRODUCT.length() % 10 +
                    Build.TAGS.length() % 10 +
                    Build.TYPE.length() % 10 +
                    Build.USER.length() % 10;
        }
        return deviceId;
    }

    public String getAccessToken() {
        // May return null when no token was fetched or it has just expired.
        clearIfExpired();
        return accessToken;
    }

    public void authorize(final Yodo1RequestListener listener) {
        // An expired token is cleared first. Only a null token then triggers a network request.
        clearIfExpired();
        boolean needAuthorized = accessToken == null;
        if (needAuthorized) {
            AuthRequest requestAuth = new AuthRequest();
            requestAuth.requestAuth(new Yodo1RequestListener() {

                @Override
                public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
                    // Only a successful response is stored; a failed one leaves the state as it
                    // was and is still passed on.
                    if (responseObject.isSuccess()) {
                        JSONObject responseData = responseObject.getResponse();
                        saveToken(responseData);
                    }
                    if (listener != null) {
                        listener.onYodo1RequestComplete(responseObject);
                    }
                }
            });
        } else if (listener != null) {
            // Built locally with 9101, the same code AuthRequest configures, so the caller's
            // listener is called with no network round trip.
            Yodo1SDKResponse responseObject = new Yodo1SDKResponse(9101,true);
            listener.onYodo1RequestComplete(responseObject);
        }
    }

    // *************************************DESTROY***********************************************
    @Override
    public void destroy() {
        // Only the static reference goes; the stored token stays in preferences for the next
        // instance.
        instance = null;
    }
    
    

    // ********************************************Cache*************************************************************
    private void saveToken(JSONObject access_token) {

        // The JSON is turned back into text so that parsing and storing use the same string.
        String responseStr = access_token.toString();
        parseToken(responseStr);

        // Stored only if parsing produced a token.
        if (accessToken != null) {
            persistToken(responseStr);
        }
    }

    private void persistToken(String responseStr) {

        String token = null;

        // The same digest of the app key is built in loadToken and clearToken, so all three use
        // one preferences entry.
        String sdkkey = Codec.digest(YoSDKManage.getInstance().getAppKey().getBytes());

        try {
            // Encrypted with AppInfo.getKey(); loadToken decrypts with the same key.
            token = AesCipher.encrypt(AppInfo.getKey(), responseStr);
            
            Logger.info("YoAuthManager", "encryptedData saved");

            SharedPrefs.putString(context, yodo1AccessToken, sdkkey, token);

        } catch (Exception e1) {
            // If encryption or storing fails, the token is not stored but the in-memory copy still
            // serves this process.
            e1.printStackTrace();
        }
    }

    private void loadToken() {
        String sdkkey = Codec.digest(YoSDKManage.getInstance().getAppKey().getBytes());

        // A null default means nothing was stored for this app key.
        String tokenInfo = SharedPrefs.getString(context, yodo1AccessToken, sdkkey, null);

        if (tokenInfo != null) {
            try {
                String accesstoken = AesCipher.decrypt(AppInfo.getKey(), tokenInfo);
                Logger.info("YoAuthManager", "saved token loaded");
                parseToken(accesstoken);
                // A restored token that has already expired is removed from memory and from
                // preferences at once.
                if (System.currentTimeMillis() > tokenExpiration - 0) {
                    Logger.info("YoAuthManager", "clear token");
                    clearIfExpired();
                }

            } catch (Exception e) {
                // A decrypt or parse failure is logged and the constructor goes on, so the token
                // stays unset.
                Logger.error("YoAuthManager", "", e);
            }
        }
    }

    private void clearIfExpired() {
        // The check is strictly greater: with an expiration of 1000, the token is kept at time
        // 1000 and cleared at 1001. Subtracting 0 gives no early margin.
        if (accessToken != null && System.currentTimeMillis() > tokenExpiration - 0) {

            clearToken();
        }
    }

    private void clearToken() {
        String sdkkey = Codec.digest(YoSDKManage.getInstance().getAppKey().getBytes());

        // Removes the stored copy so that a later loadToken finds nothing.
        SharedPrefs.remove(context, yodo1AccessToken, sdkkey);
        Logger.info("YoAuthManager", "Clear xpiration yodo1AccessToken");

        // Resetting both fields makes the next authorize call fetch a new token.
        accessToken = null;
        tokenExpiration = 0;
    }

}
