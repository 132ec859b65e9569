package com.drateno.game;

import org.json.JSONObject;

/**
 * One game of the more-games list, from an element of the server's "games" array.
 */
public class GameInfo {

	public String title;
	public String imageUrl;
	public String link;

	/**
	 * Tag that names the game's icon while it loads.
	 */
	public String getIconPath() {
		return imageUrl;
	}

	void parse(JSONObject game) {
		title = game.optString("title");
		imageUrl = game.optString("image_url");
		link = game.optString("link");
	}

	public static GameInfo fromJson(JSONObject game) {
		GameInfo info = new GameInfo();
		info.parse(game);
		return info;
	}
}
