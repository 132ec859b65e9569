/*
 * Callback for share outcomes, reporting success, canceled, network unavailable or error codes.
 */
package com.drateno.sns.ui;

import com.drateno.sdk.YoSDKBase;

public interface Yodo1ShareListener extends YoSDKBase{
	
	int YODO1SHARE_RESULT_SUCCESS = 0;
	
	int YODO1SHARE_RESULT_CANCELED = 1;
	
	int YODO1SHARE_RESULT_NETWORK_UNAVAILABLE = 2;
	
	int YODO1SHARE_RESULT_ERROR = 3;

	void onYodo1ShareResult(int result);
}
