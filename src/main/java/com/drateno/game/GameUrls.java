/*
 * Builds the game API endpoint URLs by appending fixed paths to the SDK's API server base URL when
 * the class initializes. No separator is added between the base and each path.
 */
package com.drateno.game;

import com.drateno.sdk.Build;

class GameUrls {

	public static final String serverUrl = Build.API_SERVER_URL;

	final static String likeUrl = serverUrl + "like/like.json";
	final static String likeCountsUrl = serverUrl + "like/counts.json";
	final static String createFriendshipUrl = serverUrl
			+ "friendships/create.json";
	final static String moreGamesUrl = serverUrl + "games/moregames.json";
	final static String checkUpdatesUrl = serverUrl
			+ "games/check_updates.json";
}
