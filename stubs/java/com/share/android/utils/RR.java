// Stand-in for the publisher's shared resource helper (com.share.android.utils.RR): looks a
// resource of the app's own package up by name; 0 when it is not there.
package com.share.android.utils;

import android.content.Context;

import com.drateno.sdk.UIUtils;

public class RR {

	public static int raw(Context context, String name) {
		return context.getResources().getIdentifier(name, "raw", context.getPackageName());
	}

	public static int drawable(Context context, String name) {
		return UIUtils.getResDrawable(context, name);
	}
}
