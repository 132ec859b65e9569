package com.drateno.game;

import com.drateno.util.Logger;

import org.json.JSONObject;

public class GameVersionInfo {
	/**
	 * version name of latest apk
	 */
	public String versionName;
	/**
	 * version-code of latest apk
	 */
	public int versionCode;
	
	/**
	 * minimum version name need to update
	 */
	public String minVersionName;
	/**
	 * minimum version code need to update
	 */
	public int minVersionCode;

	/**
	 * description of the update
	 */
	public String description;
	
	/**
	 * download URL
	 */
	public String downloadUrl;
	
	/**
	 * All six keys are required. The first missing or mistyped key throws and is logged. Fields
	 * set before it keep their values; that field and later ones stay null or 0.
	 */
	public void parse(JSONObject json) {
		try {
			versionName = json.getString("current_version_name");
			versionCode = json.getInt("current_version_code");
			minVersionName = json.getString("min_version_name");
			minVersionCode =json.getInt("min_version_code");
			description = json.getString("description");
			downloadUrl = json.getString("download_url");
		} catch (Exception e) {
			Logger.error("GameVersionInfo", "", e);
		}
	}

	/**
	 * Never returns null. A null or broken JSON gives an object with default or partly filled
	 * fields.
	 */
	public static final GameVersionInfo createFromJSON(JSONObject json) {
		GameVersionInfo versionInfo = new GameVersionInfo();
		versionInfo.parse(json);
		return versionInfo;
	}
}
