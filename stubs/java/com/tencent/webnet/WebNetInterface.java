// Stand-in for the Tencent WebNet SDK (com.tencent.webnet): there is no Tencent service here. It
// keeps the callback that Init gets and answers each SMS sent through it, on the current
// activity's UI thread: unpaid (a code other than 1040) unless a test sets it paid (field paid).
package com.tencent.webnet;

import android.app.Activity;

public class WebNetInterface {

	/** Set by tests only: sent SMS are paid. */
	public static boolean paid;

	private static final int SEND_PAID = 1040;
	private static final int SEND_FAILED = 1041;

	private static WebNetEvent event;
	private static Activity curActivity;

	public static void Init(Activity activity, WebNetEvent webNetEvent) {
		curActivity = activity;
		event = webNetEvent;
	}

	public static void SetCurActivity(Activity activity) {
		curActivity = activity;
	}

	public static void Destroy() {
		event = null;
		curActivity = null;
	}

	/** Nothing answers before Init or after Destroy. */
	public static void SendSMS(String feeId, final String extra) {
		final WebNetEvent answer = event;
		if (answer == null) {
			return;
		}
		curActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				answer.SendSMSCB(paid ? SEND_PAID : SEND_FAILED, extra);
			}
		});
	}
}
