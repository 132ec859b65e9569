package com.drateno.game;

import org.json.JSONObject;

/**
 * The game list's element as the response parser builds it; the same as GameInfo.
 */
class GameItem extends GameInfo {

	static GameItem fromJSON(JSONObject game) {
		GameItem item = new GameItem();
		item.parse(game);
		return item;
	}
}
