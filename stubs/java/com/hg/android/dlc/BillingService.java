// Stand-in for the market billing client's service (com.hg.android.dlc): the store can't be had, so
// it answers unpaid: billing reports as supported, a purchase request ends cancelled by the user and
// restoring transactions finds nothing. Only a test may set it to paid (the package-private field
// paid, set from the tests' own code); a paid request is answered OK and the item is purchased and
// kept in the PurchaseDatabase, so a restore has nothing to add. Answers arrive through
// ResponseHandler.
package com.hg.android.dlc;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.hg.android.dlc.Consts.PurchaseState;
import com.hg.android.dlc.Consts.ResponseCode;

public class BillingService extends Service {
	static boolean paid;

	private Context context;

	public static class RequestPurchase {
		public final String mProductId;
		public final String mDeveloperPayload;

		RequestPurchase(String productId, String developerPayload) {
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}
	}

	public static class RestoreTransactions {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public boolean checkBillingSupported() {
		ResponseHandler.answer(observer -> observer.onBillingSupported(true));
		return true;
	}

	public boolean requestPurchase(final String productId, final String payload) {
		final RequestPurchase request = new RequestPurchase(productId, payload);
		if (!paid) {
			ResponseHandler.answer(observer -> observer.onRequestPurchaseResponse(request,
					ResponseCode.RESULT_USER_CANCELED));
			return true;
		}
		PurchaseDatabase database = new PurchaseDatabase(context);
		database.addPurchase(productId);
		database.close();
		final long purchaseTime = System.currentTimeMillis();
		ResponseHandler.answer(observer -> observer.onRequestPurchaseResponse(request, ResponseCode.RESULT_OK));
		ResponseHandler.answer(observer -> observer.onPurchaseStateChange(PurchaseState.PURCHASED, productId, 1,
				purchaseTime, payload));
		return true;
	}

	public boolean restoreTransactions() {
		ResponseHandler.answer(observer -> observer.onRestoreTransactionsResponse(new RestoreTransactions(),
				ResponseCode.RESULT_OK));
		return true;
	}

	public void unbind() {
	}
}
