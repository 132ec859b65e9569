/*
 * Reads the exit-dialog text for the current publish channel and shows the exit confirmation, as a
 * base for channel-specific adapters. init caches the SMS-pay and community flags from
 * Yg1FeatureChecker. It then loads the title and message from a per-channel raw properties
 * resource, keeping the built-in defaults when no properties come back. exitGame shows a dialog
 * built from those fields. Every way of closing the dialog reports to the listener through
 * onGameConfirmExit or onGameCancleExit, which subclasses may override. init has to run before
 * exitGame for configured text to appear.
 */
package com.drateno.sdk.game.basic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.share.android.utils.RR;
import com.share.android.utils.YLog;
import com.share.utils.PropertiesUtils;
import com.drateno.sdk.game.Yg1FeatureChecker;
import com.drateno.sdk.game.YgBuild;
import com.drateno.sdk.game.Drateno4GameBasic;

import java.io.UnsupportedEncodingException;
import java.util.Properties;

/**
 * 游戏接入基类，对于需要对此进行不同通道适配的方法，需要抽象为自己，作为基类，再进行二次开发
 */
public abstract class YgBasicAdapterBase implements YgIBasicAdapter {

    private static final String BASIC_CONFIG_FILE_NAME_PREFIX = "drateno_4_game_basic_config_";
	private static final String TAG = "YgBasicAdapterBase";
	private static final String EXIT_GAME_MESSAGE_KEY = "exitMessage";
	private static final String EXIT_GAME_TITLE_KEY = "exitTitle";
	private static final String EXIT_GAME_TITLE_TEXT_DEFAULT = "游戏退出";
	private static final String EXIT_GAME_MESSAGE_TEXT_DEFAULT = "亲，你确定退出游戏吗？";
	private static final String EXIT_GAME_POSITIVE_BUTTON_TEXT_DEFAULT = "退出";
	private static final String EXIT_GAME_NEGATIVE_BUTON_TEXT_DEFAULT = "返回";
	private boolean isSupportSmsPay;
	private boolean isSupportCommuntiy;
	/**
	 * Shown when no config is found; initExitText replaces both fields whenever properties load.
	 */
	protected String mExitTitle = EXIT_GAME_TITLE_TEXT_DEFAULT;
	protected String mExitMessage = EXIT_GAME_MESSAGE_TEXT_DEFAULT;
	protected String mConfigFileName;
	
	@Override
	public void init(Activity activity) {
		isSupportSmsPay = Yg1FeatureChecker.getInstance(activity).isSupportSmsPay();
		isSupportCommuntiy = Yg1FeatureChecker.getInstance(activity).isSupportCommuntiy();
		initFeaterChecker(activity);
		initExitText(activity);
	}

	protected void initFeaterChecker(Activity activity) {
		isSupportSmsPay = Yg1FeatureChecker.getInstance(activity).isSupportSmsPay();
		isSupportCommuntiy = Yg1FeatureChecker.getInstance(activity).isSupportCommuntiy();
	}
	
	protected void initExitText(Activity activity) {
		// The resource name is the prefix plus the publish channel name. For example, channel
		// "tencent" reads raw resource drateno_4_game_basic_config_tencent.
		mConfigFileName = BASIC_CONFIG_FILE_NAME_PREFIX + YgBuild.getPublishChannelName(activity);
		// RR.raw turns the resource name into an id; when no properties come back, the else branch
		// logs and keeps the defaults.
		Properties properties = PropertiesUtils.getPropertiesFromRaw(activity,
				RR.raw(activity, mConfigFileName));
		//读取配置文件中的 游戏，退出提示框的内容
		if (properties != null) {
			try {
				// The defaults go through the inverse of the conversion below, so a missing key
				// still ends up as the original default text after that conversion.
				String defaultTitle = new String(EXIT_GAME_TITLE_TEXT_DEFAULT.getBytes("utf-8"), "ISO-8859-1");
				String defaultMessage = new String(EXIT_GAME_MESSAGE_TEXT_DEFAULT.getBytes("utf-8"), "ISO-8859-1");
				String title = properties.getProperty(EXIT_GAME_TITLE_KEY, defaultTitle);
				String message = properties.getProperty(EXIT_GAME_MESSAGE_KEY, defaultMessage);
				// Re-encoding as ISO-8859-1 and decoding as UTF-8 turns UTF-8 text that was read
				// as one char per byte back into the intended characters.
				mExitTitle = new String(title.getBytes("ISO-8859-1"), "utf-8");
				mExitMessage = new String(message.getBytes("ISO-8859-1"), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			YLog.w(TAG, "config file " + mConfigFileName + " not find, use default value ");
		}
	}

	protected boolean isSupportSmsPay() {
		return isSupportSmsPay;
	}
	
	protected boolean isSupportCommuntiy() {
		return isSupportCommuntiy;
	}
	
	/**
	 * Reached from the positive button; reports true, meaning exit was confirmed, and does nothing
	 * for a null listener.
	 */
	protected void onGameConfirmExit(Drateno4GameBasic.Drateno4GameExitListener listener) {
		if (listener != null) {
			listener.onGameExit(true);
		}
	}

	/**
	 * Shared by the negative button and by dialog cancel; reports false, and does nothing for a
	 * null listener.
	 */
	protected void onGameCancleExit(Drateno4GameBasic.Drateno4GameExitListener listener) {
		if (listener != null) {
			listener.onGameExit(false);
		}
	}
	
	@Override
	public void exitGame(Activity activity, Drateno4GameBasic.Drateno4GameExitListener listener) {
		showExitConfirm(activity, listener);
	}
	
	protected void showExitConfirm(final Activity activity,
			final Drateno4GameBasic.Drateno4GameExitListener listener) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle(mExitTitle);
		dialog.setMessage(mExitMessage);
		dialog.setPositiveButton(EXIT_GAME_POSITIVE_BUTTON_TEXT_DEFAULT,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						onGameConfirmExit(listener);
					}
				});
		dialog.setNegativeButton(EXIT_GAME_NEGATIVE_BUTON_TEXT_DEFAULT,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						onGameCancleExit(listener);
					}
				});
		// Cancel covers closing without a button, such as the back key, so the listener hears
		// false instead of getting no call at all.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				onGameCancleExit(listener);
			}
		});
		dialog.show();
	}
}
