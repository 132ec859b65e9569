/*
 * Receives the game window's focus through Yodo1WindowFocusManage, kept per scene.
 */
package com.drateno.localization;

public interface Yodo1WindowFocusListener {
	void onWindowFocusChanged(boolean hasFocus);
}
