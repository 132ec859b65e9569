/*
 * Shows a rating dialog with rate-now, later and never buttons, and schedules when it may appear
 * again. setup reads the "rateme" feature from Configuration and sets nextNotificationDate and
 * remaining from its timeout and count keys, with a longer delay each time postponeCounter grows.
 * display builds the dialog once on the UI thread, reruns setup and blocks clicks for one second.
 * onClick logs the choice to Google Analytics or else Flurry, then calls acceptDialog,
 * postponeDialog or rejectDialog; each of these updates state, saves it through writeConfig and
 * notifies the optional PopupListener.
 */
package com.hg.android.mg.notifications;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.hg.android.Configuration;
import com.hg.android.CoreTypes.NSDictionary;
import com.hg.android.mg.MoreGames;
import com.welrivel.ido155.dynamitefishing.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class RateMeNotification extends Notification implements View.OnClickListener
{
	protected static final String FEATURE_NAME = "rateme";
	
	/**
	 * Default delays in milliseconds for postpone steps 0 to 3; step 0 applies until the dialog
	 * has been postponed once.
	 */
	private static final int DEFAULT_TIMEOUT_0 = 900000; // 15 min
	private static final int DEFAULT_TIMEOUT_1 = 86400000; // 1 day
	private static final int DEFAULT_TIMEOUT_2 = 259200000; // 3 days
	private static final long DEFAULT_TIMEOUT_3 = 2592000000L; // 30 days
	
	private Dialog dialog;
	/**
	 * Epoch milliseconds before which onClick ignores taps; display sets it to one second after
	 * each show.
	 */
	private long locked;
	/**
	 * Optional; while null, no callbacks are made.
	 */
	private PopupListener listener;
	
	@Override
	public void setup()
	{		
		// Without the feature the notification is marked closed and the base setup is skipped.
		NSDictionary feature = Configuration.getFeature(RateMeNotification.FEATURE_NAME);
		
		if (feature == null)
		{
			closed = true;
			return;
		}
		
		super.setup();

		// The values set by super.setup are discarded only when a timeout or count is configured;
		// otherwise they are kept unchanged.
		if (feature.objectForKey("timeout") != null || feature.objectForKey("count") != null)
		{
			nextNotificationDate = null;
			remaining = null;
		}
		else
		{
			return;
		}

		
		// A feature with only a count leaves nextNotificationDate null. The delay starts as
		// "timeout" or 15 minutes, steps 1 to 3 replace it with their default, and a "timeoutN"
		// key for the current step wins last. E.g. postponeCounter 5 clamps to step 3 and gives 30
		// days unless "timeout3" is set.
		if (feature.objectForKey("timeout") != null || feature.objectForKey("timeout0") != null)
		{
			long timeOffset = DEFAULT_TIMEOUT_0;
			if (feature.objectForKey("timeout") != null)
			{
				timeOffset = feature.getIntValue("timeout");
			}
			
			// A null counter means the dialog was never postponed, so step 0.
			int step = this.postponeCounter == null ? 0 : this.postponeCounter;
			if (step > 3)
				step = 3;
			
			switch (step)
			{
				case 1: timeOffset = RateMeNotification.DEFAULT_TIMEOUT_1; break;
				case 2: timeOffset = RateMeNotification.DEFAULT_TIMEOUT_2; break;
				case 3: timeOffset = RateMeNotification.DEFAULT_TIMEOUT_3; break;
				default: break;
			}
			
			// A configured timeout for this step overrides the default
			if (feature.objectForKey("timeout" + step) != null)
				timeOffset = feature.getIntValue("timeout" + step);
			
			Log.w("HG.MoreGames", "RateMeNotification#setup: using postpone step " + step + " counter is " + this.postponeCounter + " => " + timeOffset);
	
			// The next date is the current time plus the chosen offset.
			this.nextNotificationDate = new Date(Calendar.getInstance().getTime().getTime() + timeOffset);		
		}
		
		if (feature.objectForKey("count") != null)
		{
			this.remaining = feature.getIntValue("count");
		}
	}
	
	@Override
	public void display(final Activity context) 
	{
		context.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// The dialog is built on the first call and reused; later calls only rerun setup
				// and show it again.
				if (dialog == null)
				{
					if (Configuration.getFeature("google.analytics") != null)
					{
						GoogleAnalyticsTracker.getInstance().trackPageView("moregames/rateme");
					}
					
					NSDictionary feature = Configuration.getFeature(RateMeNotification.FEATURE_NAME);
					
					dialog = new Dialog(context);
											
					dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
					dialog.setContentView(R.layout.dlg_rateme);
					dialog.setTitle(R.string.T_RATING_HEADER);
					dialog.getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_info); 
					
					Button bt_now   = (Button)dialog.findViewById(R.id.bt_rateme_ratenow);
					Button bt_later = (Button)dialog.findViewById(R.id.bt_rateme_ratelater);
					Button bt_never = (Button)dialog.findViewById(R.id.bt_rateme_ratenever);
					
					if (bt_now != null)
						bt_now.setOnClickListener(RateMeNotification.this);
					
					if (bt_later != null)
						bt_later.setOnClickListener(RateMeNotification.this);
					
					if (bt_never != null)
						bt_never.setOnClickListener(RateMeNotification.this);
					
					if (feature.hasKey("buttonnever.hide"))
						bt_never.setVisibility(android.view.View.GONE);					
				}				
						
				// Recomputes nextNotificationDate and remaining from the current postpone step
				// each time the dialog is shown.
				RateMeNotification.this.setup();
				
				// If the dialog is shown at t=10000 ms, clicks before 11000 ms return early in
				// onClick.
				RateMeNotification.this.locked = Calendar.getInstance().getTimeInMillis() + 1000;				
				RateMeNotification.this.dialog.show();
			}
		});
	}

	
	@Override
	public void onClick(View v)
	{
		// -1 is sent as the analytics value when the dialog was never postponed.
		int nVal = -1;
		
		if (this.locked > Calendar.getInstance().getTimeInMillis() || this.dialog == null || v == null)
			return;
		
		if (this.postponeCounter != null)
		{
			nVal = this.postponeCounter;
		}
	
		int nID = v.getId();
		if (nID == R.id.bt_rateme_ratenow)
		{
			// Google Analytics takes precedence; Flurry gets the event only when Google Analytics
			// is not configured.
			if (Configuration.getFeature("google.analytics") != null)
			{
				GoogleAnalyticsTracker.getInstance().trackPageView("moregames/rateme/accept");
				GoogleAnalyticsTracker.getInstance().trackEvent("CAT_MOREGAMES", "ACTION_RATEME", "accept", nVal);
			}
			else if (Configuration.getFeature("flurry.analytics") != null)
			{
				HashMap<String, String> flurryMap = new HashMap<String, String>();
				String stValue = "accept";
				flurryMap.put("RATE ME", stValue);
				FlurryAgent.logEvent("EVENT_MG_POPUP_RESPONSE", flurryMap);
			}
			
			acceptDialog();
		}
		else if (nID == R.id.bt_rateme_ratelater)
		{
			if (Configuration.getFeature("google.analytics") != null)
			{
				GoogleAnalyticsTracker.getInstance().trackPageView("moregames/rateme/later");
				GoogleAnalyticsTracker.getInstance().trackEvent("CAT_MOREGAMES", "ACTION_RATEME", "later", nVal);
			}
			else if (Configuration.getFeature("flurry.analytics") != null)
			{
				HashMap<String, String> flurryMap = new HashMap<String, String>();
				String stValue = "later";
				flurryMap.put("RATE ME", stValue);
				FlurryAgent.logEvent("EVENT_MG_POPUP_RESPONSE", flurryMap);
			}
			
			postponeDialog();
		}
		else if (nID == R.id.bt_rateme_ratenever)
		{
			if (Configuration.getFeature("google.analytics") != null)
			{
				GoogleAnalyticsTracker.getInstance().trackPageView("moregames/rateme/never");
				GoogleAnalyticsTracker.getInstance().trackEvent("CAT_MOREGAMES", "ACTION_RATEME", "never", nVal);
			}
			else if (Configuration.getFeature("flurry.analytics") != null)
			{
				HashMap<String, String> flurryMap = new HashMap<String, String>();
				String stValue = "never";
				flurryMap.put("RATE ME", stValue);
				FlurryAgent.logEvent("EVENT_MG_POPUP_RESPONSE", flurryMap);
			}
			
			rejectDialog();
		}
		// Every click that passes the guard dismisses the dialog, including a click on a view with
		// another id.
		this.dialog.dismiss();
	}
	
	public void setPopupListener(PopupListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * Opens the feature's "url", or else the market details page for this app's package, after
	 * calling listener.onAccept. close and writeConfig still run when no activity can handle the
	 * URI, but a missing feature returns before them.
	 */
	private void acceptDialog()
	{
		try
		{
			NSDictionary feature = Configuration.getFeature(RateMeNotification.FEATURE_NAME);

			if (feature == null)
				return;

			Uri uri = null;

			if (feature.hasKey("url"))
			{
				uri = Uri.parse(feature.getStringValue("url") );
			}

			if (uri == null)
			{
				String pkg = dialog.getContext().getApplicationInfo().packageName;
				uri = Uri.parse("market://details?id=" + pkg);
			}

			if (this.listener != null)
				this.listener.onAccept();

			dialog.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
			Log.i("HG.MoreGames", "open rate-url: " + uri);
		}
		catch (ActivityNotFoundException ex)
		{
			// No app can open the rating URL
			Log.e("HG.MoreGames", "Cannot launch market to rate the application.", ex);
		}
		
		this.close();
		this.writeConfig(MoreGames.getSharedPreferences());
	}
	
	/**
	 * Each postpone moves one step up. The first gives a 1-day delay, the second 3 days, and the
	 * third and later 30 days, unless a timeoutN key overrides it. setup runs before writeConfig
	 * so the new date is the one saved.
	 */
	private void postponeDialog()
	{
		if (this.postponeCounter == null)
			this.postponeCounter = 1;
		else
			this.postponeCounter++;
		
		this.setup();
		this.writeConfig(MoreGames.getSharedPreferences());
		
		if (this.listener != null)
			this.listener.onPostpone();
	}
	
	/**
	 * Closes the notification and saves that state before telling the listener.
	 */
	private void rejectDialog()
	{
		this.close();
		this.writeConfig(MoreGames.getSharedPreferences());
		
		if (this.listener != null)
			this.listener.onReject();
	}
}
