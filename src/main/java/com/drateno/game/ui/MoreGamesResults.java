/*
 * Maps a more-games response to a Yodo1MoreGamesListener code: success with a null or empty game
 * list gives RESULT_HAS_NO_DATA, success with games gives RESULT_OK, failure with error code 10101
 * gives RESULT_NETWORK_UNAVALABLE, and any other failure gives RESULT_ERROR.
 */
package com.drateno.game.ui;

import com.drateno.game.GameInfo;
import com.drateno.sdk.Yodo1SDKResponse;

import java.util.ArrayList;

public class MoreGamesResults {

    public static int toResultCode(Yodo1SDKResponse response) {
        int i;
        if (response.isSuccess()) {
            ArrayList<GameInfo> itemlist = (ArrayList<GameInfo>) response.getParseObj();
            if (itemlist == null || itemlist.size() == 0) {
                i = Yodo1MoreGamesListener.RESULT_HAS_NO_DATA;
            } else {
                i = Yodo1MoreGamesListener.RESULT_OK;
            }
        } else {
            int errCode = response.getErrorCode();
            if (errCode == 10101) {
                i = Yodo1MoreGamesListener.RESULT_NETWORK_UNAVALABLE;
            } else {
                i = Yodo1MoreGamesListener.RESULT_ERROR;
            }
        }
        return i;
    }

}
