/*
 * Holds the third-party app keys sent by the config endpoint, caching the raw JSON in shared
 * preferences. The constructor loads the cache, which sets the key list and the stored versionCode
 * and expiration. updateKeys asks the server only when the cache has expired or the app's version
 * code has grown since the cache was stored. A successful reply replaces the list, is stamped and
 * saved, and observers are told. The singleton registers with the SDK manager, and destroy drops
 * only the static reference.
 */
package com.drateno.common.config;

import android.content.Context;

import com.drateno.common.auth.Destroyable;
import com.drateno.common.request.ConfigRequest;
import com.drateno.sdk.YoSDKManage;
import com.drateno.sdk.Yodo1RequestListener;
import com.drateno.sdk.Yodo1SDKResponse;
import com.drateno.util.AppInfo;
import com.drateno.util.Logger;
import com.drateno.util.SharedPrefs;

import java.util.ArrayList;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyKeys extends Observable implements Destroyable {

    /**
     * parseKeys replaces this with a new list on each call.
     */
    private ArrayList<AppKeyEntry> keyList;

    //SingleInstance
    private static ThirdPartyKeys instance;
    public static ThirdPartyKeys getInstance() {
        if (instance == null) {
            instance = new ThirdPartyKeys();
        }
        return instance;
    }
    public ThirdPartyKeys() {
        // loadCache must run before registration and before any updateKeys call, so the check
        // there sees the cached stamps.
        loadCache();
        YoSDKManage.getInstance().addManage(ThirdPartyKeys.class.getName(), this);
    }

    public void updateKeys() {
        Context context = YoSDKManage.getInstance().getContext();
        // With no cache, both stamps are 0, so the first call always sends a request. With a
        // cached versionCode of 12 and an installed version of 13, a request is sent even before
        // the cache expires.
        if (System.currentTimeMillis() > expiration || versionCode < AppInfo.getVersionCode(context)) {
            Logger.info("ThirdPartyManage" , "requestUpdateKeys");
            // ConfigRequest uses the authorized path, so a token is obtained before the config
            // call.
            ConfigRequest request = new ConfigRequest();
            request.requestConfig(new Yodo1RequestListener() {
                @Override
                public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
                    // A failed reply changes nothing and notifies no one.
                    if (responseObject.isSuccess()) {
                        Logger.info("ThirdPartyManage" , "requestUpdateKeys success");
                        JSONObject rootObj = responseObject.getResponse();
                        // The true path stores the response in the cache and sets the in-memory
                        // expiration and versionCode from the stored stamps.
                        parseKeys(rootObj , true);
                        // java.util.Observable notifies observers only after setChanged, so
                        // notifyObservers alone would do nothing.
                        setChanged();
                        notifyObservers();
                    }

                }
            });
        }
    }

    /**
     * The keys of the last refresh, else of the cache; null while neither has any.
     */
    public ArrayList<AppKeyEntry> getKeyList() {
        return keyList;
    }

    private void parseKeys(JSONObject rootObj , boolean isYodo1IO) {
        // The list is replaced before the null check, so a null root leaves an empty list.
        keyList = new ArrayList<AppKeyEntry>();
        if (rootObj != null) {
            JSONArray keyArray = rootObj.optJSONArray("keys");
            if (keyArray != null) {
                int len = keyArray.length();
                for (int i = 0; i < len; i++) {
                    JSONObject keyObj = keyArray.optJSONObject(i);
                    // An array item that is not an object gives a null keyObj, and the entry is
                    // still added, with null fields.
                    AppKeyEntry entry = new AppKeyEntry();
                    entry.fromJson(keyObj);
                    keyList.add(entry);
                }
            }
            
            // true means fresh server data: stamp it and store it first. Either way the stamps are
            // then read from it.
            if(isYodo1IO){
                saveCache(rootObj);
            }
            // optInt and optLong give 0 when a stamp is missing, which makes the next updateKeys
            // send a request.
            versionCode = rootObj.optInt("versionCode");
            expiration = rootObj.optLong("expirationData");
        }
    }


    // ********************************************Cache*************************************************************
    protected static final String FILE_KEYS = "RMS_APPKEYS";
    private static final String DRATENO_APPKEYS_JSON = "RMS_APPKEYS_JSON";
    
    /**
     * Both stay 0 until a cache or a reply sets them.
     */
    private int versionCode;
    private long expiration;

    private void loadCache() {
        Context context = YoSDKManage.getInstance().getContext();
        String data = SharedPrefs.getString(context,FILE_KEYS,DRATENO_APPKEYS_JSON,null);
        if(data != null){
            try {
                JSONObject keysJson = new JSONObject(data);
                JSONArray keyArray = keysJson.optJSONArray("keys");
                // A cache with no keys is ignored, leaving the list null and the stamps 0.
                if(keyArray != null && keyArray.length()>0){
                    parseKeys(keysJson,false);
                }
            } catch (JSONException e) {
                // A corrupt cache is only printed, so it has the same effect as no cache.
                e.printStackTrace();
            }
        }
    }

    /**
     * The passed root is changed in place, so parseKeys then reads the stamps from the same
     * object.
     */
    private void saveCache(JSONObject root) {
        Context context = YoSDKManage.getInstance().getContext();
        try {
            // The version at save time; updateKeys compares it with the installed version to fetch
            // again after an app update.
            int versionCode = AppInfo.getVersionCode(context);
            root.put("versionCode" , versionCode);
            // cached keys stay valid for two hours
            long expirationDate = System.currentTimeMillis() + 7200000L;
            root.put("expirationData" , expirationDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stored even if stamping failed; the stamps then read back as 0.
        SharedPrefs.putString(context,FILE_KEYS, DRATENO_APPKEYS_JSON, root.toString());
    }

    // *************************************DESTROY***********************************************
    @Override
    public void destroy() {
        instance = null;
    }
}
