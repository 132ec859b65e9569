/*
 * Opens the built-in authorization screen. It resolves a display title for the SNS type and hands
 * the listener to Yodo1AuthActivity through its static setter. It then launches that activity with
 * the URL and title as extras.
 */
package com.drateno.sns.ui;

import android.app.Activity;
import android.content.Intent;

import com.drateno.sns.Yodo1SnsAuthListener;
import com.drateno.sns.Yodo1SnsAuthProcessListener;

public class SnsAuthManage implements Yodo1SnsAuthProcessListener {

	@Override
	public void processYodo1SnsAuth(Activity activity, String snsType, String snsName, String authUrl, Yodo1SnsAuthListener mSnsAuthListener) {
		startAuthActivity(activity, authUrl, snsType, SnsTitleProvider.getTitle(activity, snsType, snsName), mSnsAuthListener);
	}
	
	private void startAuthActivity(
            Activity activity,
            String url, String snsType, String title, Yodo1SnsAuthListener mSnsAuthListener) {
        Intent mIntent = new Intent(activity, Yodo1AuthActivity.class);
        mIntent.putExtra(Yodo1AuthActivity.EXTRA_URL, url);
        mIntent.putExtra(Yodo1AuthActivity.EXTRA_TITLE, title);
		// Set before startActivity, so the listener is in place when the new screen parses the
		// redirect.
		Yodo1AuthActivity.setAuthListener(mSnsAuthListener);
        activity.startActivity(mIntent);
	}

}
