package com.drateno.localization;

/**
 * The scenes that show the player's money, told when a purchase changed it.
 */
public class Yodo1MoneyManage extends Yodo1ListenerManage<Yodo1MoneyManage.Yodo1MoneyChangeListener> {

	public interface Yodo1MoneyChangeListener {
		void onMoneyChanged();
	}

	public void notifyMoneyChanged() {
		for (Yodo1MoneyChangeListener listener : listeners()) {
			listener.onMoneyChanged();
		}
	}
}
