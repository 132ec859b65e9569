// Stand-in for the market billing client's answer dispatch (com.hg.android.dlc): the store can't be
// had. Each answer of the BillingService stand-in goes to the registered observer, posted on that
// observer's handler; with no observer registered the answer is lost.
package com.hg.android.dlc;

import java.util.function.Consumer;

public class ResponseHandler {
	private static PurchaseObserver observer;

	public static synchronized void register(PurchaseObserver purchaseObserver) {
		observer = purchaseObserver;
	}

	public static synchronized void unregister(PurchaseObserver purchaseObserver) {
		if (observer == purchaseObserver) {
			observer = null;
		}
	}

	static synchronized void answer(final Consumer<PurchaseObserver> answer) {
		final PurchaseObserver to = observer;
		if (to != null) {
			to.handler.post(() -> answer.accept(to));
		}
	}
}
