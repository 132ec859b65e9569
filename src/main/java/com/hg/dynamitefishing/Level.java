/*
 * Builds one playable fishing level and keeps it stocked. The constructor loads the level's
 * settings and clears its lock when the unlock purchase is recorded. create() lays out the sky and
 * water tiles, sets Globals.mapWidth, adds rain and wind from the first forecast entry and
 * scatters plants, then lifts the in-game pause. fillwithBirdsFishes() does the first stocking of
 * fish, birds and treasure chests, serving the current missions' quest creatures before random
 * ones, and then spawns the player's boat. The spawnNew* methods later add at most one creature
 * each, off screen from the boat. They rely on weatherType and mapWidth, so create() must run
 * first.
 */
package com.hg.dynamitefishing;

import android.util.Log;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCParticleExamples;
import com.hg.android.cocos2d.CCParticleSystem;
import com.hg.android.cocos2d.CCTexture2D;
import com.hg.android.cocos2d.CCTextureCache;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.dynamitefishing.actors.Bird;
import com.hg.dynamitefishing.actors.Boat;
import com.hg.dynamitefishing.actors.Fish;
import com.hg.dynamitefishing.actors.FishConfig;
import com.hg.dynamitefishing.actors.Treasure;
import com.hg.dynamitefishing.extra.CCSprite;
import com.hg.dynamitefishing.ui.Plant;
import com.drateno.sdk.game.Drateno4GameSmsPay;

/**
 * Each spawn method honours its own cap (fishAmount, birdsAmount, treasureChestAmount) and the
 * allow checks, which read shared Globals lists and the current missions.
 */
public class Level {

	/**
	 * Chooses the scenery in create(): 0 river, 2 toxic, 3 ocean, 4 coast, 5 horror; any other
	 * value gives the mountain lake.
	 */
	public int map;
	/**
	 * Level id that is matched against the weather forecast's location and each creature's
	 * locations list.
	 */
	public int type;
	/**
	 * Number of extra map segments; create() builds size + 1 segments of three tiles each.
	 */
	public int size;
	public int floor;
	public int fishAmount;
	public int birdsAmount;
	public int treasureChestAmount;
	public float waterColor;
	public float waterOpacity;
	public float fishInfluence;
	/**
	 * Set by create(): 0 clear, 1 rain, 2 heavy rain; isFishAllowed compares fish against it.
	 */
	public int weatherType;
	public int locked; // 0 == free
	public String name;
	
