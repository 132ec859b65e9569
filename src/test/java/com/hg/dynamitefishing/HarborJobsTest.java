package com.hg.dynamitefishing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.emagsoftware.gamebilling.api.GameInterface;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCMenuItem;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.dynamitefishing.actors.Boat;
import com.hg.dynamitefishing.extra.CCMenuItemImage;
import com.hg.dynamitefishing.scenes.HarborScene;
import com.hg.dynamitefishing.scenes.MapScene;
import com.hg.dynamitefishing.ui.WheelBar;
import com.hg.dynamitefishing.weapons.Weapon;
import com.hg.dynamitefishing.weapons.WeaponConfig;
import com.welrivel.ido155.dynamitefishing.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The boat shop, entered from the map. */
@RunWith(RobolectricTestRunner.class)
public class HarborJobsTest {
	@After
	public void tearDown() {
		GameInterface.paid = false;
		GameInterface.activated.clear();
	}

	/** From the map to the harbour at that progress, after its first-visit tutorial unless firstVisit. */
	private static void enterHarbor(boolean firstVisit, int progress) {
		GameHost.startOnMap();
		Globals.tutorialBoatShop = firstVisit;
		Globals.curProgress = progress;
		GameHost.tap("startHarbor");
		GameHost.run(firstVisit ? 1 : 3);
		assertTrue(GameHost.scene() instanceof HarborScene);
	}

	/** The tap item over that boat's hull, or null for a boat that can't be opened. */
	private static CCMenuItem boat(int type) {
		for (CCNode node : GameHost.nodes(GameHost.scene())) {
			if (node instanceof CCMenuItemImage && "showBoatInfo".equals(GameHost.selector((CCMenuItem) node))
					&& ((CCMenuItemImage) node).boat.type == type)
				return (CCMenuItem) node;
		}
		return null;
	}

	/** Drags the harbour (over the sky, away from the hulls) until the boat shows, and taps it. */
	/** The harbour entered with the smack (boat 1) owned and in use. */
	private static void enterHarborWithTheSmackInUse() {
		enterHarbor(false, 0);
		Boat smack = Globals.allBoats.get(1);
		Globals.purchasedBoats.add(smack);
		Globals.curBoat = smack;
	}

	private static void tapBoat(int type) {
		for (int i = 0; i < 10 && !GameHost.onScreen(boat(type)); i++)
			GameHost.drag(400, 250, 300, 250);
		CGPoint middle = GameHost.toGL(boat(type), boat(type).contentSize().width / 2, boat(type).contentSize().height / 2);
		GameHost.touch(middle.x, middle.y);
		GameHost.run(1.5f);
	}

	/** How many of each shown bar's three segments are lit, in the bar's order. */
	private static List<Integer> litSegments() {
		Object lit = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("boatshop_rudder_1.png");
		List<Integer> bars = new ArrayList<Integer>();
		for (CCNode node : GameHost.nodes(GameHost.scene())) {
			if (node instanceof WheelBar) {
				int count = 0;
				for (CCNode segment : node.children())
					count += ReflectionHelpers.getField(segment, "displayedFrame_") == lit ? 1 : 0;
				bars.add(count);
			}
		}
		return bars;
	}

	@Test
	public void theFirstVisitIntroducesTheBoatsWithTheFirstBoatsBar() {
		enterHarbor(true, 0);
		assertTrue(GameHost.shows(ResHandler.getString(R.string.T_TUTORIAL_POPUP_BOAT_01_BOATS)));

		GameHost.run(3);
		assertTrue(GameHost.shows(ResHandler.getString(R.string.T_TUTORIAL_POPUP_BOAT_02_ATTRIBUTES)));
		assertTrue(GameHost.shows(ResHandler.getString(R.string.T_BOAT_ATTRIBUTES_CARGO)));
		assertEquals(4, litSegments().size());
		assertFalse(Globals.tutorialBoatShop);
	}

