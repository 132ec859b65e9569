/*
 * Robolectric tests of the weapon scene entered from the map: the first-visit tutorial and the way
 * back to the map, which weapon types a progress puts on the shelf and its scrolling, a weapon's
 * dialog, buying a weapon until it sells out, selling the last stack, opening a dialog with an
 * empty shelf, the full-slots warning and the bank button. Each test begins with enterShop. The
 * helpers find menu items by walking GameHost.nodes of the current scene. tearDown resets the
 * static billing stub so that its state doesn't reach the next test.
 */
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
import com.hg.dynamitefishing.extra.CCMenuItemImage;
import com.hg.dynamitefishing.scenes.BankScene;
import com.hg.dynamitefishing.scenes.MapScene;
import com.hg.dynamitefishing.scenes.WeaponScene;
import com.hg.dynamitefishing.weapons.Weapon;
import com.welrivel.ido155.dynamitefishing.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/** The weapon shop, entered from the map. */
@RunWith(RobolectricTestRunner.class)
public class WeaponShopJobsTest {
	@After
	public void tearDown() {
		GameInterface.paid = false;
		GameInterface.activated.clear();
	}

	/** From the map to the weapon shop at that progress, after its first-visit tutorial unless firstVisit. */
	private static void enterShop(boolean firstVisit, int progress) {
		GameHost.startOnMap();
		Globals.tutorialWeaponShop = firstVisit;
		Globals.curProgress = progress;
		GameHost.tap("startWeapon");
		GameHost.run(firstVisit ? 1 : 2);
		assertTrue(GameHost.scene() instanceof WeaponScene);
	}

	/** The weapon's item on the shelf, or among the weapons on board. */
	private static CCMenuItem weapon(int type, boolean onShelf) {
		for (CCNode node : GameHost.nodes(GameHost.scene())) {
			// An item whose grandparent is the scene counts as on board, and any other as on the
			// shelf; the first match in node order wins, and null means there is none.
			if (node instanceof CCMenuItemImage && ((CCMenuItemImage) node).weapon != null
					&& ((CCMenuItemImage) node).weapon.type == type && (node.parent().parent() != GameHost.scene()) == onShelf)
				return (CCMenuItem) node;
		}
		return null;
	}

	/** The types of the weapons on the shelf. */
	private static Set<Integer> shelf() {
		Set<Integer> types = new HashSet<Integer>();
		// Only types listed in Globals.weaponshop are asked for, so no other type can be in the
		// result.
		for (Weapon w : Globals.weaponshop) {
			if (weapon(w.type, true) != null)
				types.add(w.type);
		}
		return types;
	}

	private static void open(int type) {
		// The type must be on the shelf: otherwise weapon returns null and item.contentSize()
		// throws.
		GameHost.run(0.5f);
		CCMenuItem item = weapon(type, true);
		// Half the content size gives the item's middle in its own coordinates, which toGL turns
		// into the screen point that gets touched.
		CGPoint middle = GameHost.toGL(item, item.contentSize().width / 2, item.contentSize().height / 2);
		GameHost.touch(middle.x, middle.y);
	}

	private static String text(int id) {
		return ResHandler.getString(id);
	}

	@Test
	public void theFirstVisitExplainsTheShopBeforeBackLeavesForTheMap() {
		enterShop(true, 0);
		assertTrue(GameHost.shows(text(R.string.T_TUTORIAL_POPUP_WEAPONS_01_ARM)));
		// During the tutorial this back key doesn't leave the shop: the four texts follow at 2,
		// 4.5 and 7 seconds, the scene is still WeaponScene, and only a second back key after the
		// flag clears returns to the map.
		GameHost.tap("onBackKey");
		GameHost.run(2);
		assertTrue(GameHost.shows(text(R.string.T_TUTORIAL_POPUP_WEAPONS_02_YOURS)));
		GameHost.run(2.5f);
		assertTrue(GameHost.shows(text(R.string.T_TUTORIAL_POPUP_WEAPONS_03_BUYSELL)));
		GameHost.run(2.5f);
		assertTrue(GameHost.shows(text(R.string.T_TUTORIAL_POPUP_WEAPONS_04_SLOTS)));
		assertTrue(GameHost.scene() instanceof WeaponScene);
		GameHost.run(3);
		assertFalse(Globals.tutorialWeaponShop);

		GameHost.tap("onBackKey");
		GameHost.run(1);
		assertTrue(GameHost.scene() instanceof MapScene);
	}

	@Test
	public void todaysShelfHoldsTheUnlockedWeaponsInStockAndScrolls() {
		enterShop(false, 1);
		// Progress 1 unlocks the shoe (6) and the trigger (12); the storage bomb (15) is never shown.
		assertEquals(Set.of(0, 1, 2, 6, 8, 12), shelf());
		// Type 12 starts off screen, and a drag of 300 units to the left, from x 400 to 100,
		// brings it on.
		assertFalse(GameHost.onScreen(weapon(12, true)));
		GameHost.drag(400, 200, 100, 200);
		assertTrue(GameHost.onScreen(weapon(12, true)));
	}

