/*
 * Keeps per-network access tokens and a list of supported social network descriptors for one app
 * key, and turns calls into HTTP requests for status posts (text, image, video), user profiles,
 * friend and follower lists and friendships. Tokens live in the accessTokens map and are mirrored
 * in a SQLite table through DbHelper; the network list is cached in shared preferences with a
 * two-hour expiry. Construction registers the singleton with YoSDKManage, then reloads both
 * stores. Each request method checks authorization through checkSnsAuthorized with a request type
 * code, builds parameters, configures an HttpRequest with that same code, a SnsResponseParse and
 * the listener, then calls sendRequest. New tokens enter through parseAuthResultFromUrl, which
 * reads a redirect URI with the custom scheme and stores the token it carries.
 */
package com.drateno.sns;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;

import com.drateno.common.auth.AuthManager;
import com.drateno.common.auth.Destroyable;
import com.drateno.http.HttpRequest;
import com.drateno.http.QueryBuilder;
import com.drateno.sdk.ApiEndpoints;
import com.drateno.sdk.RequestCallbacks;
import com.drateno.sdk.SDKKeys;
import com.drateno.sdk.YoSDKFinalBase;
import com.drateno.sdk.YoSDKManage;
import com.drateno.sdk.Yodo1RequestListener;
import com.drateno.sdk.Yodo1SDKResponse;
import com.drateno.sns.request.BaseSnsRequest;
import com.drateno.util.Codec;
import com.drateno.util.Logger;
import com.drateno.util.SharedPrefs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drateno SNS 服务端调用类
 */
public class Yodo1SnsHelper extends BaseSnsRequest implements Destroyable, SDKKeys, YoSDKFinalBase, Yodo1RequestTypeSns
{
	/**
	 * Built lazily by getInstance; destroy sets it back to null, so the next getInstance builds a
	 * fresh object that reloads tokens from the database.
	 */
	private static Yodo1SnsHelper		instance;
	private ArrayList<SnsServiceInfo>	snsInfos;
	/**
	 * Keyed by the network id string; Hashtable throws on a null key, so setAccessToken with a
	 * null snsType fails rather than storing anything.
	 */
	private Hashtable<String, AccessToken>	accessTokens	= new Hashtable<String, AccessToken>();
	/**
	 * Read once at construction; it is part of the shared-preferences key for the cached network
	 * list, so a later change of app key is not picked up until a new instance is built.
	 */
	private String						appKey;

	private Yodo1SnsHelper()
	{
		YoSDKManage.getInstance().addManage(Yodo1SnsHelper.class.getName(), this);
		Context context = YoSDKManage.getInstance().getContext();
		appKey = YoSDKManage.getInstance().getAppKey();
		// appKey must be assigned before loadCachedSnsInfos, because the cache key is derived from
		// it.
		loadTokens(context);
		loadCachedSnsInfos(context);
	}
	
	public final static Yodo1SnsHelper getInstance()
	{
		if(instance == null)
		{
			instance = new Yodo1SnsHelper();
		}
		return instance;
	}
	
