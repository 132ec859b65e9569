package com.hg.dynamitefishing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCLabelTTF;
import com.hg.android.cocos2d.CCNode;
import com.hg.dynamitefishing.actors.Boat;
import com.hg.dynamitefishing.actors.Fish;
import com.hg.dynamitefishing.actors.Treasure;
import com.hg.dynamitefishing.extra.CCMenuItemImage;
import com.hg.dynamitefishing.scenes.GameScene;
import com.hg.dynamitefishing.weapons.Weapon;
import com.welrivel.ido155.dynamitefishing.R;

import cn.emagsoftware.gamebilling.api.GameInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.function.BooleanSupplier;

/**
 * The jobs of a fishing trip (GameScene). A later trip is started as a player who finished both
 * tutorials and paid for the game does it: Start on the menu buys the game (the carrier stand-in
 * set to paid), Start again opens the map, and a location there starts the trip.
 */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {
	@After
	public void unpaid() {
		GameInterface.paid = false;
		GameInterface.activated.clear();
	}

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** Writes a value into both saves (the full one and the day's) for the next launch to load. */
	private static void saved(String key, Object value) {
		for (String name : new String[] { "savegameAll", "savegameDay" }) {
			SharedPreferences.Editor save = prefs(name).edit();
			if (value instanceof Boolean)
				save.putBoolean(key, (Boolean) value);
			else
				save.putInt(key, (Integer) value);
			save.commit();
		}
	}

	/** A player's saves: both tutorials done, these weapons (type, ammunition, ...) and missions. */
	private static void player(int[] weapons, int... missions) {
		prefs("savegameAchiev").edit().putBoolean("tutorialLevel", false).commit();
		saved("tutorialMap", false);
		saved("curWeaponsSize", weapons.length / 2);
		for (int i = 0; i < weapons.length / 2; i++) {
			saved("curWeapon" + i, weapons[2 * i]);
			saved("curAmmo" + i, weapons[2 * i + 1]);
		}
		saved("curMissionsSize", missions.length);
		for (int i = 0; i < missions.length; i++)
			saved("curMission" + i, missions[i]);
	}

	/** Launches the game and goes fishing at a location of the map (its selector). */
	private static GameScene trip(String location) {
		GameInterface.paid = true;
		GameHost.start();
		GameHost.touch(10, 10);
		GameHost.run(3);
		GameHost.touchItem("startGame");
		GameHost.touchItem("startGame");
		GameHost.run(1);
		GameHost.touchItem(location);
		GameHost.run(1);
		assertTrue(GameHost.scene() instanceof GameScene);
		return (GameScene) GameHost.scene();
	}

	private static void runUntil(BooleanSupplier condition, float seconds) {
		for (float t = 0; t < seconds && !condition.getAsBoolean(); t += 0.05f)
			GameHost.run(0.05f);
		assertTrue(condition.getAsBoolean());
	}

	/** Whether a label with that text shows on the screen. */
	private static boolean shown(String text) {
		for (CCNode node : GameHost.nodes(GameHost.scene())) {
			if (node instanceof CCLabelTTF && text.equals(GameHost.text((CCLabelTTF) node)) && GameHost.onScreen(node))
				return true;
		}
		return false;
	}

	private static Boat boat() {
		return Globals.boats.get(0);
	}

	/** Where a node of the map shows on the screen. */
	private static CGPoint onScreen(CCNode node) {
		float x = node.position.x + Globals.gameScene.panningLayer.position.x;
		if (x > Globals.getScreenW())
			x -= Globals.mapWidth;
		else if (x < 0)
			x += Globals.mapWidth;
		return CGGeometry.CGPointMake(x, node.position.y);
	}

	/** A tap below the water line, at that distance right of the throw centre (W/2, H/4). */
	private static void tapWater(float right) {
		GameHost.touch(Globals.getScreenW2() + right, Globals.getScreenH2() / 2);
		GameHost.run(0.5f);
	}

	/** The weapon of that type that is in play, or null. */
	private static Weapon inPlay(int type) {
		for (Weapon weapon : Globals.weapons) {
			if (weapon.type == type)
				return weapon;
		}
		return null;
	}

	/**
	 * Fish that swim where the weapon is, put there so that their first second (when nothing hurts
	 * them) ends before it goes off: the level's own way to place a fish.
	 */
	private static void fishAt(Weapon weapon, float secondsBeforeBlast, int count) {
		runUntil(() -> weapon.curTime >= weapon.lifetime - secondsBeforeBlast, 10);
		for (int i = 0; i < count; i++)
			Fish.spawnAt(CGGeometry.CGPointMake(weapon.position.x, weapon.position.y), 0);
	}

	private static int ammo(int type) {
		for (Weapon weapon : Globals.curWeapons.keySet()) {
			if (weapon.type == type)
				return Globals.curWeapons.get(weapon);
		}
		return 0;
	}

	private static int dead() {
		int dead = 0;
		for (Fish fish : Globals.fishes) {
			if (fish.state == Fish.STATE_DEAD)
				dead++;
		}
		return dead;
	}

	@Test
	public void enteringALevelBuildsItFromTheDataWithItsMusicAndAmbience() {
		// Mission 2 wants the quest fish at the river, mission 13 a chest there.
		player(new int[] { 1, 10 }, 2, 13);
		GameScene game = trip("startRiver");

		assertNotNull(game.panningLayer.skyBG1);
		assertNotNull(game.panningLayer.waterBG1);
		assertTrue(Globals.mapWidth > Globals.getScreenW());
		assertEquals(Globals.curLevel.fishAmount, Globals.fishes.size());
		assertEquals(Globals.curLevel.birdsAmount, Globals.birds.size());
		assertEquals(Globals.curLevel.treasureChestAmount, Globals.treasures.size());
		boolean questFish = false, questChest = false;
		for (Fish fish : Globals.fishes)
			questFish |= fish.fishID == 16;
		for (Treasure chest : Globals.treasures)
			questChest |= chest.questID == 13;
		assertTrue(questFish);
		assertTrue(questChest);
		assertEquals(8, Globals.curTime);
		// The level's missions show first; a tap closes their log.
		assertTrue(shown(Globals.curMissions.get(0).name));
		GameHost.touch(100, 250);
		assertFalse(Globals.isIngamePause);

		assertEquals("ingame_loop", Globals.audiobundle.loopkey);
		assertTrue(Globals.audiobundle.loop.isPlaying());
		GameHost.run(6);
		boolean ambience = false;
		for (int id = R.raw.ambience_river_1; id <= R.raw.ambience_river_5; id++)
			ambience |= Globals.audiobundle.lastPlayedSounds.contains("" + id);
		assertTrue(ambience);
	}

	@Test
	public void holdingTheBandTiltAndTheDpadSteerTheBoat() {
		prefs("options").edit().putBoolean("hasAccelerometer", true).commit();
		player(new int[] { 1, 10 });
		GameInterface.paid = true;
		GameHost.start();
		SensorManager sensors = (SensorManager) Main.instance.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager device = Shadows.shadowOf(sensors);
		device.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		GameHost.touch(10, 10);
		GameHost.run(3);
		GameHost.touchItem("startGame");
		GameHost.touchItem("startGame");
		GameHost.run(1);
		GameHost.touchItem("startRiver");
		GameHost.run(1);
		float band = Globals.mapWaterHeight + 10;

		// The right half of the band moves the boat right; releasing (the device level) stops it.
		float x = boat().position.x;
		GameHost.swipe(Globals.getScreenW() - 20, band, Globals.getScreenW() - 20, band, 0.5f);
		device.sendSensorEventToListeners(tilt(sensors, 0));
		assertTrue(boat().position.x > x + 50);
		GameHost.run(0.5f);
		x = boat().position.x;
		GameHost.run(0.5f);
		assertEquals(x, boat().position.x, 0.01f);

		// The d-pad's left key moves it left while held.
		GameHost.holdKey(KeyEvent.KEYCODE_DPAD_LEFT, 0.5f);
		device.sendSensorEventToListeners(tilt(sensors, 0));
		assertTrue(boat().position.x < x - 50);
		GameHost.run(0.5f);
		x = boat().position.x;
		GameHost.run(0.5f);
		assertEquals(x, boat().position.x, 0.01f);

		// Tilting the device to its right moves it right, holding it level stops it.
		device.sendSensorEventToListeners(tilt(sensors, 1.5f));
		GameHost.run(0.5f);
		assertTrue(boat().position.x > x + 50);
		device.sendSensorEventToListeners(tilt(sensors, 0));
		GameHost.run(0.5f);
		x = boat().position.x;
		GameHost.run(0.5f);
		assertEquals(x, boat().position.x, 0.01f);
	}

	/**
	 * A reading of the accelerometer with the screen's right side lowered by that many g: along the
	 * device's x axis when upright, its y axis when turned to landscape.
	 */
	private static SensorEvent tilt(SensorManager sensors, float g) {
		float pull = g * SensorManager.GRAVITY_EARTH;
		return SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { -pull, pull, SensorManager.GRAVITY_EARTH }).build();
	}

	@Test
	public void aTapOrASwipeThrowsAndTheBlastKillsFishThatFloatToTheBoat() {
		player(new int[] { 2, 10 });
		trip("startRiver");
		Boat boat = boat();

		// The strength comes from the tap's distance to the throw centre: a near tap drops the
		// dynamite by the boat, a far one throws it away.
		tapWater(0);
		assertEquals(9, ammo(2));
		Weapon near = inPlay(2);
		GameHost.run(0.5f);
		assertEquals(boat.position.x, near.position.x, 20);
		fishAt(near, 1.3f, 3);
		int[] stack = { (int) boat.fishstack.textureRect().size.height };
		runUntil(() -> inPlay(2) == null, 2);
		assertTrue(dead() >= 1);
		// The dead fish float up to the boat, which takes them in: cargo and catch bar grow.
		runUntil(() -> boat.curSpace >= 1, 5);
		assertTrue(boat.fishstack.textureRect().size.height > stack[0]);

		tapWater(150);
		assertEquals(8, ammo(2));
		GameHost.run(0.5f);
		assertTrue(inPlay(2).position.x > boat.position.x + 50);
		runUntil(() -> inPlay(2) == null, 4);

		// A swipe that starts by the middle of the screen throws the way it goes.
		float middleX = Globals.getScreenW2(), middleY = Globals.getScreenH2() + 40;
		GameHost.swipe(middleX, middleY, middleX - 100, middleY + 40, 0.3f);
		GameHost.run(1);
		assertEquals(7, ammo(2));
		assertTrue(inPlay(2).position.x < boat.position.x - 30);
	}
}
