package com.drateno.sdk.game.smspay;

import android.app.Activity;
import android.content.Context;

import com.drateno.sdk.game.Drateno4GameSmsPayListener;

/**
 * A channel's SMS pay: buys a product and tells whether a one-time product is paid.
 */
public interface YgISmsPayAdapter {
	void pay(Activity activity, String productId, Drateno4GameSmsPayListener listener);

	boolean isPaid(Context context, String productId);

	void setPaid(Context context, String productId);
}
