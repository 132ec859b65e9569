/*
 * Callback that receives one integer outcome from an app update check. The constants list the
 * outcome codes, and 0 and 1 match the activity's own result values.
 */
package com.drateno.game.ui;

import com.drateno.sdk.YoSDKBase;

public interface Yodo1AppUpdateListener extends YoSDKBase {

	public static final int RESULT_HAS_UPDATES = 0;
	public static final int RESULT_NO_UPDATES = 1;
	public static final int RESULT_NETWORK_UNAVALABLE = 2;
	public static final int RESULT_FORCEUPDATE = 3;
	public static final int RESULT_ERROR = 4;
	
	public void onAppUpdateResult(int result);
}
