/*
 * Dialog-style activity that compares the installed app's version code with update data passed in
 * through SDKUtils saved objects. It then offers an optional update, demands a forced one, or
 * states that the newest version is installed. The listener and the JSON data are both looked up
 * by keys read from intent extras. finish is overridden to report the outcome to the listener, so
 * every close path reports a result: a button, an error, or having nothing to show.
 */
package com.drateno.game.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.drateno.common.ui.Yodo1BaseActivity;
import com.drateno.game.GameVersionInfo;
import com.drateno.sdk.SDKUtils;
import com.drateno.sdk.UIUtils;
import com.drateno.util.Logger;

import org.json.JSONObject;

public class Yodo1AppUpdateActivity extends Yodo1BaseActivity implements Handler.Callback, View.OnClickListener {

	public static final String EXTRA_SHOWLOADING = "show_loading";
	public static final String EXTRA_PROMPT_NOUPDATE = "pormpt_noupdate";
	public static final String EXTRA_RESULT = "result";
	
	public static final int AU_RESULT_OK = 0;
	public static final int AU_RESULT_NOUPDATE = 1;
	public static final int AU_RESULT_FORCEEXIT = 2;
	
	private boolean showLoading;
	private boolean promptAllInfo;

	/**
	 * Both flags are set in showUpdateInfo and read in finish. If an exception occurs before they
	 * are set, they stay false and finish reports AU_RESULT_NOUPDATE.
	 */
	private boolean forceUpdate;
	private boolean hasUpdate;
	private String downloadUrl;

	private Yodo1AppUpdateListener listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Window w = getWindow();
		w.setBackgroundDrawable(new ColorDrawable(0));
		super.onCreate(savedInstanceState);
		SDKUtils.sdkInit();
		
		Intent intent = getIntent();
		showLoading = intent.getBooleanExtra("showLoading", false);
		promptAllInfo = intent.getBooleanExtra("promptAllInfo", false);

		String key = intent.getStringExtra("listener");
		if (key != null) {
			listener = (Yodo1AppUpdateListener)SDKUtils.getSavedObject(key, true);
		}
		key = intent.getStringExtra("data");
		// If the saved object is null, parse logs the exception and leaves zero version codes. In
		// that case hasUpdate and forceUpdate both come out false.
		JSONObject json = (JSONObject)SDKUtils.getSavedObject(key, true);
		GameVersionInfo versionInfo = GameVersionInfo.createFromJSON(json);

		showUpdateInfo(versionInfo);
	}

	@Override
	public void onDestroy() {
		UIUtils.hideLoadingDialog();
		listener = null;
		super.onDestroy();
	}

	private void showUpdateInfo(GameVersionInfo versionInfo) {
		try {
			downloadUrl = versionInfo.downloadUrl;
			// get current version
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

			int appVer = packageInfo.versionCode;
			String appName = (String)packageInfo.applicationInfo.loadLabel(getPackageManager());
			
			setContentView(UIUtils.getResLayout(this, "drateno_appupdate"));
			
			Logger.verbose("Yodo1AppUpdateActivity", "appVer= " + appVer + ",info.versionCode=" + versionInfo.versionCode);
			// Example: installed 5, latest 7, minimum 6 makes both flags true, so cancel reads
			// exit and the forced text is shown. With minimum 4, only hasUpdate is true.
			hasUpdate =  appVer < versionInfo.versionCode;
			forceUpdate = appVer < versionInfo.minVersionCode;

			// With neither promptAllInfo nor an update, the activity closes at once and reports no
			// update.
			if (promptAllInfo || hasUpdate) {
				setContentView(UIUtils.getResLayout(this, "drateno_appupdate"));

				TextView confirmView = (TextView)findViewById(UIUtils.getResId(this, "drateno_appupdate_update"));
				confirmView.setOnClickListener(this);

				TextView cancelView = (TextView)findViewById(UIUtils.getResId(this, "drateno_appupdate_cancel"));
				cancelView.setOnClickListener(this);

				if (forceUpdate) {
					cancelView.setText(UIUtils.getResString(this, "drateno_exit"));
				}

				if (hasUpdate) {
					// The chosen format string receives the app's label and the latest version
					// name.
					String desc = String.format(getString(forceUpdate ? UIUtils.getResStringId(this, "drateno_version_udpate_force"):UIUtils.getResStringId(this, "drateno_version_udpate")), appName, versionInfo.versionName);
					((TextView) findViewById(UIUtils.getResId(this, "drateno_appupdate_description"))).setText(desc);
				} else {
					// When there is no update, the confirm button is hidden and cancel becomes a
					// plain OK button.
					confirmView.setVisibility(View.GONE);
					cancelView.setText(UIUtils.getResString(this, "drateno_ok"));
					((TextView) findViewById(UIUtils.getResId(this, "drateno_appupdate_description"))).setText(UIUtils.getResString(this, "drateno_newest_version_already_installed"));
				}
			} else {
				finish();
			}
		} catch (Exception e) {
			// A failure here is logged and the activity closes, reporting a result through finish().
			Logger.error("Yodo1AppUpdateActivity", "", e);
			finish();
		}
	}

	private void sendResult(int result, String message) {
		// A toast appears only when showLoading is set and a message is given.
		if (showLoading && message != null) {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}

		if (listener != null)
			listener.onAppUpdateResult(result);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// No messages are handled here; returning false lets the Handler's own handleMessage run.
		return false;
	}

	@Override
	public void finish() {
		// No update reports AU_RESULT_NOUPDATE (1), an optional update reports AU_RESULT_OK (0),
		// and a forced update reports Yodo1AppUpdateListener.RESULT_FORCEUPDATE (3).
		sendResult(hasUpdate ?(forceUpdate ? Yodo1AppUpdateListener.RESULT_FORCEUPDATE : AU_RESULT_OK) : AU_RESULT_NOUPDATE, null);
		super.finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == UIUtils.getResId(this, "drateno_appupdate_close") 
				|| id == UIUtils.getResId(this, "drateno_appupdate_cancel")) {
			finish();
		} else if (id == UIUtils.getResId(this, "drateno_appupdate_update")) {
			// A non-null URL is opened with ACTION_VIEW by whatever app handles it. The activity
			// then finishes either way.
			if (downloadUrl != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(downloadUrl));
				startActivity(intent);
			}
			finish();
		}
	}
}
