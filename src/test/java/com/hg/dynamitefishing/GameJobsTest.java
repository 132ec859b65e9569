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
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.dynamitefishing.actors.Bird;
import com.hg.dynamitefishing.actors.Boat;
import com.hg.dynamitefishing.actors.Fish;
import com.hg.dynamitefishing.actors.Treasure;
import com.hg.dynamitefishing.extra.CCMenuItemImage;
import com.hg.dynamitefishing.extra.CCParticleExplosion;
import com.hg.dynamitefishing.scenes.GameScene;
import com.hg.dynamitefishing.scenes.MapScene;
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
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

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

	/**
	 * A player's saves: both tutorials done, these weapons (type, ammunition, ...) and missions,
	 * and sunshine (rain and storms blow the weapons aside).
	 */
	private static void player(int[] weapons, int... missions) {
		prefs("savegameAchiev").edit().putBoolean("tutorialLevel", false).commit();
		saved("tutorialMap", false);
		saved("weatherForecastSize", 3);
		for (int day = 0; day < 3; day++)
			saved("weatherDay" + day, Weather.W_SUNSHINE);
		saved("curWeaponsSize", weapons.length / 2);
		for (int i = 0; i < weapons.length / 2; i++) {
			saved("curWeapon" + i, weapons[2 * i]);
			saved("curAmmo" + i, weapons[2 * i + 1]);
		}
		saved("curMissionsSize", missions.length);
		for (int i = 0; i < missions.length; i++)
			saved("curMission" + i, missions[i]);
	}

	/** Launches the game and opens the map: the first Start buys the game, the second opens it. */
	private static void launch() {
		GameInterface.paid = true;
		GameHost.start();
		GameHost.touch(10, 10);
		GameHost.run(3);
		GameHost.touchItem("startGame");
		GameHost.touchItem("startGame");
		GameHost.run(1);
	}

	/** Goes fishing at a location of the map (its selector). */
	private static GameScene fish(String location) {
		GameHost.touchItem(location);
		GameHost.run(1);
		assertTrue(GameHost.scene() instanceof GameScene);
		return (GameScene) GameHost.scene();
	}

	private static GameScene trip(String location) {
		launch();
		return fish(location);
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
	private static void tap(float right) {
		GameHost.touch(Globals.getScreenW2() + right, Globals.getScreenH2() / 2);
	}

	/**
	 * Waits until the sky over the boat is clear (a while at most): a bird in the way knocks a
	 * weapon aside, or sets off contact dynamite.
	 */
	private static void clearSky() {
		for (float t = 0; t < 10 && birdNear(200); t += 0.1f)
			GameHost.run(0.1f);
	}

	/** The tap once the sky is clear. */
	private static void tapWater(float right) {
		clearSky();
		tap(right);
	}

	private static boolean birdNear(float distance) {
		for (Bird bird : Globals.birds) {
			if (bird.state != Bird.STATE_DEAD && Math.abs(onScreen(bird).x - onScreen(boat()).x) < distance)
				return true;
		}
		return false;
	}

	/** The weapon of that type that goes in play next (a touch has just thrown it). */
	private static Weapon thrown(int type) {
		Weapon before = inPlay(type);
		runUntil(() -> inPlay(type) != before && inPlay(type) != null, 2);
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

	/** Fish put at that point (the level's own way to place a fish). */
	private static Fish[] fishAt(CGPoint place, int count) {
		Fish[] fishes = new Fish[count];
		for (int i = 0; i < count; i++)
			fishes[i] = Fish.spawnAt(CGGeometry.CGPointMake(place.x, place.y), 0);
		return fishes;
	}

	private static Fish[] fishAt(CCNode place, int count) {
		return fishAt(place.position, count);
	}

	/** Where the weapon will be in that many seconds at its speed, no lower than the bed. */
	private static CGPoint ahead(Weapon weapon, float seconds) {
		CGPoint speed = speed(weapon);
		return CGGeometry.CGPointMake(weapon.position.x + speed.x * seconds, Math.max(15, weapon.position.y + speed.y * seconds));
	}

	/** Fish put below the boat (the level's own way to place a fish), to be moved into a blast. */
	private static Fish[] waiting(int count) {
		return fishAt(CGGeometry.CGPointMake(boat().position.x, Globals.mapWaterHeight / 2), count);
	}

	/**
	 * Moves the fish to where the weapon will be when it goes off, a fifth of a second before: put
	 * there before the weapon went in play, their first second (when nothing hurts them) is over.
	 */
	private static void into(Weapon weapon, Fish[] fishes) {
		runUntil(() -> weapon.curTime >= weapon.lifetime - 0.2f, 10);
		CGPoint at = ahead(weapon, weapon.lifetime - weapon.curTime);
		for (Fish fish : fishes)
			fish.setPosition(at.x, at.y);
	}

	/**
	 * Runs frame by frame until the weapon has gone off, and gives the fish that its blast could
	 * hurt as it went off: alive, past their first second and within its radius (less the little
	 * a frame moves them). The weapon keeps the place it had then; its speed is kept here.
	 */
	private static List<Fish> blast(Weapon weapon, float seconds) {
		List<Fish> reach = new ArrayList<Fish>();
		for (float t = 0; t < seconds && Globals.weapons.contains(weapon); t += 1 / 60f) {
			speedAtBlast = speed(weapon);
			reach.clear();
			for (Fish fish : Globals.fishes) {
				if (fish.state != Fish.STATE_DEAD && !(Boolean) ReflectionHelpers.getField(fish, "spawnImmunity")
						&& CGPointExtension.ccpDistance(fish.position, weapon.position) < weapon.radius - 3)
					reach.add(fish);
			}
			GameHost.run(1 / 60f);
		}
		assertFalse(Globals.weapons.contains(weapon));
		return reach;
	}

	private static CGPoint speedAtBlast;

	/** The weapon went off in the water, above the bed (where it would lie still), still sinking. */
	private static void wentOffSinking(Weapon weapon) {
		assertTrue(weapon.position.y < Globals.mapWaterHeight);
		assertTrue(weapon.position.y > 10);
		assertTrue(speedAtBlast.y < -20);
	}

	private static CGPoint speed(Weapon weapon) {
		CGPoint speed = new CGPoint();
		weapon.body.v(speed);
		return speed;
	}

	private static int ammo(int type) {
		for (Weapon weapon : Globals.curWeapons.keySet()) {
			if (weapon.type == type)
				return Globals.curWeapons.get(weapon);
		}
		return 0;
	}

	/** Opens the card hand and taps the card of that weapon type. */
	private static void choose(int type) {
		CCMenuItemImage card = null;
		// The hand card is new after each switch of weapon and takes a touch after half a second,
		// so a player may have to tap it again.
		for (int tap = 0; tap < 3 && (card == null || !GameHost.onScreen(card)); tap++) {
			GameHost.run(0.6f);
			if (!Globals.gameScene.hudLayer.curShowed)
				GameHost.touchItem("showWeapons");
			GameHost.run(0.6f);
			for (CCMenuItemImage c : Globals.gameScene.hudLayer.current) {
				if (c.weapon.type == type)
					card = c;
			}
		}
		assertTrue(GameHost.onScreen(card));
		CGPoint middle = GameHost.toGL(card, card.contentSize().width / 2, card.contentSize().height / 2);
		GameHost.touch(middle.x, middle.y);
		GameHost.run(0.6f);
		assertEquals(type, boat().red.curWeapon.type);
	}

	/** Throws the chosen weapon by the boat and waits until it is in the water. */
	private static Weapon drop(int type) {
		tapWater(0);
		Weapon weapon = thrown(type);
		runUntil(() -> weapon.position.y < Globals.mapWaterHeight - 20, 4);
		return weapon;
	}

	private static boolean any(Fish[] fishes, Predicate<Fish> test) {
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
		launch();
		SensorManager sensors = (SensorManager) Main.instance.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager device = Shadows.shadowOf(sensors);
		device.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		fish("startRiver");
		float band = Globals.mapWaterHeight + 10;

		// The right half of the band moves the boat right; releasing (the device level) stops it.
		float x = boat().position.x;
		GameHost.hold(Globals.getScreenW() - 20, band, 0.5f);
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
		// The one-way meter starts again at the turn and then counts the way back.
		assertEquals((x - boat().position.x) / 1000, Globals.curBoatMeterOneWay, 0.002f);
		GameHost.run(0.5f);
		x = boat().position.x;
		GameHost.run(0.5f);
		assertEquals(x, boat().position.x, 0.01f);

		// Tilting the device to its right moves it right, holding it level stops it.
		device.sendSensorEventToListeners(tilt(sensors, 1.5f));
		GameHost.run(0.5f);
		assertTrue(boat().position.x > x + 50);
		assertEquals((boat().position.x - x) / 1000, Globals.curBoatMeterOneWay, 0.002f);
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
	public void aTapOrASwipeThrowsAndTheDynamiteGoesOffSinkingThroughTheWater() {
		player(new int[] { 2, 10 });
		trip("startRiver");
		Boat boat = boat();

		// The strength comes from the tap's distance to the throw centre: a near tap drops the
		// dynamite by the boat, a far one throws it away. Either sinks through the water, where the
		// fish swim, until its fuse ends.
		tapWater(0);
		Weapon near = thrown(2);
		assertEquals(9, ammo(2));
		assertEquals(0, speed(near).x, 5);
		GameHost.run(0.3f);
		assertEquals(boat.position.x, near.position.x, 20);
		blast(near, 4);
		wentOffSinking(near);

		tapWater(150);
		Weapon far = thrown(2);
		assertTrue(speed(far).x > 100);
		blast(far, 4);
		assertTrue(far.position.x > boat.position.x + 50);
		wentOffSinking(far);

		// A swipe that starts by the middle of the screen throws the way it goes.
		float middleX = Globals.getScreenW2(), middleY = Globals.getScreenH2() + 40;
		clearSky();
		GameHost.drag(middleX, middleY, middleX - 100, middleY + 40);
		Weapon swiped = thrown(2);
		assertTrue(speed(swiped).x < -100);
		blast(swiped, 4);
		assertTrue(swiped.position.x < boat.position.x - 50);
		wentOffSinking(swiped);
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
		// (The fuse dynamite goes off in the throwing test, the nuclear bomb in the bomb's.)

		// The fridge freezes the fish it meets, the old boot stuns them.
		choose(4);
		Fish[] fishes = fishAt(drop(4), 2);
		runUntil(() -> any(fishes, fish -> fish.state == Fish.STATE_FREEZE), 1);
		// A frozen fish stays in its ice when a blast nearby alarms the others.
		for (Fish fish : fishes)
			if (fish.state == Fish.STATE_FREEZE) {
				fish.alarmed(fish.position);
				assertEquals(Fish.STATE_FREEZE, fish.state);
			}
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
		Fish[] confused = waiting(2);
		into(drop(7), confused);
		gone(7, 2);
		assertTrue(any(confused, fish -> fish.confused));
		// The battery shocks what is near every two seconds.
		choose(5);
		Weapon battery = drop(5);
		runUntil(() -> battery.curTime >= 2.6f, 5);
		Fish[] shocked = fishAt(battery, 2);
		// They swim off; shortly before the next shock, they are back by it.
		runUntil(() -> (Float) ReflectionHelpers.getField(battery, "shockTime") < 0.2f, 2);
		for (Fish fish : shocked)
			fish.setPosition(battery.position.x, battery.position.y);
		runUntil(() -> any(shocked, fish -> fish.state == Fish.STATE_DEAD), 0.5f);
		assertTrue(inPlay(5) != null);
		gone(5, 5);
		// The bear swims along the surface and the bull along the ground; each takes along the
		// fish it kills.
		for (int animal : new int[] { 17, 18 }) {
			choose(animal);
			Fish[] prey = waiting(6);
			tapWater(1);
			Weapon swimmer = thrown(animal);
			runUntil(() -> swimmer.position.x > boat().position.x + 60 && swimmer.position.y < Globals.mapWaterHeight, 4);
			// They are put in its way, just ahead of it.
			CGPoint at = ahead(swimmer, 0.2f);
			for (Fish fish : prey)
				fish.setPosition(at.x, swimmer.position.y);
			runUntil(() -> any(prey, fish -> fish.pierced), 3);
			gone(animal, 5);
		}
		// Voodoo strikes a fish near the boat with each touch, four times.
		choose(14);
		fishAt(boat(), 4);
		GameHost.run(1.1f);
		for (int strike = 1; strike <= 4; strike++) {
			List<Fish> alive = new ArrayList<Fish>();
			for (Fish fish : Globals.fishes) {
				if (fish.state != Fish.STATE_DEAD)
					alive.add(fish);
			}
			tap(0);
			int struck = 0;
			for (Fish fish : alive) {
				if (fish.state == Fish.STATE_DEAD || !Globals.fishes.contains(fish))
					struck++;
			}
			assertEquals(1, struck);
		}
		assertEquals(0, ammo(14));
		// Contact dynamite goes off when it touches a fish, long before its fuse (so it is thrown
		// away from the boat, where dead fish may float); the remote one at the next touch.
		choose(12);
		tapWater(150);
		Weapon contact = thrown(12);
		runUntil(() -> contact.position.y < Globals.mapWaterHeight - 10 || inPlay(12) == null, 2);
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
		Set<CCNode> bursts = new HashSet<CCNode>();
		runUntil(() -> {
			for (CCNode node : Globals.gameScene.panningLayer.children()) {
				if (node instanceof CCParticleExplosion)
					bursts.add(node);
			}
			return inPlay(21) == null;
		}, 15);
		assertEquals(3, bursts.size());
		// Uncle Otis flies over and takes down the birds he meets.
		choose(20);
		tapWater(0);
		Weapon otis = thrown(20);
		runUntil(() -> otis.position.y < Globals.getScreenH(), 3);
		Bird bird = Bird.spawnAt(CGGeometry.CGPointMake(otis.position.x, otis.position.y), 0);
		runUntil(() -> bird.state == Bird.STATE_DEAD, 1);
		gone(20, 8);
		// The latex dummy draws every bird to it (but those flying off with a stolen fish).
		choose(19);
		tapWater(0);
		thrown(19);
		runUntil(() -> {
			for (Bird b : Globals.birds) {
				if (b.state == Bird.STATE_IDLE && b.destination.y < Globals.getScreenH())
					return false;
			}
			return true;
		}, 1);
	}

	/** Kills fish below the boat with the dynamite chosen and waits until the boat has them. */
	private static void catchFish(int type) {
		Fish[] fishes = waiting(3);
		tapWater(0);
		into(thrown(type), fishes);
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
		assertTrue(ammo(8) < 20);
		runUntil(() -> boat().red.curWeapon.type == 2, 2);

		// A bird near a boat with fish aboard may swoop down and take one.
		catchFish(2);
		GameHost.run(3);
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
		List<Fish> reach = blast(bomb, 6);
		assertFalse(reach.isEmpty());
		for (Fish fish : reach)
			assertEquals(Fish.STATE_DEAD, fish.state);
	}

	private static boolean shownAny(int... texts) {
		for (int text : texts) {
			if (shown(ResHandler.getString(text)))
				return true;
		}
		return false;
	}

	private static boolean cheering() {
		Object shown = ReflectionHelpers.getField(Globals.boats.get(0).red, "displayedFrame_");
		for (int i = 0; i < 8; i++)
			if (shown == CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("red_cheer_0" + i + ".png"))
				return true;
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
		int sprees = Globals.killingSpreeCount, money = Globals.killingSpreeMoney;
		Fish[] four = waiting(4);
		tapWater(0);
		into(thrown(2), four);
		runUntil(() -> inPlay(2) == null, 2);
		GameHost.run(0.2f);
		assertTrue(shownAny(R.string.T_MASS_KILLING_SPREE_1, R.string.T_MASS_KILLING_SPREE_2, R.string.T_MASS_KILLING_SPREE_3,
				R.string.T_MASS_KILLING_SPREE_4, R.string.T_MASS_KILLING_SPREE_5));
		assertEquals(sprees + 1, Globals.killingSpreeCount);
		assertTrue(Globals.killingSpreeMoney >= money + 3);
		// The redneck cheers at them.
		assertTrue(cheering());
		// They are the mission's three fish.
		Mission mission = Globals.curMissions.get(0);
		assertTrue(mission.finished);
		assertTrue(shown(ResHandler.getString(R.string.T_MISSION_ACCOMPLISHED) + "\n" + mission.name));

		// Blasts that kill more than a second apart are no spree...
		GameHost.run(3);
		Fish[] one = waiting(1);
		tapWater(0);
		into(thrown(2), one);
		runUntil(() -> inPlay(2) == null, 2);
		GameHost.run(1.2f);
		assertFalse(shownAny(spree));
		// ...two within a second are.
		money = Globals.killingSpreeMoney;
		Fish[] forLeft = waiting(2), forRight = waiting(2);
		tapWater(-200);
		Weapon left = thrown(2);
		GameHost.run(0.3f);
		tap(200);
		Weapon right = thrown(2);
		into(left, forLeft);
		into(right, forRight);
		runUntil(() -> inPlay(2) == null, 2);
		runUntil(() -> shown(ResHandler.getString(R.string.T_KILLING_SPREE_1)), 1.5f);
		assertTrue(Globals.killingSpreeMoney >= money + 5);
	}

	@Test
	public void aKillCountsForEachMissionEvenAfterOneStillWaitingForItsQuestFish() {
		// Mission 8 brings its quest fish at the river after four kills; mission 0 wants three fish
		// of any kind there.
		player(new int[] { 2, 10 }, 8, 0);
		trip("startRiver");
		GameHost.touch(100, 250);

		Fish[] one = waiting(1);
		tapWater(0);
		into(thrown(2), one);
		runUntil(() -> inPlay(2) == null, 2);
		// The first mission counts the kill towards its quest fish, the second as one of its fish.
		assertTrue(Globals.curMissions.get(1).curObjectAmountValue > 0);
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
		float stack = boat().fishstack.textureRect().size.height;
		Fish[] fishes = waiting(boat().cargoSpace + 10);
		tapWater(0);
		into(thrown(2), fishes);
		// The dead fish float up to the boat, which takes them in: cargo and catch bar grow.
		runUntil(() -> boat().curSpace == boat().cargoSpace, 10);
		assertTrue(boat().fishstack.textureRect().size.height > stack);
		GameHost.run(0.2f);
		assertTrue(shown(ResHandler.getString(R.string.T_GAME_BOAT_FULL)));
		assertFalse(Globals.newDayBeginn);
		runUntil(() -> GameHost.scene() instanceof SellScene, 6);
	}

	/** The back key, with the game's items given time to slide in. */
	private static void back() {
		GameHost.run(0.3f);
		GameHost.key(KeyEvent.KEYCODE_BACK);
		GameHost.run(2.5f);
	}

	@Test
	public void thePauseMenuResumesShowsTheMissionsAndEndsFishingOrTheDay() {
		player(new int[] { 2, 10 }, 0);
		// More money than the day's bill: the day may end.
		saved("money", 5000);
		trip("startRiver");
		GameHost.touch(100, 250);

		// This channel's menu has no sound or help entry and no confirm boxes.
		back();
		assertTrue(Globals.isIngamePause);
		for (String entry : new String[] { "resumeIngame", "makeQuestlog", "startSellSceneAndEndDay", "startSellScene" })
			assertTrue(GameHost.onScreen(GameHost.item(entry)));
		assertEquals(null, GameHost.item("turnSound"));
		GameHost.touchItem("resumeIngame");
		assertFalse(Globals.isIngamePause);

		// A tap on the clock pauses too; the mission log shows this level's missions until a tap.
		GameHost.run(0.6f);
		GameHost.touchItem("onBackKey");
		GameHost.run(2.5f);
		GameHost.touchItem("makeQuestlog");
		GameHost.run(1);
		assertTrue(shown(Globals.curMissions.get(0).name));
		GameHost.touch(100, 250);
		assertFalse(Globals.isIngamePause);

		// Ending the fishing leads to the evaluation; the day goes on.
		back();
		GameHost.touchItem("startSellScene");
		runUntil(() -> GameHost.scene() instanceof SellScene, 1);
		assertFalse(Globals.newDayBeginn);

		// Back on the map, another trip; ending the day leads to the evaluation of a day's end.
		GameHost.run(1);
		GameHost.touchItem("onBackKey");
		GameHost.run(2);
		GameHost.touchItem("startRiver");
		GameHost.run(1);
		GameHost.touch(100, 250);
		back();
		GameHost.touchItem("startSellSceneAndEndDay");
		runUntil(() -> GameHost.scene() instanceof SellScene, 1);
		assertTrue(Globals.newDayBeginn);
	}

	/** Holds the band on the side of the node until the boat is above it. */
	private static void steerTo(CCNode node) {
		float band = Globals.mapWaterHeight + 10;
		for (int i = 0; i < 100; i++) {
			float dx = node.position.x - boat().position.x;
			if (Math.abs(dx) > Globals.mapWidth / 2)
				dx -= Math.signum(dx) * Globals.mapWidth;
			if (Math.abs(dx) < 15)
				return;
			float x = dx < 0 ? 20 : Globals.getScreenW() - 20;
			GameHost.hold(x, band, 0.03f);
			GameHost.run(0.1f);
		}
	}

	/** Waits for the tutorial's next box and taps it away. */
	private static void nextBox(GameScene game, float seconds) {
		runUntil(() -> game.isBoxShown, seconds);
		GameHost.run(0.6f);
		GameHost.touch(100, 100);
		GameHost.run(0.5f);
	}

	@Test
	public void theTutorialLevelWalksItsStagesIntoTheEvaluationAndTheMapTutorial() {
		GameHost.start();
		GameHost.touch(10, 10);
		GameHost.run(3);
		GameHost.touchItem("startGame");
		GameHost.run(1);
		GameScene game = (GameScene) GameHost.scene();
		assertTrue(Globals.tutorialLevel);
		nextBox(game, 1);

		// Steer both ways.
		assertEquals(0, game.tutState);
		float band = Globals.mapWaterHeight + 10;
		GameHost.hold(20, band, 1);
		GameHost.hold(Globals.getScreenW() - 20, band, 2);
		nextBox(game, 1);
		// Shoot one of the ten birds.
		assertEquals(1, game.tutState);
		assertEquals(10, Globals.birds.size());
		runUntil(() -> {
			for (Bird bird : new ArrayList<Bird>(Globals.birds)) {
				CGPoint at = onScreen(bird);
				if (!game.isBoxShown && bird.state != Bird.STATE_DEAD && at.x > 30 && at.x < Globals.getScreenW() - 30)
					GameHost.touch(at.x, at.y);
			}
			return game.isBoxShown;
		}, 30);
		nextBox(game, 1);
		// Throw the dynamite at a fish, then take it in.
		assertEquals(2, game.tutState);
		Fish[] two = waiting(2);
		tapWater(0);
		into(thrown(1), two);
		runUntil(() -> game.tutState == 3, 3);
		for (Fish fish : new ArrayList<Fish>(Globals.fishes)) {
			if (fish.state == Fish.STATE_DEAD && boat().curSpace == 0)
				steerTo(fish);
		}
		runUntil(() -> game.tutState == 4, 8);
		// Pick a weapon from the hand.
		choose(2);
		nextBox(game, 2);
		// The clock: five seconds later the pause menu offers only the end of the fishing.
		assertEquals(5, game.tutState);
		assertFalse(Globals.tutorialLevel);
		runUntil(() -> game.tutState == 6, 6);
		GameHost.run(2.5f);
		assertFalse(GameHost.item("resumeIngame").isEnabled());
		assertFalse(GameHost.item("startSellSceneAndEndDay").isEnabled());
		GameHost.touchItem("startSellScene");
		runUntil(() -> GameHost.scene() instanceof SellScene, 1);
		GameHost.run(1);
		GameHost.touchItem("onBackKey");
		runUntil(() -> shown(ResHandler.getString(R.string.T_TUTORIAL_POPUP_MAP_01_SHOPS)), 4);
		assertTrue(GameHost.scene() instanceof MapScene);
	}
}
