package com.drateno.sns;

import android.app.Activity;

import com.drateno.sdk.YoSDKBase;

/**
 * Shows the SNS's authorization page at authUrl and reports to the listener; the SDK's own is a
 * web page screen.
 */
public interface Yodo1SnsAuthProcessListener extends YoSDKBase {

	void processYodo1SnsAuth(Activity activity, String snsType, String snsName, String authUrl,
			Yodo1SnsAuthListener listener);
}
