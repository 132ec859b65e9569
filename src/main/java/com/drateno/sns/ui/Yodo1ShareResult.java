package com.drateno.sns.ui;

/**
 * Turns request codes into Yodo1ShareListener results.
 */
class Yodo1ShareResult {

	/**
	 * A failed request: no network, or an error.
	 */
	static int fromErrorCode(int errorCode) {
		return errorCode == 10101 ? Yodo1ShareListener.YODO1SHARE_RESULT_NETWORK_UNAVAILABLE
				: Yodo1ShareListener.YODO1SHARE_RESULT_ERROR;
	}

	/**
	 * How the share screen closed: 0 after a post, 10103 when the user left it without one.
	 */
	static int toShareResult(int code) {
		if (code == 0) {
			return Yodo1ShareListener.YODO1SHARE_RESULT_SUCCESS;
		}
		return code == 10103 ? Yodo1ShareListener.YODO1SHARE_RESULT_CANCELED : fromErrorCode(code);
	}
}