	private void loadCachedSnsInfos(Context context)
	{
		// Same derivation as in persistSnsInfos (Codec-encoded "snsinfo_" plus app key), so reads
		// and writes hit the same entry.
		String key = Codec.encode(("snsinfo_" + appKey).getBytes());
		Logger.info("Yodo1SNSHelper", "key=" + key);
		String info = SharedPrefs.getString(context, "yodo1share", key, null);
		if(info != null)
		{
			try
			{
				String s = new String(Codec.decode(info));
				JSONObject obj = new JSONObject(s);
				Logger.info("Yodo1SNSHelper", "obj=" + obj);
				// The expiration is an absolute epoch time in milliseconds written by
				// persistSnsInfos; once it has passed, snsInfos stays null until netGetSNSInfos
				// succeeds. A missing field or undecodable data throws and is only printed.
				long expiration = obj.getLong("expiration");
				if(System.currentTimeMillis() < expiration)
				{
					setSnsInfos(obj.getJSONArray("sns"));
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Writes one network's token to the database: a non-null token is inserted or updated by
	 * sns_id, a null token deletes every row for that sns_id.
	 */
	private void saveToken(Context context, String snsType, AccessToken token)
	{
		// A new helper is opened per call; the first open of the "tokens" database runs
		// DbHelper.onCreate, which creates the table.
		DbHelper helper = new DbHelper(context, "tokens", null, 1);
		SQLiteDatabase db = helper.getWritableDatabase();
		if(token != null)
		{
			ContentValues values = token.toContentValues();
			Cursor cursor = db.query("tokens", null, "sns_id=?", new String[] { snsType }, null, null, null);
			// True when at least one row matches; the update then rewrites every matching row,
			// while the insert adds a row only when none exist, which keeps sns_id unique in
			// practice.
			boolean exists = cursor != null && cursor.moveToFirst();
			if(exists == false)
			{
				db.insert("tokens", null, values);
			}
			else
			{
				db.update("tokens", values, "sns_id=?", new String[] { snsType });
			}
			cursor.close();
		}
		else
		{
			db.delete("tokens", "sns_id=?", new String[] { snsType });
		}
		db.close();
	}

	/**
	 * Reads every stored row into memory at construction, one token per row, keyed by the id each
	 * token reports.
	 */
	private void loadTokens(Context context)
	{
		DbHelper helper = new DbHelper(context, "tokens", null, 1);
		SQLiteDatabase db = helper.getWritableDatabase();
		
		Cursor cursor = db.query("tokens", null, null, null, null, null, null);
		if(cursor != null)
		{
			if(cursor.moveToFirst())
			{
				//一次性加载所有token
				while(!cursor.isAfterLast())
				{
					AccessToken token = AccessToken.fromCursor(cursor);
					// save is false so loading does not write each row straight back to the table
					// it is being read from.
					setAccessToken(context, token.getSnsId(), token, false);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		db.close();
	}

	/**
	 * Looks only at the account token held by AuthManager, which is separate from the per-network
	 * tokens in accessTokens.
	 */
	public final boolean isAuthorizedByDrateno()
	{
		return AuthManager.getInstance().getAccessToken() != null;
	}
	
	public final ArrayList<SnsServiceInfo> getSNSInfos()
	{
		return snsInfos;
	}
	/**
	 * Replaces the list before parsing, so a failure partway leaves the entries parsed so far; a
	 * null array throws at length() and leaves an empty list.
	 */
	private void setSnsInfos(JSONArray jsonArray)
	{
		Logger.info("Yodo1SNSHelper", "setSNSInfos()" + (jsonArray == null ? "null" : jsonArray.length()));
		try
		{
			snsInfos = new ArrayList<SnsServiceInfo>();
			int len = jsonArray.length();
			for(int i = 0; i < len; ++i)
			{
				SnsServiceInfo info = new SnsServiceInfo();
				info.parse(jsonArray.getJSONObject(i));
				snsInfos.add(info);
			}
		}
		catch(Exception ex)
		{
			Logger.error("Yodo1SNSHelper", "", ex);
		}
	}
	/**
	 * An out-of-range index throws from ArrayList.get; null is returned only when no list has been
	 * loaded.
	 */
	public final SnsServiceInfo getSNSInfo(int index)
	{
		return snsInfos != null ? snsInfos.get(index) : null;
	}
	/**
	 * Linear search returning the first entry whose id equals snsType, or null when none matches
	 * or no list is loaded.
	 */
	public final SnsServiceInfo getSNSInfo(String snsType)
	{
		if(snsInfos != null)
		{
			for(SnsServiceInfo snsInfo : snsInfos)
			{
				if(snsInfo.getId().equals(snsType))
				{
					return snsInfo;
				}
			}
		}
		return null;
	}

	public final String getUserId(String snsType)
	{
		AccessToken accessToken = getAccessToken(snsType);
		if(accessToken == null)
		{
			return null;
		}
		return accessToken.getUid();
	}
	/**
	 * A null token removes the entry and a non-null one replaces it; with save true the same
	 * change goes to the database through saveToken.
	 */
	public final void setAccessToken(Context context, String snsType, AccessToken token, boolean save)
	{
		if(token == null)
		{
			accessTokens.remove(snsType);
		}
		else
		{
			accessTokens.put(snsType, token);
		}
		if(save)
		{
			saveToken(context, snsType, token);
		}
	}

	public final boolean isAuthorized(String snsType)
	{
		return accessTokens.get(snsType) != null;
	}
	/**
	 * Removes the token from memory and, because save is true, deletes its database row as well.
	 */
	public final void clearAuthorization(String snsType)
	{
		setAccessToken(YoSDKManage.getInstance().getContext(), snsType, null, true);
	}
	/**
	 * Returns null both for an unknown network and when accessTokens is null.
	 */
	public final AccessToken getAccessToken(String snsType)
	{
		return accessTokens != null && accessTokens.containsKey(snsType) ? accessTokens.get(snsType) : null;
	}
	
	/**
	 * Fetches the network list with the base parameters as a query string; needs no network token,
	 * since it runs before any authorization.
	 */
	public final void netGetSNSInfos(final Yodo1RequestListener listener)
	{
		HashMap<String, Object> params = buildBaseParams();
		String queryString = QueryBuilder.build(params);
		HttpRequest info = new HttpRequest(ApiEndpoints.snsListUrl + "?" + queryString);
		// The first argument to configure is the request type code, the same number every other
		// method passes to checkSnsAuthorized and configure.
		info.configure(15, new SnsResponseParse(), new Yodo1RequestListener()
		{
			@Override
			public void onYodo1RequestComplete(Yodo1SDKResponse responseObject)
			{
				if(responseObject.isSuccess())
				{
					// Persisting before notifying means getSNSInfos already returns the new list
					// inside the caller's callback.
					persistSnsInfos(responseObject.getResponse());
				}
				RequestCallbacks.callComplete(responseObject, listener);
			}
		});
		sendRequest(info);
	}

	/**
	 * Requests the authorization URL for one network; no token check, since this is the step that
	 * leads to a token. The query string is passed as the second constructor argument instead of
	 * being appended to the URL.
	 */
	public final void netGetSNSAuthorizeUrl(String snsType, final Yodo1RequestListener listener)
	{
		HashMap<String, Object> params = buildBaseParams();
		params.put("sns_id", snsType);
		HttpRequest info = new HttpRequest(ApiUrls.SNS_AUTHORIZE, QueryBuilder.build(params));
		info.configure(1, new SnsResponseParse(), new Yodo1RequestListener()
		{
			@Override
			public void onYodo1RequestComplete(Yodo1SDKResponse responseObject)
			{
				RequestCallbacks.callComplete(responseObject, listener);
			}
		});
		sendRequest(info);
	}

	/**
	 * 使用一组坐标更新SNS用户的状态
	 * @param snsType 平台
	 * @param status 状态内容文本
	 * @param lat 纬度坐标
	 * @param lon 经度坐标
	 * @param listener 请求监听器
	 */
	public final void netUpdateStatus(String snsType, String status, float lat, float lon, Yodo1RequestListener listener)
	{
		sendStatusUpdate(snsType, status, lat, lon, listener);
	}

	
	/**
	 * 不带坐标更新SNS用户的状态
	 * @param snsType	目标SNS列表里的SnsServiceInfo.id
	 * @param status	状态内容文本
	 * @param listener	请求监听器
	 */
	public final void netUpdateStatus(String snsType, String status, Yodo1RequestListener listener)
	{
		netUpdateStatus(snsType, status, 0.0f, 0.0f, listener);
	}

	/**
	 * Coordinates equal to 0 are left out, so netUpdateStatus without coordinates and a call with
	 * lat 0 and lon 12.5 both omit "lat"; the second still sends "long".
	 */
	private void sendStatusUpdate(String snsType, String status, float lat, float lon, Yodo1RequestListener listener)
	{
		if(checkSnsAuthorized(10101, snsType, listener))
        {
	        HashMap<String, Object> params = buildBaseParams();
	        params.put("sns_id", snsType);
	        // The one-argument URLEncoder.encode uses the platform default charset; a null status
	        // throws here, whereas postStatusWithImage first replaces null with an empty string.
	        params.put("status", URLEncoder.encode(status));
	        params.put("sns_access_token", getInstance().getAccessToken(snsType).getAccessToken());
	        if(lat != 0)
			{
				params.put("lat", String.valueOf(lat));
			}
			if(lon != 0)
			{
				params.put("long", String.valueOf(lon));
			}
	        String postStr = QueryBuilder.build(params);
	        HttpRequest info = new HttpRequest(ApiUrls.STATUSES_UPDATE, postStr);
	        info.configure(10101, new SnsResponseParse(), listener);
	        sendRequest(info);
        }
	}

	/**
	 * Both placeholders receive the same limit, giving a square maximum in the message.
	 */
	private static String imageSizeErrorFormat = "Image size out out limit,max enable image size is %1$dx%2$d";
	/**
	 * 图片尺寸和压缩率可接受的对应关系：
	 * key：图片最长边像素
	 * value:jpeg压缩率。1-100.
	 */
	private static final int[]	imageSizeLimits	= { 1400, 70, 1200, 80, 1000, 90, 800, 100 };
	
	/**
	 * 使用带经纬度的图片更新SNS用户状态
	 * @param snsType
	 * @param status
	 * @param lat
	 * @param lon
	 * @param img
	 * @param listener
	 */
	public final void netUpdateStatusWithPic(String snsType, String status, float lat, float lon, Bitmap img, Yodo1RequestListener listener)
	{
		try
		{
			// Only the longer side is checked: 1700x900 is rejected, 1600x1600 passes.
			int s = Math.max(img.getWidth(), img.getHeight());
			final int limit = 1600;
			if(s > limit)
			{
				if(listener != null)
				{
					// The rejection goes to the listener directly with type 10102, a false success
					// flag and code 10003, without any request being sent.
					Yodo1SDKResponse responseObject = new Yodo1SDKResponse(10102, false, 10003);
					responseObject.setMessage(String.format(imageSizeErrorFormat, limit, limit));
					listener.onYodo1RequestComplete(responseObject);
				}
				return;
			}
			final ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Opaque bitmaps become JPEG at a size-based quality; bitmaps with alpha become PNG,
			// for which Android ignores the quality value, so transparency is kept.
			if(img.hasAlpha() == false) // no alpha: compress as jpeg
			{
				img.compress(CompressFormat.JPEG, calcJpegQuality(img), bos);
			}
			else
			{
				img.compress(CompressFormat.PNG, 100, bos);
			}
			bos.close();
			// The MIME type repeats the hasAlpha test, so it always matches the format chosen
			// above.
			sendStatusWithImage(snsType, status, lat, lon, bos.toByteArray(), img.hasAlpha() ? "image/png" : "image/jpeg", listener);
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
			RequestCallbacks.callFailed(10102, listener);
		}
	}

	public final void netUpdateStatusWithPic(String snsType, String status, Bitmap img, Yodo1RequestListener listener)
	{
		netUpdateStatusWithPic(snsType, status, 0.0f, 0.0f, img, listener);
	}

	/**
	 * Checks authorization, then falls back to a text-only update when there is no image data;
	 * netUpdateStatusWithPic always passes a byte array, so the fallback applies only to a null
	 * array.
	 */
	private void sendStatusWithImage(String snsType, String status, float lat, float lon, byte[] imgData, String imgMime, final Yodo1RequestListener listener)
	{
		if(checkSnsAuthorized(10102, snsType, listener))
		{
			if(imgData == null)
			{
				netUpdateStatus(snsType, status, lat, lon, listener);
			}
			else
			{
				postStatusWithImage(snsType, status, lat, lon, imgData, imgMime, listener);
			}
		}
	}

	private void postStatusWithImage(String snsType, String status, float lat, float lon, byte[] imgData, String imgType, final Yodo1RequestListener listener)
	{
		try
		{
			HashMap<String, Object> params = buildBaseParams();
			params.put("sns_id", snsType);
			// Null status becomes an empty string so the encoder below does not throw.
			status = status != null ? status : "";
			params.put("status", URLEncoder.encode(status));
			params.put("sns_access_token", getInstance().getAccessToken(snsType).getAccessToken());
			if(lat != 0)
			{
				params.put("lat", String.valueOf(lat));
			}
			if(lon != 0)
			{
				params.put("long", String.valueOf(lon));
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			Logger.info("Yodo1SNSHelper", "imgData.length=" + imgData.length);
			// Builds the multipart body in memory with the image under the "pic" part name and the
			// other parameters as form fields.
			QueryBuilder.writeMultipart(bos, params, imgData, "pic", imgType);
			bos.close();
			byte[] data = bos.toByteArray();
			HttpRequest info = new HttpRequest(ApiUrls.STATUSES_PIC_UPDATE, data);
			// The boundary in this header must equal the one used to delimit the parts in the body
			// written above, or the server cannot split the parts.
			info.addParam("Content-Type", "multipart/form-data; boundary=7cd4a6d158c");
			info.setMethod("POST");
			info.configure(10102, new SnsResponseParse(), listener);
			sendRequest(info);
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
			RequestCallbacks.callFailed(10102, listener);
		}
	}

	private void forwardStatusWithVideo(String snsType, String status, float lat, float lon, byte[] videoData, String videoMime, final Yodo1RequestListener listener)
	{
		postStatusWithVideo(snsType, status, lat, lon, videoData, videoMime, listener);
	}
	public final void netUpdateStatusWithVideo(String snsType, String status, float lat, float lon, byte[] videoData, final Yodo1RequestListener listener)
	{
		// Video uploads always declare application/octet-stream, whatever the bytes contain.
		forwardStatusWithVideo(snsType, status, lat, lon, videoData, "application/octet-stream", listener);
	}
	public final void netUpdateStatusWithVideo(String snsType, String status, byte[] videoData, final Yodo1RequestListener listener)
	{
		netUpdateStatusWithVideo(snsType, status, 0.0f, 0.0f, videoData, listener);
	}
	
	private void postStatusWithVideo(String snsType, String status, float lat, float lon, byte[] videoData, String videoMime, final Yodo1RequestListener listener)
	{
		try
		{
			// Unlike the status paths, the authorization check sits inside the try, and "content"
			// is sent without URL encoding; any exception, including a null token, is reported as
			// a 10103 failure.
			if(checkSnsAuthorized(10103, snsType, listener))
			{
				HashMap<String, Object> params = buildBaseParams();
				params.put("sns_id", snsType);
				params.put("sns_access_token", getInstance().getAccessToken(snsType).getAccessToken());
				params.put("content", status);
				params.put("mime", videoMime);
				if(lat != 0)
				{
					params.put("lat", String.valueOf(lat));
				}
				if(lon != 0)
				{
					params.put("long", String.valueOf(lon));
				}
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// The video goes under the "video" part name with the MIME type both in the part
				// and in the "mime" field.
				QueryBuilder.writeMultipart(bos, params, videoData, "video", videoMime);
				bos.close();
				byte[] data = bos.toByteArray();
				HttpRequest info = new HttpRequest(ApiUrls.STATUSES_VIDEO_UPLOAD, data);
				info.addParam("Content-Type", "multipart/form-data; boundary=7cd4a6d158c");
				info.setMethod("POST");
				info.configure(10103, new SnsResponseParse(), listener);
				sendRequest(info);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			RequestCallbacks.callFailed(10103, listener);
		}
	}
	
	public final void netGetUserInfo(String snsType, final Yodo1RequestListener listener)
	{
		netGetUserInfo(snsType, null, null, listener);
	}
	/**
	 * When neither userId nor screenName is given, the token's own uid is used, so the call
	 * returns the authorized user's profile.
	 */
	public final void netGetUserInfo(String snsType, String userId, String screenName, final Yodo1RequestListener listener)
	{
		if(checkSnsAuthorized(10201, snsType, listener))
		{
			if(userId == null && screenName == null)
			{
				AccessToken accessToken = getAccessToken(snsType);
				userId = accessToken.getUid();
			}
			HashMap<String, Object> params = buildParams(snsType);
			if (userId != null)
			{
				params.put("uid", userId);
			}
			if (screenName != null)
			{
				params.put("screen_name", screenName);
			}
			HttpRequest info = new HttpRequest(ApiUrls.USERS_SHOW + "?" + QueryBuilder.build(params));
			info.configure(10201, new SnsResponseParse(), listener);
			sendRequest(info);
		}
	}

	public final void netGetFriends(String snsType, final int count, final int cursor, final Yodo1RequestListener listener)
	{
		netGetFriends(snsType, null, null, count, cursor, listener);
	}
	/**
	 * With no user given, the list is that of the authorized user; this variant sets sns_id and
	 * the token explicitly instead of using buildParams.
	 */
	public final void netGetFriends(String snsType, String userId, String screenName, final int count, final int cursor, final Yodo1RequestListener listener)
	{
		if(checkSnsAuthorized(10301, snsType, listener))
		{
			if(userId == null && screenName == null)
			{
				AccessToken accessToken = getAccessToken(snsType);
				userId = accessToken.getUid();
			}
			HashMap<String, Object> params = buildBaseParams();
			params.put("sns_id", snsType);
			params.put("sns_access_token", getInstance().getAccessToken(snsType).getAccessToken());
			// count and cursor are put as Integer objects, and QueryBuilder turns them into query
			// text.
			params.put("count", count);
			params.put("cursor", cursor);
			if (userId != null)
			{
				params.put("uid", userId);
			}
			if (screenName != null)
			{
				params.put("screen_name", screenName);
			}
			HttpRequest info = new HttpRequest(ApiUrls.FRIENDSHIPS_FRIENDS + "?" + QueryBuilder.build(params));
			info.configure(10301, new SnsResponseParse(), listener);
			sendRequest(info);
		}
	}

	public final void netGetFriendsIds(String snsType, final int count, final int cursor, final Yodo1RequestListener listener)
	{
		netGetFriendsIds(snsType, null, null, count, cursor, listener);
	}
	public final void netGetFriendsIds(String snsType, String userId, String screenName, final int count, final int cursor, final Yodo1RequestListener listener)
	{
		if(checkSnsAuthorized(10302, snsType, listener))
		{
			if(userId == null && screenName == null)
			{
				AccessToken accessToken = getAccessToken(snsType);
				userId = accessToken.getUid();
			}
			HashMap<String, Object> params = buildParams(snsType);
			params.put("count", count);
			params.put("cursor", cursor);
			if (userId != null)
			{
				params.put("uid", userId);
			}
			if (screenName != null)
			{
				params.put("screen_name", screenName);
			}
			HttpRequest info = new HttpRequest(ApiUrls.FRIENDSHIPS_FRIENDS_IDS + "?" + QueryBuilder.build(params));
			info.configure(10302, new SnsResponseParse(), listener);
			sendRequest(info);
		}
	}

	public final void netGetFollowers(String snsType, final int count, final int cursor, final Yodo1RequestListener listener)
	{
		netGetFollowers(snsType, null, null, count, cursor, listener);
	}
	public final void netGetFollowers(String snsType, String userId, String screenName, final int count, final int cursor, final Yodo1RequestListener listener)
	{
		if(checkSnsAuthorized(10303, snsType, listener))
		{
			if(userId == null && screenName == null)
			{
				AccessToken accessToken = getAccessToken(snsType);
				userId = accessToken.getUid();
			}
			HashMap<String, Object> params = buildParams(snsType);
			params.put("count", count);
			params.put("cursor", cursor);
			if (userId != null)
			{
				params.put("uid", userId);
			}
			if (screenName != null)
			{
				params.put("screen_name", screenName);
			}
			HttpRequest info = new HttpRequest(ApiUrls.FRIENDSHIPS_FOLLOWERS + "?" + QueryBuilder.build(params));
			info.configure(10303, new SnsResponseParse(), listener);
			sendRequest(info);
		}
	}

	public final void netGetFollowersIds(String snsType, final int count, final int cursor, final Yodo1RequestListener listener)
	{
		netGetFollowersIds(snsType, null, null, count, cursor, listener);
	}
	public final void netGetFollowersIds(String snsType, String userId, String screenName, final int count, final int cursor, final Yodo1RequestListener listener)
	{
		if(checkSnsAuthorized(10304, snsType, listener))
		{
			if(userId == null && screenName == null)
			{
				AccessToken accessToken = getAccessToken(snsType);
				userId = accessToken.getUid();
			}
			HashMap<String, Object> params = buildParams(snsType);
			params.put("count", count);
			params.put("cursor", cursor);
			if (userId != null)
			{
				params.put("uid", userId);
			}
			if (screenName != null)
			{
				params.put("screen_name", screenName);
			}
			HttpRequest info = new HttpRequest(ApiUrls.FRIENDSHIPS_FOLLOWERS_IDS + "?" + QueryBuilder.build(params));
			info.configure(10304, new SnsResponseParse(), listener);
			sendRequest(info);
		}
	}

	public final void netGetMutualFriends(String snsType, final int count, final int cursor, final Yodo1RequestListener listener)
	{
		netGetMutualFriends(snsType, null, null, count, cursor, listener);
	}
	public final void netGetMutualFriends(String snsType, String userId, String screenName, final int count, final int cursor, final Yodo1RequestListener listener)
	{
		if(checkSnsAuthorized(10305, snsType, listener))
		{
			if(userId == null && screenName == null)
			{
				AccessToken accessToken = getAccessToken(snsType);
				userId = accessToken.getUid();
			}
			HashMap<String, Object> params = buildParams(snsType);
			params.put("count", count);
			params.put("cursor", cursor);
			if (userId != null)
			{
				params.put("uid", userId);
			}
			if (screenName != null)
			{
				params.put("screen_name", screenName);
			}
			HttpRequest info = new HttpRequest(ApiUrls.FRIENDSHIPS_MUTUAL_FRIENDS + "?" + QueryBuilder.build(params));
			info.configure(10305, new SnsResponseParse(), listener);
			sendRequest(info);
		}
	}

	public final void netGetMutualFriendsIds(String snsType, final int count, final int cursor, final Yodo1RequestListener listener)
	{
		netGetMutualFriendsIds(snsType, null, null, count, cursor, listener);
	}
	public final void netGetMutualFriendsIds(String snsType, String userId, String screenName, final int count, final int cursor, final Yodo1RequestListener listener)
	{
		if(checkSnsAuthorized(10306, snsType, listener))
		{
			if(userId == null && screenName == null)
			{
				AccessToken accessToken = getAccessToken(snsType);
				userId = accessToken.getUid();
			}
			HashMap<String, Object> params = buildParams(snsType);
			params.put("count", count);
			params.put("cursor", cursor);
			if (userId != null)
			{
				params.put("uid", userId);
			}
			if (screenName != null)
			{
				params.put("screen_name", screenName);
			}
			HttpRequest info = new HttpRequest(ApiUrls.FRIENDSHIPS_MUTUAL_FRIENDS_IDS + "?" + QueryBuilder.build(params));
			info.configure(10306, new SnsResponseParse(), listener);
			sendRequest(info);
		}
	}
	
	/**
	 * Always asks for the authorized user, since both user id and screen name are passed as null.
	 */
	public final void netGetMutualFriendsByApp(String snsType, final Yodo1RequestListener listener)
	{
		requestMutualFriendsByApp(snsType, null, null, listener);
	}
	private void requestMutualFriendsByApp(String snsType, String userId, String screenName, final Yodo1RequestListener listener)
	{
		if(checkSnsAuthorized(10307, snsType, listener))
		{
			if(userId == null && screenName == null)
			{
				AccessToken accessToken = getAccessToken(snsType);
				userId = accessToken.getUid();
			}
			HashMap<String, Object> params = buildParams(snsType);
			if (userId != null)
			{
				params.put("uid", userId);
			}
			if (screenName != null)
			{
				params.put("screen_name", screenName);
			}
			// Takes the app key from the manager at call time, not from the appKey field cached at
			// construction.
			params.put("app_key", YoSDKManage.getInstance().getAppKey());
			HttpRequest info = new HttpRequest(ApiUrls.FRIENDSHIPS_MUTUAL_FRIENDS_BY_APPLICATION + "?" + QueryBuilder.build(params));
			info.configure(10307, new SnsResponseParse(), listener);
			sendRequest(info);
		}
	}

	/**
	 * When both targets are null the user's own uid becomes the target.
	 */
	public final void netCreateFriendships(String snsType, String targetUserId, String targetScreenName, final Yodo1RequestListener listener)
	{
		if(checkSnsAuthorized(10308, snsType, listener))
		{
			if(targetUserId == null && targetScreenName == null)
			{
				AccessToken accessToken = getAccessToken(snsType);
				targetUserId = accessToken.getUid();
			}
			HashMap<String, Object> params = buildParams(snsType);
			if (targetUserId != null)
			{
				params.put("uid", targetUserId);
			}
			if (targetScreenName != null)
			{
				params.put("screen_name", targetScreenName);
			}
			HttpRequest info = new HttpRequest(ApiUrls.FRIENDSHIPS_CREATE, QueryBuilder.build(params));
			info.configure(10308, new SnsResponseParse(), listener);
			sendRequest(info);
		}
	}
	
	/**
	 * Uses request type 29 and sends only what buildParams supplies for the network.
	 */
	public final void netFollowYodo1Accounts(String snsType, final Yodo1RequestListener listener)
	{
		if(checkSnsAuthorized(29, snsType, listener))
		{
			HashMap<String, Object> params = buildParams(snsType);
			HttpRequest info = new HttpRequest(ApiUrls.FRIENDSHIPS_DRATENO_CREATE, QueryBuilder.build(params));
			info.configure(29, new SnsResponseParse(), listener);
			sendRequest(info);
		}
	}

	public final void netShowFriendships(String snsType, String tagetId, String tagetScreenName, final Yodo1RequestListener listener)
	{
		if(checkSnsAuthorized(10309, snsType, listener))
		{
			// sourceId starts null, so the branch below always runs and the source is the
			// authorized user's uid; only the target comes from the caller.
			String sourceId = null;
			if(sourceId == null)
			{
				AccessToken accessToken = getAccessToken(snsType);
				sourceId = accessToken.getUid();
			}
			HashMap<String, Object> params = buildParams(snsType);
			if (sourceId != null)
			{
				params.put("source_id", sourceId);
			}
			if (tagetId != null)
			{
				params.put("target_id", tagetId);
			}
			if (tagetScreenName != null)
			{
				params.put("target_screen_name", tagetScreenName);
			}
			HttpRequest info = new HttpRequest(ApiUrls.FRIENDSHIPS_SHOW + "?" + QueryBuilder.build(params));
			info.configure(10309, new SnsResponseParse(), listener);
			sendRequest(info);
		}
	}
	
	public final void netGetUserStatuses(String snsType, final int count, final int cursor, final Yodo1RequestListener listener)
	{
		netGetUserStatuses(snsType, null, null, count, cursor, listener);
	}
	public final void netGetUserStatuses(String snsType, String userId, String screenName, final int count, final int cursor, final Yodo1RequestListener listener)
	{
		if(checkSnsAuthorized(10401, snsType, listener))
		{
			if(userId == null && screenName == null)
			{
				AccessToken accessToken = getAccessToken(snsType);
				userId = accessToken.getUid();
			}
			HashMap<String, Object> params = buildParams(snsType);
			if (userId != null)
			{
				params.put("uid", userId);
			}
			if (screenName != null)
			{
				params.put("screen_name", screenName);
			}
			params.put("count", count);
			params.put("cursor", cursor);
			HttpRequest info = new HttpRequest(ApiUrls.STATUSES_USER_TIMELINE + "?" + QueryBuilder.build(params));
			info.configure(10401, new SnsResponseParse(), listener);
			sendRequest(info);
		}
	}

	/**
	 * Stores the whole response, with an expiration added, as a Codec-encoded UTF-8 string under
	 * the same key that loadCachedSnsInfos reads.
	 */
	private void persistSnsInfos(final JSONObject json)
	{
		try
		{
			JSONArray array = json.getJSONArray("sns");
			getInstance().setSnsInfos(array);
			String key = Codec.encode(("snsinfo_" + getInstance().appKey).getBytes());
			Logger.info("Yodo1SNSHelper", "save.key=" + key);
			// 1000 * 3600 * 2 = 7,200,000 ms, two hours, which fits in an int before being added
			// to the long time. The response object itself is changed, so the listener notified
			// afterwards also sees this field.
			json.put("expiration", System.currentTimeMillis() + 1000 * 3600 * 2); // 缓存2小时
			try
			{
				String encodedData = Codec.encode(json.toString().getBytes("utf-8"));
				SharedPrefs.putString(YoSDKManage.getInstance().getContext(), "yodo1share", key, encodedData);
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		catch (JSONException ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Scans imageSizeLimits pairs in order. Longest edge 1500 gives 70, 1100 gives 90 (fails 1400
	 * and 1200, reaches 1000), 900 gives 100, and 640 matches no threshold and falls through to
	 * 100.
	 */
	private int calcJpegQuality(Bitmap img)
	{
		int q;
		int s = Math.max(img.getWidth(), img.getHeight());
		for(int i=0; i<imageSizeLimits.length; i+=2)
		{
			if(s >= imageSizeLimits[i])
			{
				q = imageSizeLimits[i+1];
				return q;
			}
		}
		return 100;
	}
	
	/**
	 * Returns true for any URL with the custom scheme prefix, whether or not authorization
	 * succeeded; the listener then receives 0 on success and 2 otherwise. Other URLs return false
	 * and the listener is not called.
	 */
	public static final boolean parseAuthResultFromUrl(String url, Yodo1SnsAuthListener listener)
	{
		boolean yodo1Url = false;
		if(url.startsWith("drateno://"))
		{
			boolean authorized = handleAuthUri(Uri.parse(url));
			if(listener != null)
			{
				listener.onYodo1SnsAuthResult(authorized ? 0 : 2);
			}
			yodo1Url = true;
		}
		return yodo1Url;
	}
	/**
	 * Success requires the "success" parameter to parse as true (case-insensitive); a URI carrying
	 * only access_token returns false and stores nothing.
	 */
	private static boolean handleAuthUri(final Uri uri)
	{
		boolean yodo1Uri = false;
		String tokenStr = uri.getQueryParameter("access_token");
		String success = uri.getQueryParameter("success");
		if(tokenStr != null || success != null)
		{
			yodo1Uri = Boolean.parseBoolean(success);
			if(yodo1Uri)
			{
        		// The token, including its network id, is read from the URI's parameters, then
        		// kept in memory and saved to the database.
        		AccessToken token = AccessToken.fromUri(uri);
				String snsType = token.getSnsId();
				Logger.info("Yodo1SNSHelper", "aquired token: sns_id->" + snsType);
				getInstance().setAccessToken(YoSDKManage.getInstance().getContext(), snsType, token, true);
			}
		}
		return yodo1Uri;
	}


	/**
	 * Only clears the singleton reference; stored tokens stay in the database and the cached list
	 * stays in preferences.
	 */
	@Override
	public void destroy()
	{
		instance = null;
	}
	
	/**
	 * Table with sns_id, uid and access_token columns and no key constraint; one row per network
	 * is kept only by saveToken's query-then-insert-or-update.
	 */
	static class DbHelper extends SQLiteOpenHelper
	{
		public DbHelper(Context context, String name, CursorFactory factory, int version)
		{
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			String sqlString = "CREATE TABLE IF NOT EXISTS tokens (sns_id TEXT, uid TEXT, access_token TEXT);";
			db.execSQL(sqlString);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, final int oldVersion, final int newVersion)
		{
			String sqlString;
			Logger.info("DBHelper", "onUpgrade:oldVersion->" + oldVersion + "newVersion->" + newVersion);
			// Only version 1 has a case, and it merely creates the table if it is missing; any
			// other target version does nothing.
			switch(newVersion)
			{
			case 1:
				{
					sqlString = "CREATE TABLE IF NOT EXISTS tokens (sns_id TEXT, uid TEXT, access_token TEXT);";
					db.execSQL(sqlString);
				}
				break;
			}
		}
	}
}