	public Level (int type) {
		
		// Assigned before setPropertiesFor runs, so that call sees it on this object.
		this.type = type;
		LevelConfig.sharedInstance().setPropertiesFor(this);
		try {
			// A recorded purchase overrides the configured lock; any exception from the check is
			// swallowed and leaves locked as the config set it.
			boolean isPaid = Drateno4GameSmsPay.getInstance().isPaid(ResHandler.getContext(), "product_unlock_map");
			if (isPaid) {
				this.locked = 0;
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Builds the scene into Globals.gameScene.panningLayer and overwrites the shared map globals
	 * (mapWidth, mapWaterHeight, mapWaveHeight, gravity modifiers), so it expects a fresh scene.
	 */
	public void create() {
		
		// draw background images and add weather effects
		String bgName = null;
		String path = null;
		// The visit flag marks the chosen scenario as seen; path is only used for page tracking.
		switch (this.map) {
		case 0:
			path = "game/scenario/river";
			bgName = "river_";
			Globals.visitRiver = true;
			break;
		case 2:
			path = "game/scenario/toxic";
			bgName = "toxic_";
			Globals.visitToxic = true;
			break;
		case 3:
			path = "game/scenario/ocean";
			bgName = "ocean_";
			Globals.visitOcean = true;
			break;
		case 4:
			path = "game/scenario/coast";
			bgName = "coast_";
			Globals.visitCoast = true;
			break;
		case 5:
			path = "game/scenario/horror";
			bgName = "horror_";
			Globals.visitHorror = true;
			break;
		default:
			path = "game/scenario/mountain_lake";
			bgName = "mountain_lake";
			Globals.visitMountain = true;
			break;
		}
		Main.getInstance().trackPageView(path, false);
		
		int waterFloor = this.floor;
		// Every scenario uses the same water floor frames; only the sky frames depend on bgName.
		String waterName = "mountain_lake_fl_";
		
		// create sky and water backgrounds
		Globals.mapWidth = 0;
		// Each pass lays one segment: three sky tiles anchored top-left at screen height, then
		// three water tiles anchored bottom-left at y 0. Each tile starts at the previous tile's
		// scaled right edge. The panningLayer fields are overwritten each pass, so after the loop
		// they hold the last segment's tiles.
		for (int currentSize = 0; currentSize <= this.size; currentSize++) {
			
			// create sky
			Globals.gameScene.panningLayer.skyBG1 = CCSprite.spriteWithSpriteFrameName(bgName+"01.png");
			Globals.gameScene.panningLayer.skyBG1.setAnchorPoint(0, 1);
			Globals.gameScene.panningLayer.skyBG1.setPosition(CGPointExtension.ccp(Globals.mapWidth, Globals.getScreenH()));
			Globals.gameScene.panningLayer.skyBG1.setScaleX(ResHandler.aspectScaleX);
			Globals.gameScene.panningLayer.skyBG1.setScaleY(ResHandler.aspectScaleY);
			// Sky sits at z 2, below the surface strip (3) and the water tiles (10).
			Globals.gameScene.panningLayer.addChild(Globals.gameScene.panningLayer.skyBG1, 2); 
			
			Globals.gameScene.panningLayer.skyBG2 = CCSprite.spriteWithSpriteFrameName(bgName+"02.png");
			Globals.gameScene.panningLayer.skyBG2.setAnchorPoint(0, 1);
			Globals.gameScene.panningLayer.skyBG2.setPosition(CGPointExtension.ccp(Globals.gameScene.panningLayer.skyBG1.position.x + Globals.gameScene.panningLayer.skyBG1.contentSize().width * ResHandler.aspectScaleX, Globals.getScreenH()));
			Globals.gameScene.panningLayer.skyBG2.setScaleX(ResHandler.aspectScaleX);
			Globals.gameScene.panningLayer.skyBG2.setScaleY(ResHandler.aspectScaleY);
			Globals.gameScene.panningLayer.addChild(Globals.gameScene.panningLayer.skyBG2, 2); 
			
			Globals.gameScene.panningLayer.skyBG3 = CCSprite.spriteWithSpriteFrameName(bgName+"03.png");
			Globals.gameScene.panningLayer.skyBG3.setAnchorPoint(0, 1);
			Globals.gameScene.panningLayer.skyBG3.setPosition(CGPointExtension.ccp(Globals.gameScene.panningLayer.skyBG2.position.x + Globals.gameScene.panningLayer.skyBG2.contentSize().width * ResHandler.aspectScaleX, Globals.getScreenH()));
			Globals.gameScene.panningLayer.skyBG3.setScaleX(ResHandler.aspectScaleX);
			Globals.gameScene.panningLayer.skyBG3.setScaleY(ResHandler.aspectScaleY);
			Globals.gameScene.panningLayer.addChild(Globals.gameScene.panningLayer.skyBG3, 2);
			
			// create water fl_
			Globals.gameScene.panningLayer.waterBG1 = CCSprite.spriteWithSpriteFrameName(waterName+"01.png");
			Globals.gameScene.panningLayer.waterBG1.setAnchorPoint(0, 0);
			Globals.gameScene.panningLayer.waterBG1.setPosition(CGPointExtension.ccp(Globals.mapWidth, 0));
			Globals.gameScene.panningLayer.waterBG1.setScaleX(ResHandler.aspectScaleX);
			Globals.gameScene.panningLayer.waterBG1.setScaleY(ResHandler.aspectScaleY);
			Globals.gameScene.panningLayer.addChild(Globals.gameScene.panningLayer.waterBG1, 10);
			
			Globals.gameScene.panningLayer.waterBG2 = CCSprite.spriteWithSpriteFrameName(waterName+"02.png");
			Globals.gameScene.panningLayer.waterBG2.setAnchorPoint(0, 0);
			Globals.gameScene.panningLayer.waterBG2.setPosition(CGPointExtension.ccp(Globals.gameScene.panningLayer.waterBG1.position.x + Globals.gameScene.panningLayer.waterBG1.contentSize().width * ResHandler.aspectScaleX, 0));
			Globals.gameScene.panningLayer.waterBG2.setScaleX(ResHandler.aspectScaleX);
			Globals.gameScene.panningLayer.waterBG2.setScaleY(ResHandler.aspectScaleY);
			Globals.gameScene.panningLayer.addChild(Globals.gameScene.panningLayer.waterBG2, 10); 
			
			Globals.gameScene.panningLayer.waterBG3 = CCSprite.spriteWithSpriteFrameName(waterName+"03.png");
			Globals.gameScene.panningLayer.waterBG3.setAnchorPoint(0, 0);
			Globals.gameScene.panningLayer.waterBG3.setPosition(CGPointExtension.ccp(Globals.gameScene.panningLayer.waterBG2.position.x + Globals.gameScene.panningLayer.waterBG2.contentSize().width * ResHandler.aspectScaleX, 0));
			Globals.gameScene.panningLayer.waterBG3.setScaleX(ResHandler.aspectScaleX);
			Globals.gameScene.panningLayer.waterBG3.setScaleY(ResHandler.aspectScaleY);
			Globals.gameScene.panningLayer.addChild(Globals.gameScene.panningLayer.waterBG3, 10);
			
			// Adds three times the last water tile's scaled width. Example: tile width 480 and
			// scale 1 with size 1 gives two passes and mapWidth 2880.
			Globals.mapWidth += Globals.gameScene.panningLayer.waterBG3.contentSize().width *  ResHandler.aspectScaleX * 3;
		}
		// Taken from the last water tile; the surface strip and tint rows below are placed from
		// this height.
		Globals.mapWaterHeight = Globals.gameScene.panningLayer.waterBG3.contentSize().height * ResHandler.aspectScaleY;
		// Example: screen height 480, sky tile height 100, scale 1 gives 480 - 200 = 280.
		Globals.mapWaveHeight = Globals.getScreenH() - Globals.gameScene.panningLayer.skyBG1.contentSize().height * 2.0f * ResHandler.aspectScaleY;
		
		
		// create weather
		this.weatherType = 0;
		Globals.GRAVITY_MOD_HOR = 0;
		Globals.GRAVITY_MOD_VER = 0;
		// Only forecast entry 0 is consulted, and only when its location equals this level's type.
		if (Globals.weatherForecast.get(0).getLocation() == this.type && Globals.weatherForecast.get(0).getType() == 1) {
			
			// Textures loaded after this call, such as fire.png below, use full 32-bit RGBA.
			CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888);
			this.weatherType = 1;
			
			// retain adds a reference to the emitter before it is added to the scene.
			CCParticleSystem emitter = (CCParticleSystem) CCParticleExamples.CCParticleRain.node(CCParticleExamples.CCParticleRain.class).retain();
			emitter.setPositionType( CCParticleSystem.tCCPositionType.kCCPositionTypeGrouped ); 
			emitter.setEndColor(new CCTypes.ccColor4F(0.8f, 0.9f, 1.1f, 0.6f));
			// Lifetime grows with the vertical aspect scale, so drops cover the taller scaled
			// screen.
			emitter.setLife(0.8f * ResHandler.aspectScaleY);
			emitter.setLifeVar(0.1f);
			
			// The spawn position varies by 1.2 screen widths horizontally, so rain covers the
			// visible area with some margin.
			emitter.setPosVar(CGPointExtension.ccp(CCDirector.sharedDirector().winSize().width * 1.2f, 0));
			emitter.setStartSize(8);
			emitter.setStartSizeVar(2);
			// Random wind direction, -1 or 1.
			int dir = (Globals.rand.nextBoolean() ? -1 : 1) * 1;
			// Wind pushes against dir. Example: dir 1 gives GRAVITY_MOD_HOR -75 and angle -115, so
			// the drops slant to the left, matching the wind.
			Globals.GRAVITY_MOD_HOR = 75*-dir;
			Globals.GRAVITY_MOD_VER = 0;
			float angle = dir > 0 ? -115 : -75;
			emitter.setAngle(angle);
			emitter.setSpeed(200);
			emitter.setSpeedVar(30);
			emitter.setEmissionRate(100);
			if (dir > 0) {
				emitter.setStartSpin(15);
				emitter.setEndSpin(15);
			} else {
				emitter.setStartSpin(-15);
				emitter.setEndSpin(-15);
			}
			emitter.setContentSize(Globals.gameScene.panningLayer.contentSize());
			emitter.setTexture(CCTextureCache.sharedTextureCache().addImage("fire.png"));
			// Added to gameScene at z 9, not to the panning layer, so the rain stays in place
			// while the map pans.
			Globals.gameScene.addChild(emitter, 9);
			
		} else if (Globals.weatherForecast.get(0).getLocation() == this.type && Globals.weatherForecast.get(0).getType() == 2) {
			
			CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888);
			this.weatherType = 2;
			
			CCParticleSystem emitter = (CCParticleSystem) CCParticleExamples.CCParticleRain.node(CCParticleExamples.CCParticleRain.class).retain();
			emitter.setPositionType( CCParticleSystem.tCCPositionType.kCCPositionTypeGrouped ); 
			emitter.setEndColor(new CCTypes.ccColor4F(0.8f, 0.9f, 1.1f, 0.6f));
			emitter.setLife(0.6f);
			emitter.setLifeVar(0.1f);
			emitter.setContentSize(Globals.gameScene.panningLayer.contentSize());
			emitter.setStartSize(8);
			emitter.setStartSizeVar(2);
			emitter.setRadialAccel(0);
			emitter.setRadialAccelVar(1);
			emitter.setGravity(CGPointExtension.ccp(10, -10));
			int dir = (Globals.rand.nextBoolean() ? -1 : 1) * 1;
			Globals.GRAVITY_MOD_HOR = 150*-dir;
			Globals.GRAVITY_MOD_VER = 0;
			float angle = dir > 0 ? -115 : -75;
			emitter.setAngle(angle);
			emitter.setSpeed(250);
			emitter.setSpeedVar(30);
			emitter.setEmissionRate(150);
			if (dir > 0) {
				emitter.setStartSpin(15);
				emitter.setEndSpin(15);
			} else {
				emitter.setStartSpin(-15);
				emitter.setEndSpin(-15);
			}
			emitter.setTexture(CCTextureCache.sharedTextureCache().addImage("fire.png"));
			Globals.gameScene.addChild(emitter, 9);
		}
		
		// True for both rain types; it switches on the dark overlay below.
		boolean isRaining = false;
		if (Globals.weatherForecast.get(0).getLocation() == this.type && (Globals.weatherForecast.get(0).getType() == 1 || Globals.weatherForecast.get(0).getType() == 2)) {
			isRaining = true;
		}
		
		// create water surface
		for (float currentSize = 0; (int) currentSize < (int) Globals.mapWidth; currentSize += Globals.gameScene.panningLayer.waterBG.contentSize().width * ResHandler.aspectScaleX) {
			Globals.gameScene.panningLayer.waterBG = CCSprite.spriteWithSpriteFrameName("water_surface.png");
			Globals.gameScene.panningLayer.waterBG.setScaleX(ResHandler.aspectScaleX);
			Globals.gameScene.panningLayer.waterBG.setScaleY(ResHandler.aspectScaleY);
			Globals.gameScene.panningLayer.waterBG.setAnchorPoint(0, 1);
			Globals.gameScene.panningLayer.waterBG.setPosition(currentSize, Globals.getScreenH() - Globals.mapWaterHeight);
			Globals.gameScene.panningLayer.addChild(Globals.gameScene.panningLayer.waterBG, 3);
			
			// A blue, mostly transparent rectangle a quarter of a surface tile high (opacity 100
			// of 255). It sits at z 14, above the water tiles at z 10, and tints the strip just
			// above the water height.
			CCSprite trans = CCSprite.node(CCSprite.class);
			trans.setTextureRect(CGGeometry.CGRectMake(0, 0, Globals.gameScene.panningLayer.waterBG.contentSize().width, Globals.gameScene.panningLayer.waterBG.contentSize().height*0.25f));
			trans.setColor(CCTypes.ccc3(153, 196, 238));
			trans.setScaleX(ResHandler.aspectScaleX);
			trans.setScaleY(ResHandler.aspectScaleY);
			trans.setAnchorPoint(0, 0);
			trans.setOpacity(100);
			trans.setPosition(currentSize, Globals.mapWaterHeight);
			Globals.gameScene.panningLayer.addChild(trans, 14);
		}
		// The rain overlay is tiled across the full map width at the screen top, at z 80 so it
		// covers the other panning-layer children.
		if (isRaining) {
			for (float currentSize = 0; (int) currentSize < (int) Globals.mapWidth; currentSize += Globals.gameScene.panningLayer.waterBG.contentSize().width * ResHandler.aspectScaleX) {
				Globals.gameScene.panningLayer.waterBG = CCSprite.spriteWithSpriteFrameName("bad_weather.png");
				Globals.gameScene.panningLayer.waterBG.setScaleX(ResHandler.aspectScaleX);
				Globals.gameScene.panningLayer.waterBG.setScaleY(ResHandler.aspectScaleY);
				Globals.gameScene.panningLayer.waterBG.setAnchorPoint(0, 1);
				Globals.gameScene.panningLayer.waterBG.setPosition(currentSize, Globals.getScreenH());
				Globals.gameScene.panningLayer.addChild(Globals.gameScene.panningLayer.waterBG, 80);
			}
		}
		
		// plants
		for (int plants = 0; plants < (this.size+1) * 10; plants++) {
			Plant.spawnAt(CGPointExtension.ccp(Globals.rand.nextFloat() * Globals.mapWidth, 0));
		}
		
		// allow game updates now
		Globals.isIngamePause = false;
	}
	
	/**
	 * Tutorial levels skip all creatures and treasure but still get the boat and the reset scroll
	 * and kill counters.
	 */
	public void fillwithBirdsFishes() {
		
		if (!Globals.tutorialLevel) {
			// fill the world with birds, fish and treasures
			int realySpawnedFishes = 0;
			int tries1 = 0;
			for (Fish f : FishConfig.sharedInstance().getAllFishes()) {
				if (f.questID != null && f.questID.size() > 0) {
					for (Integer qID : f.questID) {
						// A quest fish is used when one of its quest ids equals the type of
						// mission 0 or mission 1. It must also pass a roll: spawnChance 30
						// succeeds when nextInt(100)+1 is at most 30, about 30 percent.
						if (((Globals.curMissions.size() >= 1 && Globals.curMissions.get(0) != null && qID == Globals.curMissions.get(0).type) || (Globals.curMissions.size() >= 2 && Globals.curMissions.get(1) != null && qID == Globals.curMissions.get(1).type)) && f.spawnChance >= Globals.rand.nextInt(100)+1) {
							if (isFishAllowed(f)) {
								// Each pass either spawns (rand 26..99, 74 of 100 values) or
								// counts a miss. Misses also use up the fishAmount budget, so the
								// loop always ends within fishAmount passes.
								while (isFishAllowed(f) && realySpawnedFishes+tries1 < this.fishAmount) {
									int rand = Globals.rand.nextInt(100);
									if (rand > 25) {
										Fish.spawn(f.fishID);
										realySpawnedFishes++;
									} else {
										tries1++;
									}
								}
							}
						}
					}
				}
			}
			
			// Quest misses are cleared so they do not count against the random fill's retry limit.
			tries1 = 0;	
			// Random fill draws only non-quest fish. The counter resets on each spawn, so the fill
			// stops after 400 failed draws in a row or once fishAmount is reached.
			while (realySpawnedFishes < this.fishAmount && tries1 < 400) {
				Fish rndFish = FishConfig.sharedInstance().getAllFishes().get(Globals.rand.nextInt(FishConfig.sharedInstance().getAllFishes().size()));
				if (rndFish.spawnChance >= Globals.rand.nextInt(100)+1) {
					if (rndFish.questID == null || (rndFish.questID != null && rndFish.questID.size() == 0)) {
						if (isFishAllowed(rndFish)) {
							Fish.spawn(rndFish.fishID);
							realySpawnedFishes++;
							tries1 = 0;
						}
					}
				}
				tries1++;
			}
			if (tries1 >= 399) {
				Log.e("fillwithBirdsFishes", "ABORT: to many tries to create new fishes, please check plist-data files");
			}
			
			int realySpawnedBirds = 0;
			int questBird = 0;
			int tries2 = 0;
			// Quest birds have no miss roll; a matching bird keeps spawning while allowed, up to
			// birdsAmount quest birds in total.
			for (Bird b : Globals.allBirds) {
				if (b.questID != null && b.questID.size() > 0) {
					for (Integer qID : b.questID) {
						if (((Globals.curMissions.size() >= 1 && Globals.curMissions.get(0) != null && qID == Globals.curMissions.get(0).type) || (Globals.curMissions.size() >= 2 && Globals.curMissions.get(1) != null && qID == Globals.curMissions.get(1).type)) && b.spawnChance >= Globals.rand.nextInt(100)+1) {
							if (isBirdAllowed(b)) {
								while (isBirdAllowed(b) && questBird < this.birdsAmount) {
									Bird.spawn(b.birdID);
									questBird++;
									realySpawnedBirds++;
								}
							}
						}
					}
				}
			}
			tries2 = 0;
			while (realySpawnedBirds < this.birdsAmount && tries2 < 400) {
				// nextInt needs a non-empty allBirds list whenever birds are still missing.
				Bird rndBird = Globals.allBirds.get(Globals.rand.nextInt(Globals.allBirds.size()));
				if (rndBird.spawnChance >= Globals.rand.nextInt(100)+1) {
					if (rndBird.questID == null || (rndBird.questID != null && rndBird.questID.size() == 0)) {
						if (isBirdAllowed(rndBird)) {
							Bird.spawn(rndBird.birdID);
							realySpawnedBirds++;
							tries2 = 0;
						}
					}
				}
				tries2++;
			}
			if (tries2 >= 399) {
				Log.e("fillwithBirdsFishes", "ABORT: to many tries to create new birds, please check plist-data files");
			}
			
			int realySpawnedTreasures = 0;
			int questTreasure = 0;
			int tries3 = 0;
			for (Treasure t : Globals.allTreasures) {
				if (t.questID > -1) {
					// Quest treasure also requires the matching mission's objectTypeCondition to
					// be 0; quest chests are counted against treasureChestAmount.
					if (((Globals.curMissions.size() >= 1 && Globals.curMissions.get(0) != null && t.questID == Globals.curMissions.get(0).type && Globals.curMissions.get(0).objectTypeCondition == 0) || (Globals.curMissions.size() >= 2 && Globals.curMissions.get(1) != null && t.questID == Globals.curMissions.get(1).type && Globals.curMissions.get(1).objectTypeCondition == 0)) && t.spawnChance >= Globals.rand.nextInt(100)+1) {
						if (isTreasureAllowed(t)) {
							while (isTreasureAllowed(t) && questTreasure < this.treasureChestAmount) {
								Treasure.spawn(t.type);
								questTreasure++;
								realySpawnedTreasures++;
							}
						}
					}
				}
			}
			tries3 = 0;
			// Only chests with questID -1 are drawn here; the limit is 200 failed draws in a row.
			while (realySpawnedTreasures < this.treasureChestAmount && tries3 < 200) {
				Treasure rndTreas = Globals.allTreasures.get(Globals.rand.nextInt(Globals.allTreasures.size()));
				if (rndTreas.spawnChance >= Globals.rand.nextInt(100)+1 && rndTreas.questID == -1) {
					if (isTreasureAllowed(rndTreas)) {
						Treasure.spawn(rndTreas.type);
						realySpawnedTreasures++;
						tries3 = 0;
					}
				}
				tries3++;
			}
			if (tries3 >= 199) {
				Log.e("fillwithBirdsFishes", "ABORT: to many tries to create new treasures, please check plist-data files");
			}
		}
		
		// The boat is always spawned last, after all creatures.
		Boat.spawn(Globals.curBoat.type);
		// The dynamite limit comes from the current boat's weapon slots.
		Globals.curMaxDynamite = Globals.curMaxDynamite = Globals.curBoat.weaponSlots;
		Globals.curScrollSpeed = 0;
		Globals.tarScrollSpeed = 0;
		Globals.tarScrollSpeedTouch = 0;
		Globals.killCounterTime = 0;
	}
	
	/**
	 * A fish must list this level's type and still be under its rarity limit. Its weatherType must
	 * not exceed the current level's: a weatherType 1 fish appears only in rain (1 or 2), a
	 * weatherType 2 fish only in heavy rain.
	 */
	public boolean isFishAllowed (Fish f) {
		if (f.locations.contains(this.type) && f.rarity > f.currentRarity() && f.weatherType <= Globals.curLevel.weatherType) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * The weather test is replaced by a progress check: locked must not exceed
	 * Globals.curProgress.
	 */
	public boolean isBirdAllowed (Bird b) {
		if (b.locations.contains(this.type) && b.rarity > b.currentRarity() && b.locked <= Globals.curProgress) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isTreasureAllowed (Treasure t) {
		if (t.locations.contains(this.type) && t.rarity > t.currentRarity() && t.locked <= Globals.curProgress) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Adds at most one fish per call, and only while the live fish list is below fishAmount.
	 */
	public void spawnNewFish() {
		if (Globals.fishes.size() < this.fishAmount) {
			int spawnedFishes = 0;
			int tries = 0;
			
			// This random fish only supplies the destination used to pick a position; the fish
			// actually spawned may be a different one.
			Fish rndFish = FishConfig.sharedInstance().getAllFishes().get(Globals.rand.nextInt(FishConfig.sharedInstance().getAllFishes().size()));
			CGGeometry.CGPoint boatPos = Globals.boats.get(0).position;
			CGGeometry.CGPoint pos = Fish.randomDestination(rndFish);
			// A position is redrawn when it lies within half a screen width of the boat. It is
			// also redrawn when the boat is within half a screen of a map edge and the position is
			// too, because && binds tighter than ||. Example: half width 240 and boat x 1000
			// rejects any x in 760..1240. The loop has no try limit.
			while ((pos.x > boatPos.x-Globals.getScreenW2() && pos.x < boatPos.x+Globals.getScreenW2())||(boatPos.x > Globals.mapWidth-Globals.getScreenW2() || boatPos.x < 0+Globals.getScreenW2()) && (pos.x > Globals.mapWidth-Globals.getScreenW2() || pos.x < 0+Globals.getScreenW2())) {
				pos = Fish.randomDestination(rndFish);
			}
			for (Fish f : FishConfig.sharedInstance().getAllFishes()) {
				if (f.questID != null && f.questID.size() > 0) {
					for (Integer qID : f.questID) {
						// Unlike the initial fill, only missions not yet finished pull in quest
						// fish.
						if (((Globals.curMissions.size() >= 1 && Globals.curMissions.get(0) != null && qID == Globals.curMissions.get(0).type && Globals.curMissions.get(0).finished == false) || (Globals.curMissions.size() >= 2 && Globals.curMissions.get(1) != null && qID == Globals.curMissions.get(1).type && Globals.curMissions.get(1).finished == false)) && f.spawnChance >= Globals.rand.nextInt(100)+1) {
							if (isFishAllowed(f)) {
								// spawnedFishes < 1 stops this loop after one fish and blocks
								// every later quest fish and the random fallback.
								while (isFishAllowed(f) && spawnedFishes < 1 && Globals.fishes.size() < this.fishAmount) {
									Fish.spawnAt(pos,f.fishID);
									spawnedFishes++;
								}
							}
						}
					}
				}
			}
			// Random fallback for non-quest fish, limited to 300 failed draws in a row.
			while (spawnedFishes < 1 && tries < 300 && Globals.fishes.size() < this.fishAmount) {
				Fish r = FishConfig.sharedInstance().getAllFishes().get(Globals.rand.nextInt(FishConfig.sharedInstance().getAllFishes().size()));
				if (r.spawnChance >= Globals.rand.nextInt(100)+1) {
					if (r.questID == null || (r.questID != null && r.questID.size() == 0)) {
						if (isFishAllowed(r)) {
							Fish.spawnAt(pos,r.fishID);
							spawnedFishes++;
							tries = 0;
						}
					}
				}
				tries++;
			}
			if (tries >= 299) {
				Log.e("SPWAN NEW FISH","ABORT: to many tries to create new fishes");
			}	
		}
	}
	
	/**
	 * Same scheme as spawnNewFish, with birds and birdsAmount.
	 */
	public void spawnNewBird() {
		if (Globals.birds.size() < this.birdsAmount) {
			int spawnedBirds = 0;
			int tries = 0;
			Bird rndBird = Globals.allBirds.get(Globals.rand.nextInt(Globals.allBirds.size()));
			CGGeometry.CGPoint boatPos = Globals.boats.get(0).position;
			CGGeometry.CGPoint pos = Bird.randomDestination(rndBird);
			while ((pos.x > boatPos.x-Globals.getScreenW2() && pos.x < boatPos.x+Globals.getScreenW2())||(boatPos.x > Globals.mapWidth-Globals.getScreenW2() || boatPos.x < 0+Globals.getScreenW2()) && (pos.x > Globals.mapWidth-Globals.getScreenW2() || pos.x < 0+Globals.getScreenW2())) {
				pos = Bird.randomDestination(rndBird);
			}
			// Whatever height the destination had, the bird starts at 1.5 screen heights, above
			// the top of the screen.
			pos.y = Globals.getScreenH() * 1.5f;
			for (Bird b : Globals.allBirds) {
				if (b.questID != null && b.questID.size() > 0) {
					for (Integer qID : b.questID) {
						if (((Globals.curMissions.size() >= 1 && Globals.curMissions.get(0) != null && qID == Globals.curMissions.get(0).type && Globals.curMissions.get(0).finished == false) || (Globals.curMissions.size() >= 2 && Globals.curMissions.get(1) != null && qID == Globals.curMissions.get(1).type && Globals.curMissions.get(1).finished == false)) && b.spawnChance >= Globals.rand.nextInt(100)+1) {
							if (isBirdAllowed(b)) {
								while (isBirdAllowed(b) && spawnedBirds < 1 && Globals.birds.size() < this.birdsAmount) {
									Bird.spawnAt(pos,b.birdID);
									spawnedBirds++;
								}
							}
						}
					}
				}
			}
			while (spawnedBirds < 1 && tries < 300 && Globals.birds.size() < this.birdsAmount) {
				Bird r = Globals.allBirds.get(Globals.rand.nextInt(Globals.allBirds.size()));
				if (r.spawnChance >= Globals.rand.nextInt(100)+1) {
					if (r.questID == null || (r.questID != null && r.questID.size() == 0)) {
						if (isBirdAllowed(r)) {
							Bird.spawnAt(pos,r.birdID);
							spawnedBirds++;
							tries = 0;
						}
					}
				}
				tries++;
			}
			if (tries >= 299) {
				Log.e("spawnNewBird", "ABORT: to many tries to create new birds");
			}
		}
	}
	
	/**
	 * Unlike fish and birds, chests get no chosen position; Treasure.spawn(t.type) places them.
	 */
	public void spawnNewTreasure() {
		if (Globals.treasures.size() < this.treasureChestAmount) {
			int spawnedTreasures = 0;
			int tries = 0;
			for (Treasure t : Globals.allTreasures) {
				if (t.questID > -1) {
					// the spawn chance and allowance check only apply to the second mission
					if ((Globals.curMissions.size() >= 1 && Globals.curMissions.get(0) != null && t.questID == Globals.curMissions.get(0).type && Globals.curMissions.get(0).finished == false && Globals.curMissions.get(0).objectTypeCondition == 0) || (Globals.curMissions.size() >= 2 && Globals.curMissions.get(1) != null && t.questID == Globals.curMissions.get(1).type && Globals.curMissions.get(1).finished == false && Globals.curMissions.get(1).objectTypeCondition == 0 && t.spawnChance >= Globals.rand.nextInt(100)+1 && isTreasureAllowed(t))) {
						// At most one chest per call; an allowed quest chest fills the slot before
						// the random draw.
						while (isTreasureAllowed(t) && spawnedTreasures < 1 && Globals.treasures.size() < this.treasureChestAmount) {
							Treasure.spawn(t.type);
							spawnedTreasures++;
						}
					}
				}
			}
			// Random fallback over chests with questID -1, limited to 200 failed draws in a row.
			while (Globals.treasures.size() < this.treasureChestAmount && spawnedTreasures < 1 && tries < 200) {
				Treasure r = Globals.allTreasures.get(Globals.rand.nextInt(Globals.allTreasures.size()));
				if (r.spawnChance >= Globals.rand.nextInt(100)+1 && r.questID == -1) {
					if (isTreasureAllowed(r)) {
						Treasure.spawn(r.type);
						spawnedTreasures++;
						tries = 0;
					}
				}
				tries++;
			}
			if (tries >= 199) {
				Log.e("fillwithBirdsFishes", "ABORT: to many tries to create new treasures, please check plist-data files");
			}
		}
	}
}
