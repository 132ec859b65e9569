package com.drateno.localization;

/**
 * The scenes that show locked map locations, told when the map unlock was bought.
 */
public class Yodo1UnlockMapManage extends Yodo1ListenerManage<Yodo1UnlockMapManage.Yodo1UnlockMapListener> {

	public interface Yodo1UnlockMapListener {
		void onMapUnlockChanged();
	}

	public void notifyMapUnlockChanged() {
		for (Yodo1UnlockMapListener listener : listeners()) {
			listener.onMapUnlockChanged();
		}
	}
}
