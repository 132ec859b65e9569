/*
 * Checks the Rose scene reached from the map: her first-visit help, the five gifts she wishes for
 * at a stage, buying one with the player's money, and the rise in progress once all five are
 * bought. visitRose sets the tutorial flag and the money before tapping into the scene. wishes
 * reads the gift types from the scene's image items, and buyFirstWish taps through one purchase.
 * tearDown clears the static pay state a test leaves behind.
 */
package com.hg.dynamitefishing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.emagsoftware.gamebilling.api.GameInterface;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCNode;
import com.hg.dynamitefishing.extra.CCMenuItemImage;
import com.hg.dynamitefishing.scenes.MapScene;
import com.hg.dynamitefishing.scenes.RoseScene;
import com.welrivel.ido155.dynamitefishing.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Rose and her wished gifts, visited from the map. */
@RunWith(RobolectricTestRunner.class)
public class RoseJobsTest {
	@After
	public void tearDown() {
		GameInterface.paid = false;
		GameInterface.activated.clear();
	}

	/** From the map to Rose with that money, after her first-visit help unless firstVisit. */
	private static void visitRose(boolean firstVisit, int money) {
		GameHost.startOnMap();
		// Both values are set after the map has started and before the tap, so they replace the
		// launch's own values for this visit.
		Globals.tutorialRose = firstVisit;
		Globals.curMoney = money;
		GameHost.tap("startRose");
		GameHost.run(1);
		assertTrue(GameHost.scene() instanceof RoseScene);
	}

	/** The types of the gifts in Rose's thought bubbles. */
	private static List<Integer> wishes() {
		List<Integer> types = new ArrayList<Integer>();
		// Only image items that carry a gift count; their types come in the order the node walk
		// meets them, for example 0 to 4 at the first stage.
		for (CCNode node : GameHost.nodes(GameHost.scene())) {
			if (node instanceof CCMenuItemImage && ((CCMenuItemImage) node).gift != null)
				types.add(((CCMenuItemImage) node).gift.type);
		}
		return types;
	}

	/** Opens the first wished gift, buys it and closes its story page. */
	private static void buyFirstWish() {
		// Relies on the money covering the gift, since with too little money the buy page has no
		// ok item.
		GameHost.tap("start");
		GameHost.tap("ok");
		GameHost.tap("hideDiary");
	}

	@Test
	public void theFirstVisitShowsHerHelpUntilTappedThenBackLeavesForTheMap() {
		visitRose(true, 0);
		assertTrue(GameHost.shows(ResHandler.getString(R.string.T_HELP_FIRST_ROSE)));
		GameHost.tap("hideBox");
		GameHost.run(1);
		assertFalse(GameHost.shows(ResHandler.getString(R.string.T_HELP_FIRST_ROSE)));

		GameHost.tap("onBackKey");
		GameHost.run(1);
		assertTrue(GameHost.scene() instanceof MapScene);
	}

	@Test
	public void sheWishesTheStagesFiveGiftsAndOneTooDearCanOnlyBeCancelled() {
		// With 100 money the first gift is too dear, so its page has no ok item, and cancel leaves
		// both the money and the purchases unchanged.
		visitRose(false, 100);
		assertEquals(List.of(0, 1, 2, 3, 4), wishes());

		GameHost.tap("start");
		assertTrue(GameHost.shows(GiftConfig.sharedInstance().getAllGifts().get(0).name));
		assertNull(GameHost.item("ok"));
		GameHost.tap("cancel");
		assertEquals(100, Globals.curMoney);
		assertTrue(Globals.purchasedGifts.isEmpty());
	}

	@Test
	public void aBoughtGiftCostsItsPriceIsKeptAndOpensItsStoryPage() {
		visitRose(false, 1000);
		Gift flowers = GiftConfig.sharedInstance().getAllGifts().get(0);
		GameHost.tap("start");
		GameHost.tap("ok");

		// The gift's price is taken from the money, the gift is kept in purchasedGifts, and its
		// story page opens.
		assertEquals(1000 - flowers.cost, Globals.curMoney);
		assertEquals(List.of(flowers), Globals.purchasedGifts);
		assertTrue(GameHost.shows(ResHandler.getString(R.string.T_TEXT_GIFT_01)));
		GameHost.tap("hideDiary");
		// The bought gift leaves the bubbles, so only types 1 to 4 remain wished.
		assertEquals(List.of(1, 2, 3, 4), wishes());
	}

	@Test
	public void theFifthGiftRaisesProgressWhichUnlocksTheNextStage() {
		visitRose(false, 750);
		// Ending at 0 shows that 750 money covers exactly the first five gifts; progress stays 0
		// after four purchases and reaches 1 with the fifth, when gifts 5 to 9 become the wishes.
		for (int i = 0; i < 4; i++)
			buyFirstWish();
		assertEquals(0, Globals.curProgress);
		buyFirstWish();

		assertEquals(1, Globals.curProgress);
		assertEquals(0, Globals.curMoney);
		assertEquals(List.of(5, 6, 7, 8, 9), wishes());
		// The weapon shop now stocks the weapons of progress 1, the shoe among them.
		GameHost.tap("onBackKey");
		GameHost.run(1);
		// Clearing the flag skips the weapon shop's tutorial on this visit.
		Globals.tutorialWeaponShop = false;
		GameHost.tap("startWeapon");
		GameHost.run(2);
		boolean shoe = false;
		// The shop must hold an image item bound to weaponshop entry 6.
		for (CCNode node : GameHost.nodes(GameHost.scene()))
			shoe |= node instanceof CCMenuItemImage && ((CCMenuItemImage) node).weapon == Globals.weaponshop.get(6);
		assertTrue(shoe);
	}
}
