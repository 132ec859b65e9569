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
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.dynamitefishing.actors.Bird;
import com.hg.dynamitefishing.actors.Boat;
import com.hg.dynamitefishing.actors.Fish;
import com.hg.dynamitefishing.actors.Treasure;
import com.hg.dynamitefishing.extra.CCMenuItemImage;
import com.hg.dynamitefishing.extra.CCParticleExplosion;
import com.hg.dynamitefishing.scenes.GameScene;
import com.hg.dynamitefishing.scenes.SellScene;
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

	/** The weapon of that type once it is in play. */
	private static Weapon thrown(int type) {
		runUntil(() -> inPlay(type) != null, 2);
		return inPlay(type);
	}

	/** The weapon of that type that went in play last, or null. */
	private static Weapon inPlay(int type) {
		Weapon last = null;
		for (Weapon weapon : Globals.weapons) {
			if (weapon.type == type)
				last = weapon;
		}
		return last;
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

	/** Opens the card hand and taps the card of that weapon type. */
	private static void choose(int type) {
		// The hand card is new after each switch of weapon and takes a touch after half a second.
		GameHost.run(0.6f);
		GameHost.touchItem("showWeapons");
		GameHost.run(0.6f);
		CCMenuItemImage card = null;
		for (CCMenuItemImage c : Globals.gameScene.hudLayer.current) {
			if (c.weapon.type == type)
				card = c;
		}
		assertTrue(GameHost.onScreen(card));
		CGPoint middle = GameHost.toGL(card, card.contentSize().width / 2, card.contentSize().height / 2);
		GameHost.touch(middle.x, middle.y);
		GameHost.run(0.6f);
		assertEquals(type, boat().red.curWeapon.type);
	}

	/** Throws the chosen weapon by the boat and waits until it lies still or hovers. */
	private static Weapon drop(int type) {
		tapWater(0);
		Weapon weapon = thrown(type);
		float[] last = { -1 };
		runUntil(() -> {
			boolean still = Math.abs(weapon.position.y - last[0]) < 0.5f && weapon.position.y < Globals.mapWaterHeight;
			last[0] = weapon.position.y;
			return still;
		}, 4);
		return weapon;
	}

	/** Fish put where the weapon is (the level's own way to place a fish). */
	private static Fish[] fishAt(CCNode place, int count) {
		Fish[] fishes = new Fish[count];
		for (int i = 0; i < count; i++)
			fishes[i] = Fish.spawnAt(CGGeometry.CGPointMake(place.position.x, place.position.y), 0);
		return fishes;
	}

	private static boolean any(Fish[] fishes, java.util.function.Predicate<Fish> test) {
		for (Fish fish : fishes) {
			if (test.test(fish))
				return true;
		}
		return false;
	}

	private static void gone(int type, float seconds) {
		runUntil(() -> inPlay(type) == null, seconds);
		GameHost.run(0.5f);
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
		Weapon near = thrown(2);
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
		GameHost.run(0.5f);
		assertEquals(7, ammo(2));
		assertTrue(inPlay(2).position.x < boat.position.x - 30);
	}

	@Test
	public void eachWeaponKindDoesWhatItsClassSaysWhenItGoesOff() {
		int[] kinds = { 12, 13, 14, 4, 6, 16, 7, 5, 17, 18, 21, 19, 20 };
		int[] weapons = new int[kinds.length * 2];
		for (int i = 0; i < kinds.length; i++) {
			weapons[2 * i] = kinds[i];
			weapons[2 * i + 1] = 1;
		}
		player(weapons);
		trip("startRiver");

		// The fridge freezes the fish it meets, the old boot stuns them.
		choose(4);
		Fish[] fishes = fishAt(drop(4), 2);
		runUntil(() -> any(fishes, fish -> fish.state == Fish.STATE_FREEZE), 1);
		gone(4, 9);
		choose(6);
		Fish[] stunned = fishAt(drop(6), 2);
		runUntil(() -> any(stunned, fish -> fish.stunned), 1);
		gone(6, 9);
		// The sexy fish lures them, the blinding ape confuses those in reach when it goes off.
		choose(16);
		Fish[] lured = fishAt(drop(16), 2);
		runUntil(() -> any(lured, fish -> fish.inLove), 1);
		gone(16, 9);
		choose(7);
		Weapon ape = drop(7);
		runUntil(() -> ape.curTime >= ape.lifetime - 1.1f, 9);
		Fish[] confused = fishAt(ape, 2);
		gone(7, 2);
		assertTrue(any(confused, fish -> fish.confused));
		// The battery shocks what is near every two seconds.
		choose(5);
		Weapon battery = drop(5);
		runUntil(() -> battery.curTime >= 2.6f, 5);
		Fish[] shocked = fishAt(battery, 2);
		runUntil(() -> any(shocked, fish -> fish.state == Fish.STATE_DEAD), 1.5f);
		assertTrue(inPlay(5) != null);
		gone(5, 5);
		// The bear swims along the surface and the bull along the ground; each takes along the
		// fish it kills.
		for (int animal : new int[] { 17, 18 }) {
			choose(animal);
			tapWater(1);
			Weapon swimmer = thrown(animal);
			runUntil(() -> swimmer.position.x > boat().position.x + 60 && swimmer.position.y < Globals.mapWaterHeight, 4);
			Fish[] prey = fishAt(swimmer, 4);
			for (Fish fish : prey)
				fish.setPosition(fish.position.x + 150, fish.position.y);
			runUntil(() -> any(prey, fish -> fish.pierced), 3);
			gone(animal, 5);
		}
		// Voodoo strikes a fish near the boat with each touch, four times.
		choose(14);
		fishAt(boat(), 4);
		GameHost.run(1.1f);
		for (int strike = 1; strike <= 4; strike++) {
			java.util.List<Fish> alive = new java.util.ArrayList<Fish>();
			for (Fish fish : Globals.fishes) {
				if (fish.state != Fish.STATE_DEAD)
					alive.add(fish);
			}
			tapWater(0);
			int struck = 0;
			for (Fish fish : alive) {
				if (fish.state == Fish.STATE_DEAD || !Globals.fishes.contains(fish))
					struck++;
			}
			assertEquals(1, struck);
		}
		assertEquals(0, ammo(14));
		// Contact dynamite goes off when it touches a fish, long before its fuse; the remote one
		// at the next touch.
		choose(12);
		tapWater(0);
		Weapon contact = thrown(12);
		for (Fish fish : fishAt(contact, 2))
			fish.setPosition(fish.position.x, fish.position.y - 30);
		runUntil(() -> inPlay(12) == null, 1);
		assertTrue(contact.curTime < contact.lifetime / 2);
		choose(13);
		drop(13);
		GameHost.run(1);
		assertNotNull(inPlay(13));
		GameHost.touch(100, Globals.getScreenH() - 20);
		assertEquals(null, inPlay(13));
		// The fireworks go up and burst three times.
		choose(21);
		tapWater(0);
		thrown(21);
		java.util.Set<CCNode> bursts = new java.util.HashSet<CCNode>();
		runUntil(() -> {
			for (CCNode node : Globals.gameScene.panningLayer.children()) {
				if (node instanceof CCParticleExplosion)
					bursts.add(node);
			}
			return inPlay(21) == null;
		}, 8);
		assertEquals(3, bursts.size());
		// Uncle Otis flies over and takes down the birds he meets.
		choose(20);
		tapWater(0);
		Weapon otis = thrown(20);
		runUntil(() -> otis.position.y < Globals.getScreenH(), 3);
		Bird bird = Bird.spawnAt(CGGeometry.CGPointMake(otis.position.x, otis.position.y), 0);
		runUntil(() -> bird.state == Bird.STATE_DEAD, 1);
		gone(20, 8);
		// The latex dummy draws every bird to it.
		choose(19);
		tapWater(0);
		runUntil(() -> {
			for (Bird b : Globals.birds) {
				if (b.state == Bird.STATE_IDLE)
					return false;
			}
			return true;
		}, 1);
	}

	/** Kills fish below the boat with the dynamite chosen and waits until the boat has them. */
	private static void catchFish(int type) {
		tapWater(0);
		Weapon weapon = thrown(type);
		fishAt(weapon, 1.3f, 3);
		runUntil(() -> boat().curSpace >= 1, 8);
	}

	@Test
	public void aTapNearABirdShootsItAndBirdsStealFromTheCargo() {
		player(new int[] { 2, 10, 8, 20 });
		trip("startRiver");

		// The dynamite is in hand; a tap by a bird fires the shotgun at it.
		Bird bird = Bird.spawnAt(CGGeometry.CGPointMake(boat().position.x + 100, Globals.getScreenH() * 0.8f), 0);
		CGPoint at = onScreen(bird);
		GameHost.touch(at.x, at.y);
		assertEquals(Bird.STATE_DEAD, bird.state);
		assertEquals(19, ammo(8));
		GameHost.run(1);
		assertEquals(2, boat().red.curWeapon.type);

		// A bird near a boat with fish aboard may swoop down and take one.
		catchFish(2);
		int cargo = boat().curSpace;
		for (int i = 0; i < 30; i++)
			Bird.spawnAt(CGGeometry.CGPointMake(boat().position.x + i * 10 - 150, Globals.getScreenH() * 0.8f), 1);
		runUntil(() -> boat().curSpace < cargo, 10);
		assertEquals(boat().curSpace, boat().cargo.size());
	}

	@Test
	public void theCardHandChoosesAWeaponAndTheBombIconBuysOrChoosesTheBomb() {
		player(new int[] { 0, 5, 2, 5 });
		trip("startRiver");
		assertEquals(0, boat().red.curWeapon.type);

		choose(2);
		GameHost.run(0.6f);
		for (CCMenuItemImage card : Globals.gameScene.hudLayer.current)
			assertFalse(GameHost.onScreen(card));

		// No bomb is stored: the icon asks to buy five (message 14), which the carrier refuses
		// until it is paid.
		GameInterface.paid = false;
		GameHost.run(0.6f);
		GameHost.touchItem("clickBombIcon");
		GameHost.run(0.5f);
		assertEquals(0, Globals.getBombWeaponNum());
		assertEquals(2, boat().red.curWeapon.type);
		GameInterface.paid = true;
		GameHost.touchItem("clickBombIcon");
		GameHost.run(0.5f);
		assertEquals(5, Globals.getBombWeaponNum());
		assertTrue(shown("x5"));
		// With bombs stored, the icon chooses one; dropped, it blasts all in its reach.
		GameHost.touchItem("clickBombIcon");
		GameHost.run(0.6f);
		assertEquals(15, boat().red.curWeapon.type);
		tapWater(0);
		Weapon bomb = thrown(15);
		assertEquals(4, Globals.getBombWeaponNum());
		runUntil(() -> inPlay(15) == null, 6);
		for (Fish fish : Globals.fishes) {
			if (CGPointExtension.ccpDistance(fish.position, bomb.position) < bomb.radius)
				assertEquals(Fish.STATE_DEAD, fish.state);
		}
	}

	private static boolean shownAny(int... texts) {
		for (int text : texts) {
			if (shown(ResHandler.getString(text)))
				return true;
		}
		return false;
	}

	@Test
	public void killsCountForSpreeBonusesAndMissions() {
		// Mission 0 wants three fish of any kind at the river.
		player(new int[] { 2, 10 }, 0);
		trip("startRiver");
		GameHost.touch(100, 250);
		// A first trip's quick tips show first; bonuses count after them.
		GameHost.run(10);
		int[] spree = { R.string.T_KILLING_SPREE_1, R.string.T_KILLING_SPREE_2, R.string.T_KILLING_SPREE_3, R.string.T_KILLING_SPREE_4 };

		// One blast that kills several fish pays a bonus by their number.
		tapWater(0);
		fishAt(thrown(2), 1.3f, 4);
		runUntil(() -> inPlay(2) == null, 2);
		GameHost.run(0.2f);
		assertTrue(shownAny(R.string.T_MASS_KILLING_SPREE_1, R.string.T_MASS_KILLING_SPREE_2, R.string.T_MASS_KILLING_SPREE_3,
				R.string.T_MASS_KILLING_SPREE_4, R.string.T_MASS_KILLING_SPREE_5));
		assertEquals(1, Globals.killingSpreeCount);
		assertTrue(Globals.killingSpreeMoney >= 3);
		// They are the mission's three fish.
		Mission mission = Globals.curMissions.get(0);
		assertTrue(mission.finished);
		assertTrue(shown(ResHandler.getString(R.string.T_MISSION_ACCOMPLISHED) + "\n" + mission.name));

		// Blasts that kill more than a second apart are no spree...
		GameHost.run(3);
		tapWater(0);
		fishAt(thrown(2), 1.3f, 1);
		runUntil(() -> inPlay(2) == null, 2);
		GameHost.run(1.2f);
		assertFalse(shownAny(spree));
		// ...two within a second are.
		int money = Globals.killingSpreeMoney;
		tapWater(-150);
		Weapon left = thrown(2);
		tapWater(150);
		Weapon right = thrown(2);
		fishAt(left, 1.3f, 1);
		fishAt(right, 1.3f, 1);
		runUntil(() -> inPlay(2) == null, 2);
		GameHost.run(1.2f);
		assertTrue(shown(ResHandler.getString(R.string.T_KILLING_SPREE_1)));
		assertTrue(Globals.killingSpreeMoney >= money + 5);
	}

	@Test
	public void anAchievementUnlocksWithItsPopup() {
		// Every tour of the town is done and every other place fished: the river completes them.
		player(new int[] { 2, 10 });
		for (String tour : new String[] { "tutorialHome", "tutorialBoatShop", "tutorialWeaponShop", "tutorialRose" })
			saved(tour, false);
		for (String place : new String[] { "visitMountain", "visitToxic", "visitHorror", "visitOcean", "visitCoast" })
			saved(place, true);
		trip("startRiver");
		GameHost.run(1);
		assertTrue(Achievements.sharedInstance().isAchieved(Achievements.ACH_GLOBE));
		assertTrue(shown(ResHandler.getString(R.string.T_ACHIEVEMENT_KILLER_NAME + 2 * Achievements.ACH_GLOBE)));
	}

	@Test
	public void theClockRuns25SecondsAnHourAndAt20TheTripEnds() {
		player(new int[] { 2, 10 });
		// The day was saved at 19:00.
		saved("time", 19);
		trip("startRiver");
		assertEquals(19, Globals.curTime);
		GameHost.run(23);
		assertEquals(19, Globals.curTime);
		GameHost.run(2);
		assertEquals(20, Globals.curTime);
		assertTrue(shown(ResHandler.getString(R.string.T_GAME_TIMEOUT)));
		assertTrue(Globals.newDayBeginn);
		runUntil(() -> GameHost.scene() instanceof SellScene, 6);
	}

	@Test
	public void aFullBoatEndsTheTrip() {
		player(new int[] { 2, 10 });
		trip("startRiver");
		tapWater(0);
		fishAt(thrown(2), 1.3f, boat().cargoSpace + 4);
		runUntil(() -> boat().curSpace == boat().cargoSpace, 10);
		GameHost.run(0.2f);
		assertTrue(shown(ResHandler.getString(R.string.T_GAME_BOAT_FULL)));
		assertFalse(Globals.newDayBeginn);
		runUntil(() -> GameHost.scene() instanceof SellScene, 6);
	}
}
