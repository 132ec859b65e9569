/*
 * Robolectric tests of what GameHost.start brings up besides the game scene: the rate-me dialog,
 * the effect of its two answer buttons on later starts and on the saved preferences, and a page
 * view sent to GoogleAnalyticsTracker. The two dialog tests first call launchesUntilRateMe and
 * then answer, in that order, since answer needs the dialog that the first helper returns.
 */
package com.hg.dynamitefishing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.hg.android.mg.MoreGames;
import com.hg.android.mg.notifications.RateMeNotification;
import com.welrivel.ido155.dynamitefishing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The rate-me prompt and the analytics, from MainGroup's launches. */
@RunWith(RobolectricTestRunner.class)
public class ServicesJobsTest {
	/** The launches until the rate-me prompt is due (features.plist: the third); its dialog. */
	private static Dialog launchesUntilRateMe() {
		GameHost.start();
		GameHost.start();
		// After two starts no dialog has been shown at all, so the dialog that appears next
		// belongs to the third start.
		assertNull(ShadowDialog.getLatestDialog());
		GameHost.start();
		Dialog rateMe = ShadowDialog.getLatestDialog();
		assertTrue(rateMe.isShowing());
		return rateMe;
	}

	/** The answer, given once the prompt takes answers: 1 s of real time after it shows. */
	private static void answer(Dialog rateMe, int button) throws InterruptedException {
		rateMe.findViewById(button).performClick();
		assertTrue(rateMe.isShowing());
		// The first click is checked to leave the dialog open; only after this real one-second
		// wait does the same button close it, so each call costs a second of wall time.
		Thread.sleep(1000);
		rateMe.findViewById(button).performClick();
		assertFalse(rateMe.isShowing());
	}

	@Test
	public void theRateMePromptShowsOnTheThirdLaunchAndLaterPostponesIt() throws InterruptedException {
		Dialog rateMe = launchesUntilRateMe();
		answer(rateMe, R.id.bt_rateme_ratelater);
		SharedPreferences prefs = MoreGames.getSharedPreferences();
		String name = RateMeNotification.class.getName();
		// The default of true makes this fail if the key was never written, so the key must be
		// stored as false and not merely left unset.
		assertFalse(prefs.getBoolean(name + ".closed", true));
		// 23 * 3600 * 1000 = 82,800,000 ms, so the next showing must be stored more than 23 hours
		// from now.
		assertTrue(prefs.getLong(name + ".next", 0) > System.currentTimeMillis() + 23 * 3600 * 1000L);
		GameHost.start();
		// The latest dialog is still the same object, so the fourth start showed no new one.
		assertSame(rateMe, ShadowDialog.getLatestDialog());
	}

	@Test
	public void neverStopsTheRateMePromptForGood() throws InterruptedException {
		Dialog rateMe = launchesUntilRateMe();
		answer(rateMe, R.id.bt_rateme_ratenever);
		for (int i = 0; i < 3; i++)
			GameHost.start();
		assertSame(rateMe, ShadowDialog.getLatestDialog());
	}

	@Test
	public void theMenuPageViewReachesTheAnalytics() {
		List<String> views = GoogleAnalyticsTracker.getInstance().getPageViews();
		// Only the views added after this point are searched, so "game/menu" has to come from this
		// start.
		int before = views.size();
		GameHost.start();
		assertTrue(views.subList(before, views.size()).contains("game/menu"));
	}
}
