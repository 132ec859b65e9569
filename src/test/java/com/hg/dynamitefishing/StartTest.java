/*
 * A single Robolectric test: one GameHost.start must leave the menu scene current, the startGame
 * item present, and each Globals collection checked here filled during that start.
 */
package com.hg.dynamitefishing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.hg.dynamitefishing.scenes.MenuScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void theGameStartsOnTheMenuWithItsDataLoaded() {
		GameHost.start();

		assertTrue(GameHost.scene() instanceof MenuScene);
		assertNotNull(GameHost.item("startGame"));
		assertFalse(Globals.missions.isEmpty());
		assertFalse(Globals.weaponshop.isEmpty());
		assertFalse(Globals.allBirds.isEmpty());
		assertFalse(Globals.allTreasures.isEmpty());
		assertFalse(Globals.allBoats.isEmpty());
		assertFalse(Globals.weatherForecast.isEmpty());
	}
}
