/*
 * createFromJSON builds one page from the server's JSON object; the fields are public and read
 * directly by callers.
 */
package com.drateno.sns;

import com.drateno.sdk.YoSDKBase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of a user's statuses, newest first; each status as the server sends it.
 */
public class Yodo1SnsStatusesPagination implements YoSDKBase {
	public String snsType;
	public int totalNumber;
	public int previousCursor;
	/**
	 * createFromJSON overwrites this -1 with optInt, which gives 0 when "next_cursor" is absent.
	 */
	public int nextCursor = -1;

	public ArrayList<JSONObject> statuses;

	public static Yodo1SnsStatusesPagination createFromJSON(JSONObject obj) {
		Yodo1SnsStatusesPagination page = new Yodo1SnsStatusesPagination();
		page.snsType = obj.optString("sns_id");
		page.totalNumber = obj.optInt("total_number");
		page.previousCursor = obj.optInt("previous_cursor");
		page.nextCursor = obj.optInt("next_cursor");
		JSONArray array = obj.optJSONArray("statuses");
		// statuses stays null when the JSON has no "statuses" array, so callers must check for
		// null. An element that is not an object is added as null.
		if (array != null) {
			page.statuses = new ArrayList<JSONObject>();
			for (int i = 0; i < array.length(); i++) {
				page.statuses.add(array.optJSONObject(i));
			}
		}
		return page;
	}
}
