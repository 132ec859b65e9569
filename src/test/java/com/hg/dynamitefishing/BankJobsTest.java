/*
 * Takes a player from the map into the bank by touching the map's shop item. It checks that this
 * channel's bank lists no offers, that the bank's first-visit help shows and hides, and that back
 * returns to the map.
 */
package com.hg.dynamitefishing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.emagsoftware.gamebilling.api.GameInterface;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCMenuItem;
import com.hg.android.cocos2d.CCNode;
import com.hg.dynamitefishing.dlc.DlcItem;
import com.hg.dynamitefishing.dlc.DlcItemNode;
import com.hg.dynamitefishing.scenes.BankScene;
import com.hg.dynamitefishing.scenes.MapScene;
import com.welrivel.ido155.dynamitefishing.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bank, entered from the map. */
@RunWith(RobolectricTestRunner.class)
public class BankJobsTest {
	@After
	public void tearDown() {
		// Billing statics outlive a test in this JVM, so they are reset for the next one.
		GameInterface.paid = false;
		GameInterface.activated.clear();
	}

	@Test
	public void channel155sBankOffersNothingGreetsWithItsHelpAndLeavesForTheMap() {
		GameHost.startOnMap();
		// The map's shop button, the last of its bank items.
		CCMenuItem shop = null;
		// The loop keeps the last match, so the item taken is the final startBank item in tree
		// order.
		for (CCNode node : GameHost.nodes(GameHost.scene())) {
			if (node instanceof CCMenuItem && "startBank".equals(GameHost.selector((CCMenuItem) node)))
				shop = (CCMenuItem) node;
		}
		// Half a second passes first, because the game's buttons ignore earlier touches.
		GameHost.run(0.5f);
		// The item's middle in node space is converted to the GL coordinates that touch takes.
		CGPoint middle = GameHost.toGL(shop, shop.contentSize().width / 2, shop.contentSize().height / 2);
		GameHost.touch(middle.x, middle.y);
		GameHost.run(1);
		assertTrue(GameHost.scene() instanceof BankScene);

		// DlcItem lists offers for two other channels and the China Mobile group only.
		assertTrue(DlcItem.availableItems().isEmpty());
		for (CCNode node : GameHost.nodes(GameHost.scene()))
			assertFalse(node instanceof DlcItemNode);
		assertTrue(GameHost.shows(ResHandler.getString(R.string.T_HELP_FIRST_START_BANK)));
		assertTrue(Globals.visitBank);
		// hideBox closes the help box; the second that follows lets it leave the screen before the
		// check.
		GameHost.tap("hideBox");
		GameHost.run(1);
		assertFalse(GameHost.shows(ResHandler.getString(R.string.T_HELP_FIRST_START_BANK)));

		GameHost.tap("onBackKey");
		GameHost.run(1);
		assertTrue(GameHost.scene() instanceof MapScene);
	}
}
