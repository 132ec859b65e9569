/*
 * A lazily created, synchronized singleton with one action: an about dialog built from the package
 * manager's data, shown on the UI thread.
 */
package com.drateno.localization;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import com.drateno.sdk.game.Drateno4GameBasic;

public class Yodo1Tools {
	private static Yodo1Tools instance;

	public static synchronized Yodo1Tools getInstance() {
		if (instance == null) {
			instance = new Yodo1Tools();
		}
		return instance;
	}

	/**
	 * Shows the game's name and version over the activity the SDK was started with; callable from
	 * any thread.
	 */
	public void showAbout() {
		// getContext returns the activity given to Drateno4GameBasic.init, so init must run before
		// this is called.
		final Activity activity = (Activity) Drateno4GameBasic.getInstance().getContext();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PackageManager packageManager = activity.getPackageManager();
				// An unknown package only logs the error, leaving the version empty, so the dialog
				// still shows with a blank message.
				String version = "";
				try {
					version = packageManager.getPackageInfo(activity.getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				new AlertDialog.Builder(activity).setTitle(activity.getApplicationInfo().loadLabel(packageManager))
						.setMessage(version).setPositiveButton(android.R.string.ok, null).show();
			}
		});
	}
}
