package com.drateno.sdk.game.ui;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ImageView;

import com.share.android.utils.RR;

/**
 * Full-screen backdrop shown behind the Telecom SMS prompt: drawable
 * drateno_4_game_telecom_pay_bg, which the caller checks for first.
 */
public class YgTelecomBgDialog extends Dialog {

	public YgTelecomBgDialog(Activity activity) {
		super(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
		ImageView background = new ImageView(activity);
		background.setImageResource(RR.drawable(activity, "drateno_4_game_telecom_pay_bg"));
		setContentView(background);
	}
}
