/*
 * Runs the game as one activity group. It starts the game activity as a child window, swaps
 * children when the static switchActivity methods ask for it, and forwards lifecycle events to the
 * game SDK, the ads library and the analytics tracker. onCreate stores the static instance first,
 * so a child can call switchActivity while it is still being created. Such a call is held in
 * pendingIntent and replayed once the first child has started. Configuration features decide
 * whether ads and analytics run, and onDestroy ends the whole process.
 */
package com.hg.dynamitefishing;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.appington.ads.Ads;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.hg.android.Configuration;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.mg.MoreGamesWebActivity;
import com.drateno.sdk.game.Drateno4GameBasic;

/** Custom this class in your own applications */
public class MainGroup extends ActivityGroup {
	public static final String FEATURE_APPINGTON = "appington";

	public static final int	APPINGTON_ON			= 1;
	public static final int	APPINGTON_OFF			= 0;
	public static final int	APPINGTON_UNDEFINED		= -1;

	public static final int	GOOGLE_ANALYTICS_ON			= 1;
	public static final int	GOOGLE_ANALYTICS_OFF		= 0;
	public static final int	GOOGLE_ANALYTICS_UNDEFINED	= -1;

	/**
	 * Set in onCreate; getInstance and every static switchActivity call go through it, so they
	 * must not run before onCreate.
	 */
	private static MainGroup instance;

	public static final Class<? extends Activity> moreGamesActivityClass = MoreGamesWebActivity.class;
	/** Use this class as your current cocos2d activity */
	public static final Class<? extends Activity> gameActivityClass = Main.class;
	/** Use this to set the default orientation of the bootstrap activity */
	public static int gameOrientation;

	/**
	 * Incremented on each child start so every child gets a fresh id string, e.g. "0" for the
	 * first game activity, then "1" and "2" for later switches.
	 */
	private static int activityID = 0;

	/**
	 * True only while startActivity runs a child's onCreate; switchActivity checks it to store the
	 * request instead of switching in the middle of a start.
	 */
	private boolean isActivityStarting;
	/**
	 * Set by any switchActivity call, so onCreate knows the first child's window is being replaced
	 * and must not be shown.
	 */
	private boolean switchedStartingActivity;
	private Intent pendingIntent;
	private View contentView;
	public static int useGoogleAnalytics = GOOGLE_ANALYTICS_UNDEFINED;
	/** Ignore the back key for this long (in milliseconds) after the last touch. */
	public static final long TOUCH_AGE_LIMIT = 200;

	private int mUseAppington = APPINGTON_UNDEFINED;

	private boolean inappBillingAllowed = true;

