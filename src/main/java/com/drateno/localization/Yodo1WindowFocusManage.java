package com.drateno.localization;

/**
 * The scenes that follow the game window's focus.
 */
public class Yodo1WindowFocusManage extends Yodo1ListenerManage<Yodo1WindowFocusListener> {

	public void notifyWindowFocusChanged(boolean hasFocus) {
		for (Yodo1WindowFocusListener listener : listeners()) {
			listener.onWindowFocusChanged(hasFocus);
		}
	}
}
