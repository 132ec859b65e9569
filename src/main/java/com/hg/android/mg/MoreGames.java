package com.hg.android.mg;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.hg.android.Configuration;
import com.hg.android.mg.notifications.RateMeNotification;
import com.welrivel.ido155.dynamitefishing.R;

/**
 * The more-games part: its preferences, the notifications it owns (the rate-me prompt) and the
 * more-games page.
 */
public class MoreGames
{
	private static final String PREFERENCES_NAME = "moregames";
	
	private static Context context;
	
	/**
	 * Called by the game activity at each launch, after Configuration.init. When the "rateme"
	 * feature is on, the launch is counted and the rate-me prompt is shown if it is due.
	 */
	public static void init(Activity activity)
	{
		context = activity.getApplicationContext();
		
		if (Configuration.getFeature("rateme") == null)
			return;
		
		SharedPreferences prefs = getSharedPreferences();
		RateMeNotification rateMe = new RateMeNotification();
		
		// The first launch schedules the prompt; later ones go on with the kept schedule.
		if (!rateMe.readConfig(prefs))
			rateMe.setup();
		
		rateMe.countLaunch();
		if (rateMe.isDue())
			rateMe.display(activity);
		rateMe.writeConfig(prefs);
	}
	
	public static SharedPreferences getSharedPreferences()
	{
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
	
	/**
	 * Shows the more-games page in place of the game activity. The sender is not read.
	 */
	public static void displayMoreGames(final Activity activity, Object sender)
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				switchActivity(activity, MoreGamesWebActivity.class.getName());
			}
		});
	}
	
	/**
	 * Hands the switch to the named activity to the class that the
	 * moregames_webview_activity_listener string names: the program's activity group, through its
	 * static switchActivity(Class).
	 */
	static void switchActivity(Context context, String activityClassName)
	{
		try
		{
			Class<?> next = Class.forName(activityClassName);
			Class.forName(context.getString(R.string.moregames_webview_activity_listener))
				.getMethod("switchActivity", Class.class).invoke(null, next);
		}
		catch (ReflectiveOperationException ex)
		{
			throw new RuntimeException("Cannot switch to " + activityClassName, ex);
		}
	}
}
