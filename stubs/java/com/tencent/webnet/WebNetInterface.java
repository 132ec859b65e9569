// Stand-in for the Tencent WebNet SDK (com.tencent.webnet): there is no Tencent service here; it
// starts and stops without sending anything, so no SMS is paid through it.
package com.tencent.webnet;

import android.app.Activity;

public class WebNetInterface {

	public static void Init(Activity activity, WebNetEvent event) {
	}

	public static void SetCurActivity(Activity activity) {
	}

	public static void Destroy() {
	}
}
