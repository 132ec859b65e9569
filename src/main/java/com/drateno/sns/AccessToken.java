/*
 * Holds one SNS account's token, built either from a database row by fromCursor or from a redirect
 * URI by fromUri, and written back by toContentValues under the same three column names. The
 * constructor is private, so those two factories are the only way to make one, and no setter
 * changes a token afterwards. getSnsType and getToken just return getSnsId and getAccessToken.
 */
package com.drateno.sns;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * One SNS account's token: the SNS, the account's uid and the token. Rows of the "tokens" table
 * hold the same three columns.
 */
public class AccessToken {

	private String snsId;
	private String uid;
	private String accessToken;

	private AccessToken(String snsId, String uid, String accessToken) {
		this.snsId = snsId;
		this.uid = uid;
		this.accessToken = accessToken;
	}

	public String getSnsId() {
		return snsId;
	}

	public String getSnsType() {
		return getSnsId();
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getToken() {
		return getAccessToken();
	}

	public String getUid() {
		return uid;
	}

	/**
	 * The keys match the columns fromCursor reads, so a row stored from these values reads back
	 * with the same three values.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("sns_id", snsId);
		values.put("uid", uid);
		values.put("access_token", accessToken);
		return values;
	}

	public static AccessToken fromCursor(Cursor cursor) {
		return new AccessToken(cursor.getString(cursor.getColumnIndex("sns_id")),
				cursor.getString(cursor.getColumnIndex("uid")),
				cursor.getString(cursor.getColumnIndex("access_token")));
	}

	/**
	 * From the authorization's redirect, drateno://…?sns_id=…&uid=…&access_token=…
	 */
	public static AccessToken fromUri(Uri uri) {
		// A parameter missing from the URI leaves that field null.
		return new AccessToken(uri.getQueryParameter("sns_id"), uri.getQueryParameter("uid"),
				uri.getQueryParameter("access_token"));
	}
}