	@Test
	public void aWeaponsDialogShowsItsDescriptionStockAndStacksOnBoard() {
		enterShop(false, 0);
		open(1);
		assertTrue(GameHost.shows(text(R.string.T_WEAPON_DYNAMITE)));
		assertTrue(GameHost.shows(text(R.string.T_WEAPON_DYNAMITE_DESC)));
		// At progress 0 the shop holds 10 dynamite and the player has 1 on board; the selling test
		// counts on this stock of 10.
		assertTrue(GameHost.shows(text(R.string.T_SHOP_WEAPON_STOCK) + " 10"));
		assertTrue(GameHost.shows(text(R.string.T_SHOP_WEAPON_PLAYER_STOCK) + " 1"));

		GameHost.tap("afterBuyUpdate");
		// After afterBuyUpdate the dialog's buyOne item no longer exists.
		assertNull(GameHost.item("buyOne"));
	}

	@Test
	public void buyingStacksTakesMoneyAndStockUntilTheWeaponIsSoldOut() {
		enterShop(false, 0);
		Globals.curMoney = 1000;
		Weapon big = Globals.weaponshop.get(2);
		open(2);
		// The slots are all taken, but a weapon on board takes more stacks.
		for (int i = 0; i < 7; i++)
			GameHost.tap("buyOne");

		// Seven buyOne taps use up today's stock of this weapon exactly: 600 of the 1000 is spent,
		// the stock ends at 0 and seven stacks of big.stacksize are on board.
		assertEquals(400, Globals.curMoney);
		assertEquals(0, (int) Globals.dailyWeaponsShop.get(big));
		assertEquals(7 * big.stacksize, (int) Globals.curWeapons.get(big));
		assertTrue(GameHost.shows(text(R.string.T_SHOP_WEAPON_STOCK) + " " + text(R.string.T_SHOP_WEAPON_SOLD_OUT)));
		GameHost.tap("afterBuyUpdate");
		// A weapon sold out today leaves the shelf once afterBuyUpdate has run.
		assertFalse(shelf().contains(2));
	}

	@Test
	public void sellingTheLastStackRefundsItAndFreesTheSlot() {
		enterShop(false, 0);
		Weapon dynamite = Globals.weaponshop.get(1);
		open(1);
		GameHost.tap("sellOne");

		// Money is not set here, so curMoney can equal exactly one price only if it was 0 on
		// entering.
		assertEquals((int) dynamite.price, Globals.curMoney);
		// One stack back into a stock of 10, as the dialog test shows for dynamite, gives 11.
		assertEquals(11, (int) Globals.dailyWeaponsShop.get(dynamite));
		assertFalse(Globals.curWeapons.containsKey(dynamite));
		// Selling the last stack removes the weapon, so one fewer is on board: three, where the
		// full-slots test counts four.
		assertEquals(3, Globals.curWeapons.size());
	}

	@Test
	public void withTheShelfSoldOutAWeaponOnBoardStillOpensItsDialog() {
		enterShop(false, 0);
		// Today's stock is sold out; the shop opened again has an empty shelf.
		Globals.dailyWeaponsShop.replaceAll((w, stock) -> 0);
		// Leaving and entering again makes the shelf get built from the zeroed stock.
		GameHost.tap("onBackKey");
		GameHost.run(1);
		GameHost.tap("startWeapon");
		GameHost.run(2);
		assertTrue(shelf().isEmpty());

		// buyWeapon is tapped here, not open, because open needs an item on the shelf.
		GameHost.tap("buyWeapon");
		assertTrue(GameHost.shows(text(R.string.T_SHOP_WEAPON_STOCK) + " " + text(R.string.T_SHOP_WEAPON_SOLD_OUT)));
		assertTrue(GameHost.item("sellOne").isEnabled());
	}

	@Test
	public void aNewWeaponWithEverySlotTakenOnlyWarnsUntilTapped() {
		enterShop(false, 1);
		Globals.curMoney = 1000;
		open(6);
		// The shoe (6) is not on board and every slot is taken, so its dialog shows the warning
		// and disables buyOne.
		assertTrue(GameHost.shows(text(R.string.T_WEAPON_FULL)));
		assertFalse(GameHost.item("buyOne").isEnabled());

		// A tap anywhere closes it.
		GameHost.tap("cancel");
		assertFalse(GameHost.shows(text(R.string.T_WEAPON_FULL)));
		// Still four weapons on board, so nothing was bought.
		assertEquals(4, Globals.curWeapons.size());
	}

	@Test
	public void theBankButtonLeadsToTheBank() {
		enterShop(false, 0);
		GameHost.tap("goToBank");
		GameHost.run(1);
		assertTrue(GameHost.scene() instanceof BankScene);
	}
}
