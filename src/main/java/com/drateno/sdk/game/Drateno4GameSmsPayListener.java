package com.drateno.sdk.game;

/**
 * The end of one purchase; exactly one of these is called.
 */
public interface Drateno4GameSmsPayListener {
	void onSuccess();

	void onFailed();

	void onCanceled();
}
