/*
 * Lazily created singleton that issues the game-related HTTP requests: more games, update check,
 * like, and like counts. Each method builds a parameter map and encodes it with QueryBuilder. It
 * then tags an HttpRequest with a request type, a GameResponseParser and the caller's listener,
 * and hands it to BaseRequest.sendRequest. The constructor registers the instance with
 * YoSDKManage. destroy clears the static reference, so the next getInstance builds and registers a
 * new instance.
 */
package com.drateno.game;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.drateno.common.auth.Destroyable;
import com.drateno.common.request.BaseRequest;
import com.drateno.http.HttpRequest;
import com.drateno.http.QueryBuilder;
import com.drateno.sdk.SDKKeys;
import com.drateno.sdk.YoSDKBase;
import com.drateno.sdk.YoSDKManage;
import com.drateno.sdk.Yodo1RequestListener;
import com.drateno.util.AppInfo;

import java.util.HashMap;

public class Yodo1GameHelper extends BaseRequest implements Destroyable,
		SDKKeys, YoSDKBase {

	private static Yodo1GameHelper instance;

	public static Yodo1GameHelper getInstance() {
		if (instance == null)
			instance = new Yodo1GameHelper();
		return instance;
	}

	private Yodo1GameHelper() {
		YoSDKManage.getInstance().addManage(
				Yodo1GameHelper.class.getName(), this);
	}

	public static final String TAG = "GameHelper";
	public static final boolean VERBOSE = true;

	public static final int MESSAGE_GET_MOREGAMES_FAILED = -16514559;
	public static final int MESSAGE_GET_MOREGAMES_SUCCESS = -16514815;
	public static final int MESSAGE_GET_GAMEVERSION_INFO_FAILED = -16514558;
	public static final int MESSAGE_GET_GAMEVERSION_INFO_SUCCESS = -16514814;
	public static final int MESSAGE_LIKE_FAILED = -16514557;
	public static final int MESSAGE_LIKE_SUCCESS = -16514813;
	public static final int MESSAGE_GET_LIKECOUNTS_FAILED = -16514556;
	public static final int MESSAGE_GET_LIKECOUNTS_SUCCESS = -16514812;

	/**
	 * Returns a fresh empty map on each call, so requests never share parameters.
	 */
	private HashMap<String, Object> createParams() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		return params;
	}

	public void netGetMoreGames(Yodo1RequestListener listener) {
		HashMap<String, Object> params = createParams();

		params.put("platform", "android");
		HttpRequest info = new HttpRequest(GameUrls.moreGamesUrl + "?"
				+ QueryBuilder.buildQuery(params));
		// Type 20101 makes GameResponseParser read the games array into a list.
		info.configure(20101,
				new GameResponseParser(), listener);
		sendRequest(info);
	}

	public void netGetAppVersionInfo(String channelId,
			Yodo1RequestListener listener) {
		HashMap<String, Object> params = createParams();
		params.put("os", "android");
		// TextUtils.isEmpty treats null and empty alike, so either one omits channel_id from the
		// query.
		if (!TextUtils.isEmpty(channelId)) {
			params.put("channel_id", channelId);
		}
		HttpRequest info = new HttpRequest(GameUrls.checkUpdatesUrl + "?"
				+ QueryBuilder.buildQuery(params));
		// Type 20201 makes the parser build a GameVersionInfo from the response.
		info.configure(20201,
				new GameResponseParser(), listener);
		sendRequest(info);
	}

	public void netLike(Yodo1RequestListener listener) {
		HashMap<String, Object> params = createParams();

		params.put("client_id", AppInfo.getClientId());

		// Unlike the other calls, the encoded parameters go as a second constructor argument
		// instead of being appended to the URL after a question mark.
		HttpRequest info = new HttpRequest(GameUrls.likeUrl,
				QueryBuilder.buildQuery(params));
		// GameResponseParser has no case for 20301, so the parsed result for a like is null.
		info.configure(20301, new GameResponseParser(),
				listener);
		sendRequest(info);
	}

	public void netGetLikeCounts(Yodo1RequestListener listener) {
		HashMap<String, Object> params = createParams();
		HttpRequest info = new HttpRequest(GameUrls.likeCountsUrl + "?"
				+ QueryBuilder.buildQuery(params));
		// 20302 also has no parser case, so the parsed result is null.
		info.configure(20302,
				new GameResponseParser(), listener);
		sendRequest(info);
	}

	// 获取二进制位图
	public static Bitmap getViewBitmap(View viewNeedTGet) {
		// The drawing cache has to be enabled and built before getDrawingCache returns the view's
		// rendered bitmap.
		viewNeedTGet.setDrawingCacheEnabled(true);
		viewNeedTGet.buildDrawingCache();
		Bitmap catchBitmap = viewNeedTGet.getDrawingCache();
		return Bitmap.createBitmap(catchBitmap);

	}

	@Override
	public void destroy() {
		instance = null;
	}
}
