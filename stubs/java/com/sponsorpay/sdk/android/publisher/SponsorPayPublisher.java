// Stand-in for the SponsorPay publisher SDK (com.sponsorpay.sdk.android.publisher): the offer wall
// and interstitial service can't be had. The offer-wall intent names an activity that nothing
// provides, and no interstitial is ever shown.
package com.sponsorpay.sdk.android.publisher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class SponsorPayPublisher {
	public static Intent getIntentForOfferWallActivity(Context context, String userId) {
		return new Intent("com.sponsorpay.sdk.android.OFFER_WALL").putExtra("user_id", userId);
	}

	public static void loadShowInterstitial(Activity activity, String userId, Object listener,
			Boolean flag) {
	}
}
