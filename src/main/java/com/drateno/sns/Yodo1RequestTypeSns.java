/*
 * Integer codes naming each SNS request, grouped by range: small codes for authorization, the SNS
 * list and following accounts, then 101xx for posting a status, 102xx for a user's profile, 103xx
 * for friend and follower lists and friendships, and 104xx for a user's timeline.
 */
package com.drateno.sns;

import com.drateno.sdk.YoSDKFinalBase;

/**
 * SNS request types
 */
public interface Yodo1RequestTypeSns extends YoSDKFinalBase {

	public static final int DRATENO_REQUEST_SNS_AUTHORIZE = 1;
	public static final int DRATENO_REQUEST_SNS_LIST = 15;
	public static final int DRATENO_REQUEST_FOLLOW_DRATENO_ACCOUNTS = 29;
	/**
	 * The posting codes step by one: plain text, with a picture, then with a video.
	 */
	public static final int DRATENO_REQUEST_UPDATE_STATUS = 10101;
	public static final int DRATENO_REQUEST_UPDATE_STATUS_WITH_PIC = 10102;
	public static final int DRATENO_REQUEST_UPDATE_STATUS_WITH_VIDEO = 10103;
	public static final int DRATENO_REQUEST_USER_SHOW = 10201;
	public static final int DRATENO_REQUEST_FRIENDS = 10301;
	public static final int DRATENO_REQUEST_FRIENDS_IDS = 10302;
	public static final int DRATENO_REQUEST_FOLLOWERS = 10303;
	public static final int DRATENO_REQUEST_FOLLOWERS_IDS = 10304;
	public static final int DRATENO_REQUEST_MUTUAL_FRIENDS = 10305;
	public static final int DRATENO_REQUEST_MUTUAL_FRIENDS_IDS = 10306;
	public static final int DRATENO_REQUEST_MUTUAL_FRIENDS_BY_APPLICATION = 10307;
	public static final int DRATENO_REQUEST_CREATE_FRIENDSHIP = 10308;
	public static final int DRATENO_REQUEST_SHOW_FRIENDSHIP = 10309;
	public static final int DRATENO_REQUEST_USER_TIMELINE = 10401;
}