	@Test
	public void aDragBrowsesTheBoatsAndATapShowsABoatsBarsUntilCancelledThenBackLeaves() {
		enterHarbor(false, 0);
		// At progress 0 the boats unlocked later are drawn but can't be opened.
		assertNull(boat(2));
		GameHost.drag(400, 250, 100, 250);
		assertFalse(GameHost.onScreen(boat(0)));

		tapBoat(1);
		// Cargo 30 of the best boat's 90, slots 5 of 8, speed 6 of 9, brake 1 of 1.
		assertEquals(List.of(1, 2, 2, 3), litSegments());
		assertTrue(GameHost.shows(ResHandler.getString(R.string.T_BOAT_ATTRIBUTES_BRAKE)));
		GameHost.tap("cancelInfo");
		GameHost.run(1);
		assertTrue(litSegments().isEmpty());

		GameHost.tap("onBackKey");
		GameHost.run(1);
		assertTrue(GameHost.scene() instanceof MapScene);
	}

	@Test
	public void aBoatBoughtWithGameMoneyIsOwnedAndInUse() {
		enterHarbor(false, 0);
		Globals.curMoney = 3000;
		tapBoat(1);
		GameHost.tap("buyBoat");
		GameHost.tap("ok");

		Boat smack = Globals.allBoats.get(1);
		assertEquals(1000, Globals.curMoney);
		assertTrue(Globals.purchasedBoats.contains(smack));
		assertEquals(smack, Globals.curBoat);
	}

	@Test
	public void switchingToAnOwnedBoatWithFewerSlotsReturnsTheSurplusWeaponForMoney() {
		enterHarborWithTheSmackInUse();
		// A fifth weapon: the bathtub has four slots.
		Weapon trigger = WeaponConfig.sharedInstance().getAllWeapons().get(12);
		Globals.curWeapons.put(trigger, 2 * trigger.stacksize);
		int stock = Globals.dailyWeaponsShop.get(trigger);

		tapBoat(0);
		GameHost.tap("buyBoat");
		assertTrue(GameHost.shows(ResHandler.getString(R.string.T_BOAT_WEAPON_SLOTS)));
		GameHost.tap("select");

		assertEquals(Globals.allBoats.get(0), Globals.curBoat);
		assertFalse(Globals.curWeapons.containsKey(trigger));
		assertEquals(4, Globals.curWeapons.size());
		assertEquals(2 * (int) trigger.price, Globals.curMoney);
		assertEquals(stock + 2, (int) Globals.dailyWeaponsShop.get(trigger));
	}

	@Test
	public void aBoatTappedWhileTheLastBoatsBarSlidesAwayIsTheOneShownAndSelected() {
		enterHarborWithTheSmackInUse();
		tapBoat(1);
		GameHost.tap("cancelInfo");
		// The bathtub, on screen, is tapped while the bar slides away: its bars show (slower than
		// the smack's), and its confirm puts it in use.
		tapBoat(0);
		assertEquals(List.of(1, 2, 1, 3), litSegments());
		GameHost.tap("buyBoat");
		assertEquals(Globals.allBoats.get(0), Globals.curBoat);
	}

	@Test
	public void thePaidBoatIsBoughtThroughThePayPromptOnlyOncePaid() {
		// The paid boat can be opened from progress 4.
		enterHarbor(false, 4);
		Boat nautilus = Globals.getRMBBoat();
		tapBoat(5);
		GameHost.tap("buyBoat");

		GameHost.tap("Pay_5");
		assertFalse(Globals.purchasedBoats.contains(nautilus));
		assertTrue(GameHost.item("Pay_5") != null);

		GameInterface.paid = true;
		GameHost.tap("Pay_5");
		assertTrue(Globals.purchasedBoats.contains(nautilus));
		assertEquals(nautilus, Globals.curBoat);
		assertEquals(0, Globals.curMoney);
		assertEquals(5, ResHandler.getContext().getSharedPreferences("savegameAll", 0).getInt("curBoat", -1));
	}
}
