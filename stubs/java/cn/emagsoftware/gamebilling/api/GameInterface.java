// Stand-in for the China Mobile game billing SDK (cn.emagsoftware.gamebilling): there is no
// billing service here, so every billing fails and nothing is ordered or activated. Only a test
// sets it to paid (field paid); a paid billing then succeeds and activates its billing index.
// The carrier's more-games page opens in the browser, at the address the SDK's adapter gives it.
package cn.emagsoftware.gamebilling.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

public class GameInterface {

	public interface BillingCallback {
		void onBillingSuccess();

		void onBillingFail();

		void onUserOperCancel();
	}

	/** Set by tests only: billings succeed. */
	public static boolean paid;

	/** Billing indexes activated by a successful one-time billing; tests clear it. */
	public static final Set<String> activated = new HashSet<String>();

	public static boolean isOrdered() {
		return false;
	}

	public static void doBilling(boolean useSms, boolean isRepeated, String billingIndex, BillingCallback callback) {
		if (!paid) {
			callback.onBillingFail();
			return;
		}
		if (!isRepeated) {
			activated.add(billingIndex);
		}
		callback.onBillingSuccess();
	}

	public static boolean getActivateFlag(String billingIndex) {
		return activated.contains(billingIndex);
	}

	public static void viewMoreGames(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://g.10086.cn/e/action/middle")));
	}
}
