package com.drateno.sns;

import com.drateno.sdk.YoSDKBase;

/**
 * Result of an SNS authorization: 0 authorized, 1 cancelled, 2 failed.
 */
public interface Yodo1SnsAuthListener extends YoSDKBase {

	void onYodo1SnsAuthResult(int result);
}
