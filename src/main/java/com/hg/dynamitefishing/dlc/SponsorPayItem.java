/*
 * A content item paid for through an offer wall. requestPayment opens the offer wall with the
 * activity's UUID as a string and starts it for a result with request code 255.
 */
package com.hg.dynamitefishing.dlc;

import android.content.Intent;

import com.hg.dynamitefishing.Main;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;

import java.util.UUID;

public class SponsorPayItem extends DlcItem
{
	public static SponsorPayItem createWithData(String itemId, String title, String icon, int count, String extraIcon, boolean isConsumeable)
	{
		SponsorPayItem item = new SponsorPayItem();
		item.initWithData(itemId, title, icon, count, extraIcon, isConsumeable);

		return item;
	}

	@Override
	public void requestPayment(Main activity)
	{
		UUID uuid = activity.getUuid();
		Intent intent = SponsorPayPublisher.getIntentForOfferWallActivity(activity, uuid.toString());

		activity.startActivityForResult(intent, 255);
	}
}
