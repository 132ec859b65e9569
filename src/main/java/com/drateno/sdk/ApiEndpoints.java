/*
 * Builds each SDK endpoint URL once, when the class loads, by appending a fixed relative path to
 * baseUrl. The endpoints cover app keys and authorization, social network listing and posting,
 * users, friendships, likes, games, and config update checks.
 */
package com.drateno.sdk;

/**
 * Drateno's API Endpoints list
 * 
 */
public class ApiEndpoints {
	
	/**
	 * Taken from Build; every field below is derived from this value.
	 */
	public final static String baseUrl = Build.API_SERVER_URL;

	/**
	 * The paths have no leading slash, so baseUrl must end in '/' to produce a URL of the form
	 * <base>/app/thirdparty_appkeys.json.
	 */
	public final static String thirdPartyAppKeysUrl = baseUrl + "app/thirdparty_appkeys.json";
	public final static String oauth2AuthorizeUrl = baseUrl + "oauth2/authorize.json";

	public final static String snsListUrl = baseUrl + "sns/list.json";
	public final static String snsAuthorizeUrl = baseUrl + "sns/authorize.json";
	public final static String statusesUpdateUrl = baseUrl + "statuses/update.json";
	public final static String statusesPicUpdateUrl = baseUrl + "statuses/pic_update.json";
	public final static String statusesVideoUploadUrl = baseUrl + "statuses/video_upload.json";
	public final static String statusesPackUrl = baseUrl + "statuses/pack.json";
	public final static String statusesFormatSnsResponseUrl = baseUrl + "statuses/format_sns_response.json";

	public final static String usersShowUrl = baseUrl + "users/show.json";

	public final static String friendshipsFriendsUrl = baseUrl + "friendships/friends.json";
	public final static String friendshipsFollowersUrl = baseUrl + "friendships/followers.json";

	public final static String likeLikeUrl = baseUrl + "like/like.json";
	public final static String likeCountsUrl = baseUrl + "like/counts.json";
	
	public final static String friendshipsCreateUrl = baseUrl + "friendships/create.json";
	public final static String snsOfficialAccountsUrl = baseUrl + "sns/official_accounts.json";
	public final static String friendshipsShowUrl = baseUrl + "friendships/show.json";
	
	public final static String snsYodo1AccountsUrl = baseUrl + "sns/drateno_accounts.json";
	public final static String gamesMoreGamesUrl = baseUrl + "games/moregames.json";
	public final static String gamesCheckUpdatesUrl = baseUrl + "games/check_updates.json";
	public final static String configCheckUpdatesUrl = baseUrl + "config/check_updates.json";
	public final static String snsKeysMapUrl = baseUrl + "sns/keys_map.json";
}
