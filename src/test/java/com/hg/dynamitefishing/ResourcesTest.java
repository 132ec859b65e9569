/*
 * Launches the game, loads the map images and shows the map scene, so the game's own loaders read
 * the level, boat, weapon, gift, fish, mission, bird and treasure data and the sprite frames of
 * both the menu and the map. It then checks how many entries each config parsed. Finally it scans
 * Robolectric's captured log for any entry reporting a missing data file, image or sprite frame.
 */
package com.hg.dynamitefishing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hg.android.cocos2d.CCDirector;
import com.hg.dynamitefishing.actors.BirdConfig;
import com.hg.dynamitefishing.actors.BoatConfig;
import com.hg.dynamitefishing.actors.FishConfig;
import com.hg.dynamitefishing.actors.TreasureConfig;
import com.hg.dynamitefishing.scenes.MapScene;
import com.hg.dynamitefishing.weapons.WeaponConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The data files and the sprite sheets of the menu and the map, read by the game's own loaders. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	@Test
	public void theLoadersReadEveryDataFileAndEveryFrameTheMenuAndMapAskFor() {
		GameHost.start();
		ImagesLoader.loadMapImages();
		CCDirector.sharedDirector().replaceScene(MapScene.scene());
		// A second of game time lets the map scene enter and ask for its frames before the counts
		// and the log are checked.
		GameHost.run(1);

		assertEquals(6, LevelConfig.sharedInstance().getAllLevels().size());
		assertEquals(6, BoatConfig.sharedInstance().getAllBoats().size());
		assertEquals(22, WeaponConfig.sharedInstance().getAllWeapons().size());
		assertEquals(31, GiftConfig.sharedInstance().getAllGifts().size());
		assertTrue(FishConfig.sharedInstance().getAllFishes().size() >= 16);
		assertTrue(MissionConfig.sharedInstance().getAllMissions().size() >= 82);
		assertFalse(BirdConfig.sharedInstance().getAllBirds().isEmpty());
		assertFalse(TreasureConfig.sharedInstance().getAllTreasures().isEmpty());
		// The loaders and the frame cache log each file or frame they can't find.
		for (ShadowLog.LogItem log : ShadowLog.getLogs())
			assertFalse(log.tag + ": " + log.msg, log.tag.equals("NSDictionary") || log.msg.startsWith("cannot read image") || log.msg.startsWith("no sprite frame"));
	}
}
