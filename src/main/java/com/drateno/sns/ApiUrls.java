/*
 * Defines the server endpoint URLs used by the SNS code as string constants. Each one is built
 * once, at class load, by appending a relative path to the base server address from the build
 * configuration. The paths cover SNS accounts and authorization, status posting and formatting,
 * user lookup, friendship lists and actions, likes, game and config update checks, and trends.
 */
package com.drateno.sns;

import com.drateno.sdk.Build;

public class ApiUrls {
  /**
   * Every constant below appends a path with no leading slash, so a joined URL is well formed only
   * if this base ends with a slash.
   */
  public static final String BASE_URL = Build.API_SERVER_URL;

  /**
   * These values are fixed when the class initializes, so a base value changed afterwards is not
   * reflected here.
   */
  public static final String SNS_LIST = BASE_URL + "sns/list.json";
  public static final String SNS_AUTHORIZE = BASE_URL + "sns/authorize.json";



  public static final String STATUSES_UPDATE = BASE_URL + "statuses/update.json";
  public static final String STATUSES_PIC_UPDATE = BASE_URL + "statuses/pic_update.json";
  public static final String STATUSES_VIDEO_UPLOAD = BASE_URL + "statuses/video_upload.json";


  public static final String STATUSES_PACK = BASE_URL + "statuses/pack.json";
  public static final String STATUSES_FORMAT_SNS_RESPONSE = BASE_URL + "statuses/format_sns_response.json";


  public static final String USERS_SHOW = BASE_URL + "users/show.json";

  public static final String FRIENDSHIPS_FRIENDS              = BASE_URL + "friendships/friends.json";
  /**
   * Friendship endpoints come in pairs under one prefix: a list form such as
   * friendships/friends.json and an ids form such as friendships/friends/ids.json.
   */
  public static final String FRIENDSHIPS_FRIENDS_IDS          = BASE_URL + "friendships/friends/ids.json";
  public static final String FRIENDSHIPS_FOLLOWERS            = BASE_URL + "friendships/followers.json";
  public static final String FRIENDSHIPS_FOLLOWERS_IDS        = BASE_URL + "friendships/followers/ids.json";
  public static final String FRIENDSHIPS_MUTUAL_FRIENDS       = BASE_URL + "friendships/mutual_friends.json";
  public static final String FRIENDSHIPS_MUTUAL_FRIENDS_IDS   = BASE_URL + "friendships/mutual_friends/ids.json";
  public static final String FRIENDSHIPS_MUTUAL_FRIENDS_BY_APPLICATION = BASE_URL + "friendships/mutual_friends/by_application.json";

  public static final String LIKE_LIKE = BASE_URL + "like/like.json";
  public static final String LIKE_COUNTS = BASE_URL + "like/counts.json";
  public static final String FRIENDSHIPS_CREATE = BASE_URL + "friendships/create.json";
  public static final String SNS_OFFICIAL_ACCOUNTS = BASE_URL + "sns/official_accounts.json";
  public static final String FRIENDSHIPS_SHOW                 = BASE_URL + "friendships/show.json";
  public static final String SNS_DRATENO_ACCOUNTS                 = BASE_URL + "sns/drateno_accounts.json";
  public static final String GAMES_MOREGAMES                  = BASE_URL + "games/moregames.json";
  public static final String GAMES_CHECK_UPDATES              = BASE_URL + "games/check_updates.json";
  public static final String CONFIG_CHECK_UPDATES             = BASE_URL + "config/check_updates.json";
  public static final String SNS_KEYS_MAP                     = BASE_URL + "sns/keys_map.json";
  public static final String TRENDS_STATUSES                  = BASE_URL + "trends/statuses.json";
  public static final String STATUSES_USER_TIMELINE           = BASE_URL + "statuses/user_timeline.json";
  public static final String FRIENDSHIPS_DRATENO_CREATE         = BASE_URL + "friendships/drateno/create.json";

}
