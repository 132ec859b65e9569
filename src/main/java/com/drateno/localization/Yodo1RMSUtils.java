package com.drateno.localization;

import android.content.SharedPreferences;

import com.drateno.sdk.game.Drateno4GameBasic;
import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.weapons.Weapon;

/**
 * Keeps the stored bomb (weapon type 15, Globals.bombWeapon) and its count apart from the day's
 * save game.
 */
public class Yodo1RMSUtils {
	private static final String PREFS_NAME = "yodo1rms";
	private static final String BOMB_NUM_KEY = "bombNum";
	private static final int BOMB_WEAPON_TYPE = 15;

	/**
	 * Null when no bomb is stored.
	 */
	public static Weapon loadBombWeaponInfo() {
		SharedPreferences prefs = prefs();
		if (!prefs.contains(BOMB_NUM_KEY)) {
			return null;
		}
		Weapon bomb = new Weapon(BOMB_WEAPON_TYPE);
		bomb.num = prefs.getInt(BOMB_NUM_KEY, 0);
		return bomb;
	}

	/**
	 * Stores Globals.bombWeapon; a null one removes what is stored.
	 */
	public static void saveBombWeaponInfo() {
		SharedPreferences.Editor editor = prefs().edit();
		if (Globals.bombWeapon == null) {
			editor.remove(BOMB_NUM_KEY);
		} else {
			editor.putInt(BOMB_NUM_KEY, Globals.bombWeapon.num);
		}
		editor.commit();
	}

	private static SharedPreferences prefs() {
		return Drateno4GameBasic.getInstance().getContext().getSharedPreferences(PREFS_NAME, 0);
	}
}
