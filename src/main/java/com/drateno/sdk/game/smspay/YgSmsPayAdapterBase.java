/*
 * Loads a channel-specific SMS payment configuration from a raw XML resource, converts it to JSON
 * once and caches it. It then serves product entries and the texts and flags in the "hint" node to
 * payment adapters. The constructor reads the confirmation title and message, and onPrePay accepts
 * only products present in the config. showConfirmTip skips its dialog for products already paid,
 * and isPaid and setPaid keep a "true" marker in shared preferences keyed by publish channel and
 * product id. Static helpers decide whether SMS sending is usable and which message to show when
 * it is not.
 */
package com.drateno.sdk.game.smspay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.share.android.utils.RR;
import com.share.android.utils.YLog;
import com.share.android.utils.YoSharedPreferences;
import com.share.utils.OperatorUtils;
import com.share.utils.Xml2Json;
import com.drateno.sdk.game.YgBuild;
import com.drateno.sdk.game.Drateno4GameBasic;
import com.drateno.sdk.game.channel.YgChannelAdapterFactory;

import org.json.JSONObject;

public abstract class YgSmsPayAdapterBase implements YgISmsPayAdapter {
	private final static String TAG = "YgSmsPayAdapterBase";

	/**
	 * Holds the parsed configuration in a static field, so every adapter instance shares one copy
	 * for the life of the process.
	 */
	static class ConfigReader {
		private static JSONObject mSmsPayConfig = null;

		public static JSONObject getSmsPayConfig() {
			// A failed load leaves the cache null, so the next call tries to read the resource
			// again.
			if (mSmsPayConfig == null) {
				Context context = Drateno4GameBasic.getInstance().getContext();
				mSmsPayConfig = Xml2Json.getJsonFromXml(context,
						RR.raw(context, getConfigFileName(context)));
				if (mSmsPayConfig == null) {
					YLog.e(TAG, "getSmsPayConfig is null");
				}
			}
			return mSmsPayConfig;
		}

		private static String getConfigFileName(Context context) {
			String fileName = "";
			// The resource name is the fixed prefix plus either the publish channel name (when the
			// factory reports a specific pay channel id) or the channel name from
			// Drateno4GameBasic; for a channel named abc it is drateno_4_game_pay_config_abc.
			if (YgChannelAdapterFactory.getInstance().isSpecificPayChannelId()) {
				fileName = "drateno_4_game_pay_config_"
						+ YgBuild.getPublishChannelName(context);
			} else {
				fileName = "drateno_4_game_pay_config_"
						+ Drateno4GameBasic.getInstance().getChannelName(context);
			}
			return fileName;
		}

		public static JSONObject getProductInfo(String productId) {
			JSONObject jsonObj = null;
			JSONObject smsPayConfig = getSmsPayConfig();
			if (smsPayConfig != null) {
				// Products are top-level keys of the configuration; a missing product yields null
				// and is logged.
				jsonObj = smsPayConfig.optJSONObject(productId);
				if (jsonObj == null) {
					YLog.e(TAG, productId + " not exit");
				}
			}
			return jsonObj;
		}
		
		public static JSONObject getTipHintInfoJson() {
			JSONObject jsonObj = null;
			JSONObject smsPayConfig = getSmsPayConfig();
			if (smsPayConfig != null) {
				jsonObj = smsPayConfig.optJSONObject(getTipHintKey());
			}
			return jsonObj;
		}

		public static boolean canShowResultDialog() {
			// Boolean.parseBoolean gives true only for the text "true" in any case, so a missing
			// hint node, a missing key or any other value all give false.
			String falgStr = getTipHintItem(getCanShowResultDialogKey());
			boolean falg = Boolean.parseBoolean(falgStr);
			return falg;
		}
		
		public static boolean canCheckSmsStatus() {
			String falgStr = getTipHintItem(getCanCheckSmsStatus());
			boolean falg = Boolean.parseBoolean(falgStr);
			return falg;
		}