	public boolean inappBillingAllowed() {
		return inappBillingAllowed;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = this;

		Drateno4GameBasic.getInstance().init(this);

		
		Configuration.init(this);
		// Depends on Configuration.init having run, because useAppington reads a feature from it.
		if ( useAppington() ) {
			Ads.init(getApplication());
		}
		
		if ( Configuration.getFeature("google.analytics") != null ) {
			useGoogleAnalytics = GOOGLE_ANALYTICS_ON;
		} else {
			useGoogleAnalytics = GOOGLE_ANALYTICS_OFF;
		}
		if ( useGoogleAnalytics == GOOGLE_ANALYTICS_ON ) {
			GoogleAnalyticsTracker.getInstance().startNewSession("UA-00000000-0", getApplicationContext());
		}

		gameOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		isActivityStarting = true;
		switchedStartingActivity = false;
		Window w = getLocalActivityManager().
				startActivity(String.valueOf(activityID++), new Intent(this, gameActivityClass));
		// Skip registering when the child already asked for a switch during its own onCreate,
		// since that window is about to be destroyed.
		if(! switchedStartingActivity){
			registerContentView(w.getDecorView());
		}
		isActivityStarting = false;

		if(pendingIntent != null){ // switch requested during spawning
			// Orientation is set before the replay; switchActivity now takes its immediate branch
			// because isActivityStarting is false again.
			setRequestedOrientation(MainGroup.gameOrientation);
			switchActivity(pendingIntent);
			// no need to worry about registering contentView. this was done by switchActivity.
			pendingIntent = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Drateno4GameBasic.getInstance().onResume(this);
		if ( useAppington() ) {
			Ads.onResumeActivity(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Drateno4GameBasic.getInstance().onPause();
		if ( useAppington() ) {
			Ads.onPauseActivity(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Drateno4GameBasic.getInstance().destroy();
		if ( useGoogleAnalytics == GOOGLE_ANALYTICS_ON ) {
			GoogleAnalyticsTracker.getInstance().dispatch();
			GoogleAnalyticsTracker.getInstance().stopSession();
			Log.e("ANALYTICS", "MainGroup: analytics tracker stopped");
		}
		// Terminates the process, so static state such as instance and activityID starts fresh on
		// the next launch.
		System.exit(0);
	}

	public static MainGroup getInstance(){
		return instance;
	}

	public static void switchActivity(Class<? extends Activity> nextActivity){
		switchActivity(new Intent(instance, nextActivity));
	}

	public static void switchActivity(Intent i){
		instance.switchedStartingActivity = true;

		if(instance.isActivityStarting) { // while in onCreate of the current activity
			if( instance.pendingIntent != null ) Log.w("cc", "Overriding Pending Intent: " + instance.pendingIntent);
			// Only the last request made during a start survives; an earlier one is overwritten
			// with a warning.
			instance.pendingIntent = i;
		}else{
			LocalActivityManager m = instance.getLocalActivityManager();
			String runningActivity = m.getCurrentId();
			// destroy the running activity
			m.destroyActivity(runningActivity, true);
			// create the new activity and its top level window
			instance.isActivityStarting = true;
			// The flag is raised around startActivity so a switch asked for by the new child's
			// onCreate is stored rather than run nested.
			Window w = m.startActivity(String.valueOf(activityID++), i);
			instance.isActivityStarting = false;

			// trigger the first onWindowFocusChanged
			instance.getCurrentActivity().onWindowFocusChanged(true);
			// set the new views contents
			instance.registerContentView(w.getDecorView().getRootView());

			// Keep-screen-on goes on the newly registered root view; setWakeLock does nothing
			// while contentView is null.
			instance.setWakeLock();
		}
	}

	private void setWakeLock(){
		if(contentView != null) {
			contentView.setKeepScreenOn(true);
		}
	}

	/**
	 * Set the contentView to the given new view.
	 */
	private void registerContentView(View v){
		contentView = v;
		this.setContentView(v);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// cc can't respond to back key - so ignore it if it's a recent part of a touch event.
		if (ResHandler.getContext() != null && CCTouchDispatcher.sharedDispatcher().getLastTouchAge() < TOUCH_AGE_LIMIT) {
			// Returning false leaves the key unhandled. For example, a back press 150 ms after a
			// touch is dropped, while one at 250 ms reaches the default handler.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void muteAppington() {
		if ( useAppington() ) {
			Ads.control("pause", null);
		}
	}

	public void unmuteAppington() {
		if ( useAppington() )
			Ads.control("start", null);

	}

	/**
	 * Resolved on the first call and cached. Ads are on only when the appington feature exists and
	 * the package name contains "free".
	 */
	public boolean useAppington() {
		if ( mUseAppington == APPINGTON_UNDEFINED ) {
			if ( Configuration.getFeature(FEATURE_APPINGTON) != null && getPackageName().contains("free") ) {
				mUseAppington = APPINGTON_ON;
			} else {
				mUseAppington = APPINGTON_OFF;
			}
		}
		return mUseAppington == APPINGTON_ON ? true : false;
	}

	public void disableAppington() {
		// Ads are paused only if they were on. Forcing off afterwards makes later useAppington
		// checks return false, so muteAppington and unmuteAppington do nothing.
		if ( mUseAppington == APPINGTON_ON ) {
			Ads.control("pause", null);
		}
		mUseAppington = APPINGTON_OFF;
	}

}
