// Stand-in for the China Telecom game SMS billing SDK (cn.game189.sms): there is no SMS billing
// here, so every fee fails and none is already paid. Only a test sets it to paid (field paid); a
// fee then succeeds.
package cn.game189.sms;

import android.app.Activity;

public class SMS {

	/** Set by tests only: fees succeed. */
	public static boolean paid;

	/**
	 * True would mean the fee was already paid; this stand-in never says so.
	 */
	public static boolean checkFee(String feeName, Activity activity, SMSListener listener, String feeCode,
			String tipMessage, String resultMessage) {
		if (paid) {
			listener.smsOK(feeName);
		} else {
			listener.smsFail(feeName, -1);
		}
		return false;
	}
}
