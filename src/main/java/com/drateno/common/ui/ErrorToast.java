/*
 * Shows a short toast for a failed SDK response whose error code maps to a network message string
 * resource, and returns true only when a toast was shown.
 */
package com.drateno.common.ui;

import android.content.Context;
import android.widget.Toast;

import com.drateno.sdk.UIUtils;
import com.drateno.sdk.Yodo1SDKResponse;

public class ErrorToast {

	public static boolean showErrorToast(Context context, Yodo1SDKResponse responseObject) {
		if (!responseObject.isSuccess()) {
			String errorMessage = null;
			int errCode = responseObject.getErrorCode();
			// Only these three codes produce a message, and 10102 and 10104 share one resource. A
			// successful response, or any other failure code, leaves errorMessage null, so the
			// method returns false.
			if (errCode == 10101) {
				errorMessage = context.getString(UIUtils.getResStringId(context, "drateno_network_unavailable"));
			} else if (errCode == 10102) {
				errorMessage = context.getString(UIUtils.getResStringId(context, "drateno_network_error"));
			} else if (errCode == 10104) {
				errorMessage = context.getString(UIUtils.getResStringId(context, "drateno_network_error"));
			}

			if (errorMessage != null && errorMessage.length() > 0) {
				Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
				return true;
			}
		}

		return false;
	}

}
