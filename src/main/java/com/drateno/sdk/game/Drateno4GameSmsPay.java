package com.drateno.sdk.game;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.drateno.sdk.game.channel.YgChannelAdapterFactory;
import com.drateno.sdk.game.smspay.YgSmsPayAdapterBase;

/**
 * The game's purchases, through the pay channel's SMS pay adapter. Products are the entries of
 * the pay config; a one-time product counts as paid only once the channel's billing says so.
 */
public class Drateno4GameSmsPay {
	private static Drateno4GameSmsPay instance;

	public static synchronized Drateno4GameSmsPay getInstance() {
		if (instance == null) {
			instance = new Drateno4GameSmsPay();
		}
		return instance;
	}

	/**
	 * False without a pay channel.
	 */
	public boolean isPaid(Context context, String productId) {
		YgSmsPayAdapterBase adapter = YgChannelAdapterFactory.getInstance().createSmsPayAdapter(context);
		return adapter != null && adapter.isPaid(context, productId);
	}

	/**
	 * Buys a product; call it on the UI thread. The listener hears the end once: onFailed without
	 * a pay channel, for a product not in the config, or when SMS can't be sent (after a toast
	 * that says so); onSuccess at once for a one-time product already paid; otherwise the
	 * channel's confirm tip (onCanceled when declined) and then the channel's billing decide.
	 */
	public void pay(final Activity activity, final String productId, final Drateno4GameSmsPayListener listener) {
		final YgSmsPayAdapterBase adapter = YgChannelAdapterFactory.getInstance().createSmsPayAdapter(activity);
		if (adapter == null || !adapter.onPrePay(productId)) {
			listener.onFailed();
			return;
		}
		if (adapter.isPaid(activity, productId)) {
			listener.onSuccess();
			return;
		}
		if (!YgSmsPayAdapterBase.checkSmsAvailable(activity)) {
			Toast.makeText(activity, YgSmsPayAdapterBase.getSmsUnavailableMessage(), Toast.LENGTH_SHORT).show();
			listener.onFailed();
			return;
		}
		adapter.showConfirmTip(activity, productId, new YgSmsPayAdapterBase.YgIConfirmPayListener() {
			@Override
			public void onResult(boolean isContinue) {
				if (isContinue) {
					adapter.pay(activity, productId, listener);
					adapter.onPayFinish(productId);
				} else {
					listener.onCanceled();
				}
			}
		});
	}
}
