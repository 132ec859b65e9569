/*
 * Robolectric tests that drive the home scene through GameHost taps and clock runs, checking the
 * diary, the mission log and its abort box, the newspaper, the letterbox, the radio's sound dialog
 * and the statistics. Most tests enter through goHome, which starts on the map with the home tour
 * switched off. The tests set and read game state through the static Globals fields. tearDown
 * clears the static GameInterface billing flags after every test.
 */
package com.hg.dynamitefishing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import cn.emagsoftware.gamebilling.api.GameInterface;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.dynamitefishing.actors.Fish;
import com.hg.dynamitefishing.actors.FishConfig;
import com.hg.dynamitefishing.scenes.HighscoreScene;
import com.hg.dynamitefishing.scenes.HomeScene;
import com.hg.dynamitefishing.scenes.MapScene;
import com.hg.dynamitefishing.weapons.Weapon;
import com.welrivel.ido155.dynamitefishing.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Home, entered from the map after its first-visit tour. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
	@After
	public void tearDown() {
		GameInterface.paid = false;
		GameInterface.activated.clear();
	}

	private static void goHome() {
		GameHost.startOnMap();
		// Set after startOnMap and before the tap, so home opens straight to its buttons instead
		// of the first-visit tour.
		Globals.tutorialHome = false;
		GameHost.tap("startHome");
		GameHost.run(1);
		assertTrue(GameHost.scene() instanceof HomeScene);
	}

	/** The day's two missions, as the post brings them. */
	private static void takeMissions() {
		// Puts missions 0 and 1 into the log directly rather than through the letterbox, so the
		// log tests know exactly which two missions are held.
		Globals.curMissions.add(Globals.missions.get(0));
		Globals.curMissions.add(Globals.missions.get(1));
	}

	/** Whether the node is a sprite showing that frame. */
	private static boolean shows(CCNode node, String frame) {
		// The instanceof check comes first, so a node that is not a sprite gives false without the
		// reflective field read.
		return node instanceof CCSprite
				&& ReflectionHelpers.getField(node, "displayedFrame_") == CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(frame);
	}

	private static String text(int id) {
		return ResHandler.getString(id);
	}

	@Test
	public void theDiaryPagesThroughTheBoughtGifts() {
		List<Gift> gifts = GiftConfig.sharedInstance().getAllGifts();
		GameHost.startOnMap();
		// The gifts are bought before home opens, so the diary has three pages to turn.
		Globals.purchasedGifts.addAll(gifts.subList(0, 3));
		Globals.tutorialHome = false;
		GameHost.tap("startHome");
		GameHost.run(1);

		GameHost.tap("diary");
		// The first page shows gift H01's description string, and later pages show each gift's
		// story; messageBack steps one page back.
		assertTrue(GameHost.shows(text(R.string.T_DESCRIPTION_GIFT_H01)));
		GameHost.tap("messageNext");
		assertTrue(GameHost.shows(gifts.get(1).story));
		GameHost.tap("messageNext");
		assertTrue(GameHost.shows(gifts.get(2).story));
		GameHost.tap("messageBack");
		assertTrue(GameHost.shows(gifts.get(1).story));

		GameHost.tap("hideDiary");
		assertFalse(GameHost.shows(gifts.get(1).story));
	}

	@Test
	public void theMissionLogListsTheMissionsWithTheirRewardsAndTheBill() {
		goHome();
		takeMissions();
		GameHost.tap("startQuestlog");
		assertTrue(GameHost.shows(Globals.missions.get(0).name));
		assertTrue(GameHost.shows(Globals.missions.get(1).description));
		assertTrue(GameHost.shows(Globals.getMissionMoney() + " $"));
		assertTrue(GameHost.shows(Globals.curBill + " $"));

		GameHost.tap("ok");
		assertFalse(GameHost.shows(Globals.missions.get(0).name));
	}

	@Test
	public void aMissionIsAbortedOnlyOnceTheConfirmBoxSaysSo() {
		goHome();
		takeMissions();
		Mission second = Globals.curMissions.get(1);
		GameHost.tap("startQuestlog");
		// closeQuestion1 only opens the confirm box, and ok dismisses it with both missions kept;
		// only closeFirstMission removes the first one.
		GameHost.tap("closeQuestion1");
		assertTrue(GameHost.shows(text(R.string.T_MISSION_CANCEL)));
		GameHost.tap("ok");
		assertEquals(2, Globals.curMissions.size());

		GameHost.tap("startQuestlog");
		GameHost.tap("closeQuestion1");
		GameHost.tap("closeFirstMission");
		assertEquals(List.of(second), Globals.curMissions);
	}

	@Test
	public void theNewspaperShowsTomorrowsWeatherTheCatchOfTheDayAndThePrices() {
		goHome();
		GameHost.tap("startNewspaper");
		int[] weathers = { R.string.T_HOME_NEWSPAPER_WEATHER_SUN, R.string.T_HOME_NEWSPAPER_WEATHER_RAIN,
				R.string.T_HOME_NEWSPAPER_WEATHER_THUNDERSTORM };
		// Index 1 of the forecast is tomorrow, and its type picks the string: type 2, for example,
		// selects the thunderstorm text.
		assertTrue(GameHost.shows(text(weathers[Globals.weatherForecast.get(1).getType()])));
		// The catch of the day has a framed picture.
		boolean framed = false;
		for (CCNode node : GameHost.nodes(GameHost.scene()))
			framed |= shows(node, Globals.catchOfTheDay.name + "_t00.png") && shows(node.parent(), "news_picborder.png");
		assertTrue(framed);
		assertTrue(GameHost.shows("$ x 2"));
		// One price a kind of fish: its money moved by the offer, demand and chance of the day.
		Map<Integer, Fish> kinds = new HashMap<Integer, Fish>();
		for (Fish f : FishConfig.sharedInstance().getAllFishes())
			kinds.putIfAbsent(f.kind, f);
		for (Fish f : kinds.values()) {
			// Price = money × (1 − offer/100 + demand/100 + random/100), cut to an int: money 100,
			// offer 10, demand 5 and random −3 give 92, shown as "92 $".
			float price = f.money - Globals.offerMod.get(f) / 100f * f.money + Globals.demandMod.get(f) / 100f * f.money
					+ Globals.randomMod.get(f) / 100f * f.money;
			assertTrue(GameHost.shows((int) price + " $"));
		}

		GameHost.tap("ok");
		assertFalse(GameHost.shows("$ x 2"));
	}

	@Test
	public void theLetterboxGivesTheCouponsWeaponThenTheNewMissionsInTheLog() {
		goHome();
		assertTrue(Globals.newPostAvailable && Globals.couponAvailable);
		int rounds = 0;
		for (int amount : Globals.curWeapons.values())
			rounds += amount;
		GameHost.tap("startMail");
		GameHost.run(1);

		assertTrue(GameHost.shows(text(R.string.T_REWARD_WEAPON)));
		assertFalse(Globals.couponAvailable);
		// Starting from minus the old total leaves only the rounds the mail added.
		int more = -rounds;
		for (Map.Entry<Weapon, Integer> w : Globals.curWeapons.entrySet())
			more += w.getValue();
		boolean oneStack = false;
		// Which weapon the coupon gives is not fixed, so the test passes if the added rounds equal
		// the stack size of any carried weapon.
		for (Weapon w : Globals.curWeapons.keySet())
			oneStack |= more == w.stacksize;
		assertTrue(oneStack);
		assertEquals(2, Globals.curMissions.size());

		// Closing the box opens the log with the new missions and disables the letterbox, the post
		// being taken.
		GameHost.tap("hideBox");
		GameHost.run(1);
		assertTrue(GameHost.shows(Globals.curMissions.get(0).name));
		assertFalse(Globals.newPostAvailable);
		assertFalse(GameHost.item("startMail").isEnabled());
	}

	@Test
	public void theRadioOpensTheSoundOptions() {
		goHome();
		GameHost.tap("turnSound");
		GameHost.run(0.5f);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The music seek bar tells the sound options apart from any other dialog.
		assertTrue(dialog.findViewById(R.id.seekbar_music) != null);
		dialog.findViewById(R.id.button_audio_back).performClick();
		GameHost.run(0.5f);
		assertFalse(dialog.isShowing());
		assertTrue(((HomeScene) GameHost.scene()).buttonMenu.visible());
	}

	@Test
	public void statisticsOpenTheScoresAndBackLeavesHomeForTheMap() {
		goHome();
		GameHost.tap("highscore");
		GameHost.run(1);
		assertTrue(GameHost.scene() instanceof HighscoreScene);
		GameHost.tap("onBackKey");
		GameHost.run(1);
		assertTrue(GameHost.scene() instanceof HomeScene);

		// A second back press leaves home for the map, as the first one left the scores for home.
		GameHost.tap("onBackKey");
		GameHost.run(1);
		assertTrue(GameHost.scene() instanceof MapScene);
	}
}
