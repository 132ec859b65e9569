package com.hg.dynamitefishing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLabelTTF;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.dynamitefishing.actors.Boat;
import com.hg.dynamitefishing.actors.Fish;
import com.hg.dynamitefishing.actors.FishConfig;
import com.hg.dynamitefishing.scenes.BankScene;
import com.hg.dynamitefishing.scenes.GameScene;
import com.hg.dynamitefishing.scenes.HarborScene;
import com.hg.dynamitefishing.scenes.HomeScene;
import com.hg.dynamitefishing.scenes.MapScene;
import com.hg.dynamitefishing.scenes.MenuScene;
import com.hg.dynamitefishing.scenes.RoseScene;
import com.hg.dynamitefishing.scenes.SellScene;
import com.hg.dynamitefishing.scenes.WeaponScene;
import com.welrivel.ido155.dynamitefishing.R;

import cn.emagsoftware.gamebilling.api.GameInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The jobs of the world map, the day's end, selling and the saves. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {
	@After
	public void unpay() {
		GameInterface.paid = false;
		GameInterface.activated.clear();
	}

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** Launches the game and taps past the first-launch warning. */
	private static void launch() {
		GameHost.start();
		GameHost.touch(240, 160);
	}

	/**
	 * A player past the tutorial trip and the map tutorial (as their saves hold it) buys the game
	 * from the menu and opens the map.
	 */
	private static MapScene toMap() {
		prefs("savegameAchiev").edit().putBoolean("tutorialLevel", false).commit();
		prefs("savegameAll").edit().putBoolean("tutorialMap", false).commit();
		prefs("savegameDay").edit().putBoolean("tutorialMap", false).commit();
		GameInterface.paid = true;
		launch();
		return fromMenuToMap();
	}

	private static MapScene fromMenuToMap() {
		GameHost.touchItem("startGame");
		GameHost.run(0.5f);
		if (GameHost.scene() instanceof MenuScene)
			GameHost.touchItem("startGame");
		GameHost.run(1.5f);
		return (MapScene) GameHost.scene();
	}

	private static <T> T field(Object owner, String name) {
		return ReflectionHelpers.getField(owner, name);
	}

	/**
	 * Drags the map to bring the place near the middle of the screen (from a point clear of the
	 * HUD and the bottom buttons), then taps it.
	 */
	private static void tapPlace(String selector) {
		CCNode place = GameHost.item(selector);
		CGPoint at = GameHost.toGL(place, place.contentSize().width / 2, place.contentSize().height / 2);
		if (Math.abs(at.x - 235) > 150 || Math.abs(at.y - 150) > 80)
			GameHost.drag(at.x < 235 ? 100 : 370, at.y < 160 ? 60 : 250, 235 + (at.x < 235 ? 100 : 370) - at.x, 160 + (at.y < 160 ? 60 : 250) - at.y);
		GameHost.touchItem(selector);
		GameHost.run(0.5f);
	}

	/** How many labels on screen show that text. */
	private static int labels(String text) {
		int count = 0;
		for (CCNode n : GameHost.nodes(GameHost.scene())) {
			if (n instanceof CCLabelTTF && GameHost.onScreen(n) && text.equals(GameHost.text(n)))
				count++;
		}
		return count;
	}

	/** Pauses a trip (its missions, shown first, closed). */
	private static void pauseTrip() {
		if (GameHost.item("resumeIngame") != null) {
			GameHost.touchItem("resumeIngame");
			GameHost.run(1.5f);
		}
		GameHost.touchItem("onBackKey");
		GameHost.run(1.5f);
	}

	/** From a trip, the pause menu's "end fishing" leads to the sale. */
	private static void endFishing() {
		pauseTrip();
		GameHost.touchItem("startSellScene");
		GameHost.run(2);
	}

	/**
	 * A first launch: the tutorial trip, its sale, then the map tutorial's boxes up to its end,
	 * which asks to pay.
	 */
	private static void throughTheTutorials() {
		launch();
		GameHost.touchItem("startGame");
		GameHost.run(1);
		GameHost.touchItem("startTutorial");
		GameHost.run(1);
		// The trip's stages end with the clock (stage 5); its pause menu then offers "end fishing".
		Globals.gameScene.startTutorialTime();
		GameHost.run(6);
		GameHost.touchItem("startSellScene");
		GameHost.run(2);
		GameHost.touchItem("onBackKey");
		GameHost.run(1);
		assertTrue(GameHost.scene() instanceof MapScene);
		assertTrue(Globals.tutorialMap);

		for (String box : new String[] { "showTutorialRose", "showTutorialTextEnd" }) {
			for (int i = 0; i < 20 && (GameHost.item(box) == null || !GameHost.onScreen(GameHost.item(box))); i++)
				GameHost.run(1);
			GameHost.touchItem(box);
		}
		GameHost.run(3);
	}

	@Test
	public void theMapTutorialFollowsTheTutorialTripAndEndsInThePayPrompt() {
		throughTheTutorials();

		// Unpaid, the prompt fails and the game goes back to the menu, the tutorial done.
		assertTrue(GameHost.scene() instanceof MenuScene);
		assertFalse(Globals.tutorialMap);
		assertFalse(Globals.isBuyGame());
		assertFalse(prefs("savegameDay").getBoolean("tutorialMap", true));
	}

	@Test
	public void paidAtTheTutorialsEndTheMapOpensForPlay() {
		GameInterface.paid = true;
		throughTheTutorials();

		assertTrue(GameHost.scene() instanceof MapScene);
		assertTrue(Globals.isBuyGame());
		assertFalse(Globals.tutorialMap);
		assertTrue(GameHost.onScreen(GameHost.item("quickFishing")));
		// The tutorial's end shows the help labels once.
		assertTrue(GameHost.shows("River"));
	}

	@Test
	public void draggingScrollsTheMapWithinItsEdges() {
		MapScene map = toMap();
		CCSprite bg = field(map, "bg");
		float w = bg.contentSize().width * bg.scaleX(), h = bg.contentSize().height * bg.scaleX();
		float x = bg.position.x, y = bg.position.y;

		// A drag that starts on a place scrolls the map and does not open the place.
		CCNode home = GameHost.item("startHome");
		CGPoint at = GameHost.toGL(home, home.contentSize().width / 2, home.contentSize().height / 2);
		GameHost.drag(at.x, at.y, at.x - 50, at.y - 30);
		assertEquals(x - 50, bg.position.x, 0.01f);
		assertEquals(y - 30, bg.position.y, 0.01f);
		GameHost.run(0.5f);
		assertTrue(GameHost.scene() instanceof MapScene);

		// Dragged far to the right and up, its left and bottom edges stop at the screen's.
		GameHost.drag(50, 60, 450, 310);
		assertEquals(w / 2, bg.position.x, 0.01f);
		assertEquals(h / 2, bg.position.y, 0.01f);

		// Far to the left and down: its right edge at the screen's, its top under the HUD.
		GameHost.drag(450, 250, 50, 0);
		GameHost.drag(450, 250, 50, 0);
		float hud = ((CCSprite) field(map, "hud")).contentSize().height * 3 / 4;
		assertEquals(Globals.getScreenW() - w / 2, bg.position.x, 0.01f);
		assertEquals(Globals.getScreenH() - hud - h / 2, bg.position.y, 0.01f);
	}

	@Test
	public void aTapOnEachPlaceOpensIt() {
		toMap();
		Map<String, Class<?>> places = new HashMap<String, Class<?>>();
		places.put("startHarbor", HarborScene.class);
		places.put("startHome", HomeScene.class);
		places.put("startWeapon", WeaponScene.class);
		places.put("startRose", RoseScene.class);
		places.put("startBank", BankScene.class);
		for (Map.Entry<String, Class<?>> place : places.entrySet()) {
			tapPlace(place.getKey());
			assertEquals(place.getKey(), place.getValue(), GameHost.scene().getClass());
			// Back on the map as the sale leaves for it (each place's own way back is its job).
			ImagesLoader.loadMapImages();
			CCDirector.sharedDirector().replaceScene(MapScene.scene());
			GameHost.run(1.5f);
		}
	}

	@Test
	public void aTapOnAnUnlockedSpotStartsATripThere() {
		toMap();
		String[] spots = { "startRiver", "startMountain" };
		for (int level = 0; level < spots.length; level++) {
			tapPlace(spots[level]);
			assertTrue(GameHost.scene() instanceof GameScene);
			assertEquals(level, Globals.curLevel.type);
			endFishing();
			GameHost.touchItem("onBackKey");
			GameHost.run(1.5f);
			assertTrue(GameHost.scene() instanceof MapScene);
		}

		// With no weapon left, the "no dynamite" box shows instead.
		Globals.curWeapons.clear();
		tapPlace("startRiver");
		assertTrue(GameHost.scene() instanceof MapScene);
		assertTrue(GameHost.shows(RuntimeEnvironment.getApplication().getString(
				R.string.T_HELP_FIRST_START_DYNAMITE_04)));
	}

	@Test
	public void aLockedSpotOffersTheMapUnlockWhichOpensAllSpots() {
		MapScene map = toMap();
		GameInterface.paid = false;
		tapPlace("startToxic");
		GameHost.run(0.5f);
		assertTrue(GameHost.scene() instanceof MapScene);
		assertTrue((Boolean) field(map, "isLocToxic"));
		assertFalse(GameHost.shows("Toxic Lake"));

		GameInterface.paid = true;
		tapPlace("startOcean");
		GameHost.run(0.5f);
		assertTrue(GameHost.scene() instanceof MapScene);
		for (String spot : new String[] { "isLocToxic", "isLocOcean", "isLocCoast", "isLocHorror" })
			assertFalse(spot, (Boolean) field(map, spot));
		assertFalse(GameHost.shows("Locked"));

		String[] spots = { "startToxic", "startOcean", "startCoast", "startHorror" };
		for (int i = 0; i < spots.length; i++) {
			tapPlace(spots[i]);
			assertTrue(GameHost.scene() instanceof GameScene);
			assertEquals(2 + i, Globals.curLevel.type);
			endFishing();
			GameHost.touchItem("onBackKey");
			GameHost.run(1.5f);
		}
	}

	@Test
	public void quickFishingPicksASpotAndWeaponsAndStartsATrip() {
		toMap();
		assertTrue(Globals.couponAvailable);
		int weaponsBefore = 0;
		for (int ammo : Globals.curWeapons.values())
			weaponsBefore += ammo;

		GameHost.touchItem("quickFishing");
		GameHost.run(0.5f);

		assertTrue(GameHost.scene() instanceof GameScene);
		assertFalse(Globals.couponAvailable);
		assertEquals(2, Globals.curMissions.size());
		boolean missionSpot = false;
		for (Mission m : Globals.curMissions)
			missionSpot |= m.objectLocation == Globals.curLevel.type || m.objectLocation < 0 || m.objectLocation > 5;
		assertTrue(missionSpot);
		int weaponsAfter = 0;
		for (int ammo : Globals.curWeapons.values())
			weaponsAfter += ammo;
		assertTrue(weaponsAfter > weaponsBefore);
		assertTrue(Globals.curWeapons.size() <= Globals.curBoat.weaponSlots);
	}

	@Test
	public void quickFishingWithEverySlotTakenSellsOneForTheMissionWeaponAndTopsUpAmmo() {
		toMap();
		// The coupon stays at home; the one mission asks for the dynamite (80 a stack), not aboard.
		Globals.couponAvailable = false;
		Globals.newPostAvailable = false;
		Globals.curMissions.clear();
		Globals.curMissions.add(new Mission(5));
		Globals.curMoney = 1000;
		// Every slot is taken, each weapon with two stacks: the fridge (150 a stack) first, the
		// M16 (150 a stack, one more left in today's shop) and two that a trip's start
		// does not stock up.
		Globals.curWeapons.clear();
		for (int type : new int[] { 4, 9, 5, 6 })
			Globals.curWeapons.put(Globals.weaponshop.get(type), 2 * Globals.weaponshop.get(type).stacksize);
		Globals.dailyWeaponsShop.put(Globals.weaponshop.get(9), 1);

		GameHost.touchItem("quickFishing");

		// The fridge is sold back for five stacks of dynamite; the M16 gets the stack left.
		assertFalse(Globals.curWeapons.containsKey(Globals.weaponshop.get(4)));
		assertEquals(5 * 25, (int) Globals.curWeapons.get(Globals.weaponshop.get(1)));
		assertEquals(3 * 50, (int) Globals.curWeapons.get(Globals.weaponshop.get(9)));
		assertEquals(1000 + 2 * 150 - 5 * 80 - 150, Globals.curMoney);
	}

	@Test
	public void theHelpLabelsToggleAndStayToggledAfterARestart() {
		toMap();
		assertTrue(GameHost.shows("River"));
		GameHost.touchItem("showInfo");
		GameHost.run(1);
		assertFalse(GameHost.shows("River"));
		assertFalse(prefs("options").getBoolean("showInfo", true));

		launch();
		fromMenuToMap();
		GameHost.run(1);
		assertFalse(GameHost.shows("River"));
		GameHost.touchItem("showInfo");
		GameHost.run(1);
		assertTrue(GameHost.shows("River"));
	}

	@Test
	public void thePauseMenuResumesOrGoesBackToTheMenuSavingTheDay() {
		toMap();
		GameHost.touchItem("onBackKey");
		GameHost.run(2.5f);
		assertTrue(Globals.isIngamePause);
		// The money does not cover the bill yet: the day can't be ended.
		assertFalse(GameHost.item("beginnNewDay").isEnabled());
		GameHost.touchItem("resume");
		assertFalse(Globals.isIngamePause);
		assertNull(GameHost.item("resume"));

		backToTheMenu("yodo1OnConfirmDilalogCancel");
		assertTrue(GameHost.scene() instanceof MapScene);
		assertFalse(Globals.isIngamePause);

		assertEquals(-1, prefs("savegameDay").getInt("day", -1));
		backToTheMenu("yodo1OnConfirmDilalogOK");
		GameHost.run(0.5f);
		assertTrue(GameHost.scene() instanceof MenuScene);
		assertEquals(Globals.curDay, prefs("savegameDay").getInt("day", -1));
	}

	/** The pause menu's "main menu" and the answer to its confirm box. */
	private static void backToTheMenu(String answer) {
		GameHost.touchItem("onBackKey");
		GameHost.run(2.5f);
		GameHost.touchItem("yodo1StartMainMenu");
		GameHost.run(1);
		GameHost.touchItem(answer);
	}

	@Test
	public void endingTheDayPaysTheBillAndStartsANewMorning() {
		MapScene map = toMap();
		Main.instance.handler.sendEmptyMessage(12);
		GameHost.run(0.5f);
		int money = Globals.curMoney, bill = Globals.curBill, day = Globals.curDay;
		assertEquals(3000, money);
		Weather tomorrow = Globals.weatherForecast.get(1);

		GameHost.touchItem("onBackKey");
		GameHost.run(2.5f);
		GameHost.touchItem("beginnNewDay");
		GameHost.run(2);
		// The day's summary layer and its box are each drawn once.
		CCNode end = field(map, "clEnd");
		assertEquals(1, Collections.frequency(map.children(), end));
		assertEquals(1, Collections.frequency(end.children(), field(map, "enddaybox")));
		assertEquals(money - bill, Globals.curMoney);
		assertTrue(GameHost.shows(RuntimeEnvironment.getApplication().getString(
				R.string.T_GAME_BILL_PAID)));
		assertEquals(day + 1, Globals.curDay);
		assertEquals(day + 1, prefs("savegameAll").getInt("day", -1));
		assertEquals(tomorrow, Globals.weatherForecast.get(0));
		assertEquals(8, Globals.curTime);

		GameHost.touchItem("afterEndDay");
		GameHost.run(6);
		assertNull(GameHost.item("afterEndDay"));
		assertTrue((Boolean) field(map, "canScrollMap"));
		assertEquals(Globals.curBill + ";", hud(map, "expenses"));
		assertEquals((money - bill) + ";", hud(map, "money1"));
	}

	@Test
	public void withTooLittleMoneyTheDayIsLostAndTheFullSaveReloaded() {
		toMap();
		int day = Globals.curDay;
		// Late in the day, a trip runs to the clock's end.
		Globals.curTime = 19;
		Globals.hourTimer = 24;
		tapPlace("startRiver");
		// A spree earns less than the bill.
		Globals.killingSpreeCount = 1;
		Globals.killingSpreeMoney = 100;
		GameHost.run(8);
		assertTrue(GameHost.scene() instanceof SellScene);
		assertEquals(100, Globals.curMoney);
		GameHost.touchItem("onBackKey");
		GameHost.run(3);
		assertTrue(GameHost.shows(RuntimeEnvironment.getApplication().getString(
				R.string.T_GAME_BILL_NOT_PAID)));
		GameHost.touchItem("startMainMenu");
		GameHost.run(0.5f);

		// The sale is lost with the day.
		assertTrue(GameHost.scene() instanceof MenuScene);
		assertEquals(day, Globals.curDay);
		assertEquals(0, Globals.curMoney);
		assertEquals(0, prefs("savegameDay").getInt("money", -1));
		assertEquals(prefs("savegameAll").getInt("day", -1), prefs("savegameDay").getInt("day", -2));
	}

	@Test
	public void sellingTheCatchPaysEachKindMissionsAndSpreeDoubled() {
		toMap();
		Main.instance.handler.sendEmptyMessage(16);
		GameHost.run(0.5f);
		GameHost.touchItem("quickFishing");
		GameHost.run(12);
		assertTrue(GameHost.scene() instanceof GameScene);
		// Fish by the boat: on screen, where it can take them in (it leaves those it can't see).
		for (int i = 0; i < 3; i++)
			Fish.spawnAt(CGGeometry.CGPointMake(Globals.boats.get(0).position.x, Globals.mapWaterHeight / 2), 0);
		GameHost.run(0.2f);
		pauseTrip();
		// The boat has picked up the fish its dynamite killed; one mission is done, a spree paid.
		List<Fish> caught = Globals.boats.get(0).cargo;
		for (Fish f : new ArrayList<Fish>(Globals.fishes)) {
			if (caught.size() < 3) {
				f.state = 6;
				Globals.boats.get(0).colissionWith(f);
			}
		}
		assertFalse(caught.isEmpty());
		Mission done = Globals.curMissions.get(0), open = Globals.curMissions.get(1);
		done.finished = true;
		// The trip's kills may have finished the other one too; it is to stay open here.
		open.finished = false;
		Globals.killingSpreeCount = 2;
		Globals.killingSpreeMoney = 150;

		int sum = Globals.getMissionMoney() + 150;
		Map<Integer, Integer> kinds = new HashMap<Integer, Integer>();
		for (Fish f : caught)
			kinds.put(f.kind, kinds.containsKey(f.kind) ? kinds.get(f.kind) + 1 : 1);
		for (Fish f : caught) {
			if (!kinds.containsKey(f.kind))
				continue;
			// That day's price: the fish's money moved by the offer, demand and random shares.
			Fish kind = FishConfig.sharedInstance().getAllFishes().get(f.fishID);
			float p = f.money - Globals.offerMod.get(kind) / 100f * f.money + Globals.demandMod.get(kind) / 100f * f.money;
			int price = (int) (p + Globals.randomMod.get(kind) / 100f * f.money);
			sum += kinds.remove(f.kind) * price * (f.kind == Globals.catchOfTheDay.kind ? 2 : 1);
		}
		int money = Globals.curMoney;

		GameHost.touchItem("startSellScene");
		GameHost.run(2);
		assertTrue(GameHost.scene() instanceof SellScene);
		assertEquals(money + 2 * sum, Globals.curMoney);
		assertTrue(GameHost.shows(sum + " $"));
		assertEquals(0, Globals.killingSpreeMoney);
		assertTrue(done.type >= 60 || Globals.containsFinishedMission(done));
		assertEquals(1, Globals.curMissions.size());
		assertEquals(open.type, Globals.curMissions.get(0).type);

		GameHost.touchItem("onBackKey");
		GameHost.run(1.5f);
		assertTrue(GameHost.scene() instanceof MapScene);
	}

	@Test
	public void theCouponAndTheHudFollowTheState() {
		MapScene map = toMap();
		// A new day: the coupon and the post wait at home.
		assertTrue(GameHost.onScreen((CCSprite) field(map, "coupon")));
		assertTrue(GameHost.onScreen((CCSprite) field(map, "post")));
		assertHud(map);
		assertEquals("8>@", hud(map, "t"));
		assertEquals(0, shown("queststar.png"));
		String fresh = RuntimeEnvironment.getApplication().getString(R.string.T_SHOP_NEW);
		int news = labels(fresh);
		float love = ((CCSprite) field(map, "progressBar")).textureRect().size.width;

		Main.instance.handler.sendEmptyMessage(12);
		GameHost.run(0.5f);
		assertEquals("3000;", hud(map, "money1"));

		// A quick trip claims the coupon, takes two missions and visits a spot; gifts were bought.
		for (int i = 0; i < 5; i++)
			Globals.purchasedGifts.add(GiftConfig.sharedInstance().getAllGifts().get(i));
		GameHost.touchItem("quickFishing");
		GameHost.run(1);
		endFishing();
		GameHost.touchItem("onBackKey");
		GameHost.run(1.5f);
		map = (MapScene) GameHost.scene();
		assertNull(field(map, "coupon"));
		assertEquals(2, shown("queststar.png"));
		// The visited spot is no longer "new".
		assertTrue(labels(fresh) < news);
		assertTrue(((CCSprite) field(map, "progressBar")).textureRect().size.width > love);
		assertHud(map);
	}

	/** The text of a HUD label of the map. */
	private static String hud(MapScene map, String label) {
		return GameHost.text((CCNode) field(map, label));
	}

	private static void assertHud(MapScene map) {
		assertEquals(Globals.curMoney + ";", hud(map, "money1"));
		assertEquals(Globals.curBill + ";", hud(map, "expenses"));
		assertEquals(Globals.curWeapons.size() + "=" + Globals.curBoat.weaponSlots,
				hud(map, "maxDynamite"));
		assertEquals(Globals.weatherForecast.get(0).getType() > 0, field(map, "weather") != null);
	}

	/** How many sprites of the running scene show that frame. */
	private static int shown(String frame) {
		int count = 0;
		for (CCNode n : GameHost.nodes(GameHost.scene())) {
			if (n instanceof CCSprite && field(n, "displayedFrame_") == CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(frame))
				count++;
		}
		return count;
	}

	@Test
	public void moneyProgressWeaponsBoatsMissionsGiftsAndAchievementsSurviveARestart() {
		toMap();
		// Bought: money and the paid boat; a quick trip claims the coupon and takes missions and
		// weapons; five gifts at the Rose bring the first progress step.
		Main.instance.handler.sendEmptyMessage(12);
		Main.instance.handler.sendEmptyMessage(15);
		GameHost.run(0.5f);
		GameHost.touchItem("quickFishing");
		GameHost.run(1);
		endFishing();
		GameHost.touchItem("onBackKey");
		GameHost.run(1.5f);
		for (int i = 0; i < 5; i++)
			Globals.purchasedGifts.add(GiftConfig.sharedInstance().getAllGifts().get(i));
		Globals.curProgress = 1;
		backToTheMenu("yodo1OnConfirmDilalogOK");
		GameHost.run(0.5f);
		String before = saved();

		launch();
		assertEquals(before, saved());
		assertTrue(before, Globals.purchasedBoats.contains(Globals.getRMBBoat()));
		assertEquals(1, Globals.achConfig.dataFor(7));
		assertEquals(2, Globals.curMissions.size());
	}

	/** What the saves hold, as the game has it in hand. */
	private static String saved() {
		StringBuilder s = new StringBuilder();
		s.append(Globals.curMoney).append(' ').append(Globals.curProgress).append(' ').append(Globals.curWeapons.toString().hashCode());
		for (Boat boat : Globals.purchasedBoats)
			s.append(" boat ").append(boat.type);
		for (Mission m : Globals.curMissions)
			s.append(" mission ").append(m.type);
		for (Gift g : Globals.purchasedGifts)
			s.append(" gift ").append(g.type);
		for (int i = 0; i < 27; i++)
			s.append(" ach ").append(Globals.achConfig.isAchieved(i)).append(Globals.achConfig.dataFor(i));
		return s.toString();
	}
}