		public static String getConfirmTitle() {
			return getTipHintItem(getConfirmTitleKey());
		}

		public static String getConfirmMessage() {
			return getTipHintItem(getConfirmMessageKey());
		}

		public static String getSmsUnavailableMessage() {
			return getTipHintItem("smsUnavailable");
		}

		public static String getTipHintItem(String ItemKey) {
			String ItemValue = null;
			JSONObject json = getTipHintInfoJson();
			if (json != null) {
				// optString returns an empty string for a missing key, so null comes back only
				// when the hint node itself is absent.
				ItemValue = json.optString(ItemKey);
			} else {
				Log.w(TAG, "hint node in config file not find");
			}
			return ItemValue;
		}
	}

	protected String mConfirmTitle;
	protected String mConfirmMessage;

	/**
	 * Reading these texts triggers the first configuration load if no adapter has done so yet.
	 */
	public YgSmsPayAdapterBase() {
		mConfirmTitle = ConfigReader.getConfirmTitle();
		mConfirmMessage = ConfigReader.getConfirmMessage();
	}
	
	public boolean onPrePay(String productId) {
		JSONObject payInfo = getProductInfo(productId);
		return payInfo != null;
	}
	
	public void onPayFinish(String productId) {

	}

	public void showConfirmTip(Activity activity, String productId,
			final YgIConfirmPayListener aListener) {
		// When canAlertConfirmDialog returns false the listener has already been told to continue,
		// so no dialog is built.
		if (canAlertConfirmDialog(activity, productId, aListener)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			if (mConfirmTitle != null) {
				builder.setTitle(mConfirmTitle);
			}
			if (mConfirmMessage != null) {
				builder.setMessage(mConfirmMessage);
			}

			builder.setPositiveButton("继续",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							aListener.onResult(true);
						}
					});
			builder.setNegativeButton("返回",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							aListener.onResult(false);
						}
					});
			// Leaving the dialog with back counts as declining, the same as the negative button.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					aListener.onResult(false);
				}
			});
			builder.show();

		}
	}

	protected boolean canAlertConfirmDialog(Activity activity,
			String productId, final YgIConfirmPayListener aListener) {
		boolean canAlert = true;
		// An already-paid product confirms at once with true and suppresses the dialog.
		if (isPaid(activity, productId)) {
			aListener.onResult(true);
			canAlert = false;
		}
		return canAlert;
	}

	public static interface YgIConfirmPayListener {
		public void onResult(boolean isContinue);
	}

	private static String KEY_TIP_HINT = "hint";
	private static String KEY_CONFIRM_TITLE = "title";
	private static String KEY_CONFIRM_MESSAGE = "confirmMessage";
	private static String KEY_TIP_TITLE = "tipTitle";
	private static String KEY_TIP_MESSAGE = "tipMessage";
	private static String KEY_PRODUCT_FEE_ID = "feeId";
	private static String KEY_PRODUCT_IS_REPEAT = "isRepeated";
	private static String KEY_BILLING_SUCCESS_MESSAGE = "successMessage";
	private static String KEY_BILLING_FAILED_MESSAGE = "failedMessage";
	private static String KEY_CAN_SHOW_RESULT_DIALOG = "canShowResult";
	private static String KEY_CAN_CHECK_SMS_STATUS = "canCheckSmsStatus";
	protected static String PAY_RECORD_PAID = "true";

	ProgressDialog dialog;

	public static boolean checkSmsAvailable(Activity activity) {
		boolean available = false;
		boolean isFixedPayId = YgChannelAdapterFactory.getInstance()
				.isSpecificPayChannelId();
		// Channels without a specific pay channel id always query the operator; fixed channels
		// query it only when the hint node enables canCheckSmsStatus, and otherwise SMS is assumed
		// usable.
		if (!isFixedPayId) {
			available = OperatorUtils.checkOperatorAvailability(activity);
		} else {
			if (canCheckSmsStatus()) {
				available = OperatorUtils.checkOperatorAvailability(activity);
			} else {
				available = true;
			}
		}

		return available;
	}

	public static String getSmsUnavailableMessage() {
		String msg = "当前手机短信功能不可用，请检查";
		boolean isFixedPayId = YgChannelAdapterFactory.getInstance()
				.isSpecificPayChannelId();
		// Only fixed pay channels may replace the built-in message, and only with a non-empty
		// configured text; an exception while reading the config falls back to the built-in
		// message.
		if (isFixedPayId) {
			String smsUnavailableMessage = null;
			try {
				smsUnavailableMessage = ConfigReader.getSmsUnavailableMessage();
				if (smsUnavailableMessage != null
						&& smsUnavailableMessage.length() > 0) {
					msg = smsUnavailableMessage;
				}
			} catch (Exception e) {
				msg = null;
			}
			msg = msg == null ? "当前手机短信功能不可用，请检查" : msg;
		}
		return msg;
	}

	protected JSONObject getProductInfo(String productId) {
		return ConfigReader.getProductInfo(productId);
	}

	protected final JSONObject getSmsPayConfig() {
		return ConfigReader.getSmsPayConfig();
	}
	public JSONObject getTipHintInfoJson() {
		return ConfigReader.getTipHintInfoJson();
	}
	
	public boolean canShowResultDialog(){
		return ConfigReader.canShowResultDialog();
	}
	
	public static boolean canCheckSmsStatus(){
		return ConfigReader.canCheckSmsStatus();
	}
	
	protected static String getTipHintKey() {
		return KEY_TIP_HINT;
	}
	protected static String getConfirmTitleKey() {
		return KEY_CONFIRM_TITLE;
	}
	protected static String getConfirmMessageKey() {
		return KEY_CONFIRM_MESSAGE;
	}
	protected static String getProductFeeIdKey() {
		return KEY_PRODUCT_FEE_ID;
	}
	protected static String getProductIsRepeatedKey() {
		return KEY_PRODUCT_IS_REPEAT;
	}
	
	public static String getBillingSuccessMessageKey() {
		return KEY_BILLING_SUCCESS_MESSAGE;
	}
	
	public static String getBillingFailedMessageKey() {
		return KEY_BILLING_FAILED_MESSAGE;
	}
	
	public static String getCanShowResultDialogKey(){
		return KEY_CAN_SHOW_RESULT_DIALOG;
	}
	
	public static String getCanCheckSmsStatus(){
		return KEY_CAN_CHECK_SMS_STATUS;
	}

	public String getTipMessageKey() {

		return KEY_TIP_MESSAGE;
	}

	public String getTipTitleKey() {

		return KEY_TIP_TITLE;
	}

	protected String getFeeIdByProductId(String productId) {
		String feeId = null;
		JSONObject payInfo = getProductInfo(productId);
		if (payInfo != null) {
			// Because optString never returns null, feeId stays null only when the product entry
			// is missing.
			feeId = payInfo.optString(getProductFeeIdKey());
		}
		if (feeId == null) {
			YLog.e(TAG, "getFeeIdByProductId(" + productId + "),feeId is null");
		}
		return feeId;
	}
	
	protected void closeDialog(){
		try {
			// Dismiss failures are printed and swallowed, so closing never throws.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isPaid(Context context, String productId) {
		boolean ispaid = false;
		String publishChannelID = YgBuild.getPublishChannelName(context);
		// The preference file is named after the publish channel and the product id is the key;
		// only the exact text written by setPaid counts as paid, and an unset entry reads as the
		// null default.
		ispaid = PAY_RECORD_PAID.equals(YoSharedPreferences.getSharedPre(
				context, publishChannelID, productId, null));
		return ispaid;
	}

	@Override
	public void setPaid(Context context, String productId) {
		String publishChannelID = YgBuild.getPublishChannelName(context);
		YoSharedPreferences.setSharedPre(context, publishChannelID, productId,
				PAY_RECORD_PAID);
	}
}
