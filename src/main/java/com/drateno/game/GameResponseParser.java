/*
 * Turns a raw JSON SDK response into a typed result chosen by its request type: a list of GameItem
 * for 20101 and a GameVersionInfo for 20201.
 */
package com.drateno.game;

import com.drateno.sdk.ResponseParser;
import com.drateno.sdk.SDKKeys;
import com.drateno.sdk.Yodo1SDKResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameResponseParser implements SDKKeys, ResponseParser {

	@Override
	public Object parseResponse(Yodo1SDKResponse responseObject) {
		int requestType = responseObject.getRequestType();
		JSONObject response = responseObject.getResponse();

		Object resultObj = null;
		try {
			// Other request types, such as 20301 and 20302, leave the result null. Any exception
			// is printed and the result so far is returned, which for 20101 is null.
			switch (requestType) {
			case 20101: {
				JSONArray jsonArray = response.getJSONArray("games");
				int len = jsonArray.length();
				if (len > 0) {
					ArrayList<GameItem> games = new ArrayList<GameItem>();
					for (int i = 0; i < len; i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						GameItem item = GameItem.fromJSON(json);
						games.add(item);
					}
					resultObj = games;
				} else {
					// An empty games array yields null rather than an empty list.
					return null;
				}
				break;
			}
			case 20201: {
				resultObj = GameVersionInfo.createFromJSON(response);
				break;
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultObj;
	}
}
