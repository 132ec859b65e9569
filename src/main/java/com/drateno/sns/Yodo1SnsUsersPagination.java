/*
 * Holds one page of a friendship list response, either full users or bare ids, with cursors for
 * fetching further pages and the raw JSON kept for toString.
 */
package com.drateno.sns;

import com.drateno.sdk.YoSDKBase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Yodo1SnsUsersPagination implements YoSDKBase {
  public String snsType;
  public int totalNumber;
  public int previousCursor;
  /**
   * The value is -1 only until parse runs, which overwrites it, with 0 when next_cursor is absent.
   */
  public int nextCursor = -1;

  public ArrayList<Yodo1SnsUser> users;
  public ArrayList<String> ids;

  private String json;

  void parse(JSONObject obj) {
    json = obj.toString();
    snsType = obj.optString("sns_id");
    totalNumber = obj.optInt("total_number");
    previousCursor = obj.optInt("previous_cursor");
    nextCursor = obj.optInt("next_cursor");

    JSONArray usersArray = obj.optJSONArray("users");
    JSONArray idsArray = obj.optJSONArray("ids");

    // users and ids stay null when their array is absent, while an empty array gives an empty
    // list.
    if (usersArray != null) {
      users = new ArrayList<Yodo1SnsUser>();
      for (int i = 0, l = usersArray.length(); i < l; i++) {
        Yodo1SnsUser user = new Yodo1SnsUser();
        user.parse(usersArray.optJSONObject(i));
        // Each user takes the page's sns_id, replacing its own entry's value.
        user.snsType = snsType;
        users.add(user);
      }
    }

    if (idsArray != null) {
      ids = new ArrayList<String>();
      for (int i = 0, l = idsArray.length(); i < l; i++) {
        String id = idsArray.optString(i);
        ids.add(id);
      }
    }
  }

  public static final Yodo1SnsUsersPagination createFromJSON(JSONObject obj) {
    Yodo1SnsUsersPagination fragment = new Yodo1SnsUsersPagination();
    fragment.parse(obj);
    return fragment;
  }

  @Override
  public String toString() {
    return json;
  }

  public boolean hasMoreItems() {
    // More pages exist only for a cursor strictly inside the total: 20 of 50 gives true, while 0
    // or 50 gives false.
    return nextCursor > 0 && nextCursor < totalNumber;
  }
}
