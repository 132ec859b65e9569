/*
 * Callback for the more-games flow, receiving one of the result codes below from the UI and
 * activity.
 */
package com.drateno.game.ui;

import com.drateno.sdk.YoSDKBase;

public interface Yodo1MoreGamesListener extends YoSDKBase {
    public final int RESULT_OK = 0;
    public final int RESULT_HAS_NO_DATA = 1;
    public final int RESULT_NETWORK_UNAVALABLE = 3;
    public final int RESULT_ERROR = 4;

    public void onMoreGamesResult(int result);
}
