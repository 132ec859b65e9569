/*
 * Loads the texture atlases each screen of the game needs into the shared cocos2d texture cache
 * and sprite-frame cache. Each atlas is a .png image paired with a .plist of frame rectangles that
 * has the same base name: the image goes into the texture cache, and its frames are registered
 * against that texture. Most public loaders first empty both caches and load at 32-bit RGBA. On
 * any Throwable they empty the caches again, force garbage collection, set Config.LOW_PERFORMANCE
 * and reload at 16-bit RGBA4444. The map loaders add one map atlas and then call
 * loadDefaultTextures for the shared in-game set, which also picks one boat atlas from
 * Globals.curBoat.type.
 */
package com.hg.dynamitefishing;

import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTexture2D;
import com.hg.android.cocos2d.CCTextureCache;

/**
 * Holds no state of its own; every method is static. The state it changes lives in the two cache
 * singletons, the global default pixel format of CCTexture2D, Config.LOW_PERFORMANCE and, through
 * loadDefaultTextures, the sound bundle.
 */
public class ImagesLoader {
	/**
	 * Switches the caches to the menu atlases. Callers get either the full-quality set or, after a
	 * failure, the reduced set. Only a failure of the second attempt reaches them.
	 */
	public static void loadMenuImages() {
		/* clear what's already in cache */
		CCSpriteFrameCache.sharedSpriteFrameCache().removeSpriteFrames();
		// Frames are dropped before the textures they point into. That way no cached frame is left
		// referring to a texture the cache no longer holds.
		CCTextureCache.sharedTextureCache().removeAllTextures();
		
		/* Start by trying to load all textures in RGBA8888 */
		try {
			// The default format is read when each image is turned into a texture, so it must be
			// set before any addImage call below.
			CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888);
			
			// If this throws partway through, the sheets loaded so far stay in the caches until
			// the catch block removes them.
			loadMenuSpriteSheets();
			
		/* We have to down size in case of low memory */
		} catch(Throwable t) {
			// Throwable also covers OutOfMemoryError, so a failed allocation while decoding an
			// atlas lands here. The partial load is discarded first so its memory can be reclaimed
			// before retrying.
			CCSpriteFrameCache.sharedSpriteFrameCache().removeSpriteFrames();
			CCTextureCache.sharedTextureCache().removeAllTextures();
			
			// The first collection finds unreachable objects, runFinalization runs their
			// finalizers, and the second collection reclaims what those finalizers released.
			System.gc();
			System.runFinalization();
			System.gc();
			
			// Set only on this fallback path and not reset anywhere in this class, so it stays
			// true for the rest of the run once any loader has fallen back.
			Config.LOW_PERFORMANCE = true;
			
			// RGBA4444 stores 2 bytes per pixel instead of 4. For example, a 1024 by 1024 atlas
			// drops from 4 MiB to 2 MiB, which is what lets the retry fit where the first attempt
			// did not.
			CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA4444);
			
			// This retry is outside any try, so a second failure propagates to the caller with the
			// caches partly filled.
			loadMenuSpriteSheets();
		}
	}
	
	/**
	 * Each line derives the frame list from the image path by swapping the extension, for example
	 * "images/menu/menu.png" becomes "images/menu/menu.plist". The addImage argument is evaluated
	 * first, so the texture is in the cache before its frames are registered.
	 */
	private static void loadMenuSpriteSheets() {
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/menu/menu.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/menu/menu.png"));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/game/floor.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/game/floor.png"));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/game/weapons_plant_sfx.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/game/weapons_plant_sfx.png"));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/ui/buttons.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/ui/buttons.png"));
	}
	
	
	/**
	 * Same clear, try, and retry-at-RGBA4444 sequence as loadMenuImages, applied to the map-screen
	 * atlas set.
	 */
	public static void loadMapImages() {
		/* clear what's already in cache */
		CCSpriteFrameCache.sharedSpriteFrameCache().removeSpriteFrames();
		CCTextureCache.sharedTextureCache().removeAllTextures();
		
		/* Start by trying to load all textures in RGBA8888 */
		try {
			CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888);
			
			loadMapSpriteSheets();
			
		/* We have to down size in case of low memory */
		} catch(Throwable t) {
			CCSpriteFrameCache.sharedSpriteFrameCache().removeSpriteFrames();
			CCTextureCache.sharedTextureCache().removeAllTextures();
			
			System.gc();
			System.runFinalization();
			System.gc();
			
			Config.LOW_PERFORMANCE = true;
			
			CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA4444);
			
			loadMapSpriteSheets();
		}
	}
	
	/**
	 * Besides the map atlas, loads buttons, shop, effects and the ach sheet, the same sheets that
	 * loadDefaultTextures loads for the in-game screens.
	 */
	private static void loadMapSpriteSheets() {
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/map/map.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/map/map.png"));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/ui/buttons.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/ui/buttons.png"));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/game/ingameshop.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/game/ingameshop.png"));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/game/alpha_ingame_effects.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/game/alpha_ingame_effects.png"));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/map/ach.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/map/ach.png"));
	}
	
	
	/**
	 * Same fallback sequence as loadMenuImages, wrapped around loadGameSpriteSheets. Because that
	 * method reads Globals.curBoat, a null boat raises an exception both in the try and again in
	 * the retry, and the second one reaches the caller.
	 */
	public static void loadGameImages() {
		/* clear what's already in cache */
		CCSpriteFrameCache.sharedSpriteFrameCache().removeSpriteFrames();
		CCTextureCache.sharedTextureCache().removeAllTextures();
		
		/* Start by trying to load all textures in RGBA8888 */
		try {
			CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888);
			
			loadGameSpriteSheets();
		
		/* We have to down size in case of low memory */
		} catch(Throwable t) {
			CCSpriteFrameCache.sharedSpriteFrameCache().removeSpriteFrames();
			CCTextureCache.sharedTextureCache().removeAllTextures();
			
			System.gc();
			System.runFinalization();
			System.gc();
			
			Config.LOW_PERFORMANCE = true;
			
			CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA4444);
			
			loadGameSpriteSheets();
		}
	}	
	
	/**
	 * Loads the mountain map atlas together with the shared in-game sheets and the current boat.
	 * Unlike loadDefaultTextures, it keeps the caller's pixel format for every sheet, floor
	 * included, and leaves the sounds alone.
	 */
	private static void loadGameSpriteSheets() {	
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/ui/buttons.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/ui/buttons.png"));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/game/ingameshop.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/game/ingameshop.png"));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/game/alpha_ingame_effects.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/game/alpha_ingame_effects.png"));
		
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/game/map_mountain.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/game/map_mountain.png"));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/game/floor.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/game/floor.png"));	
		// The sprite this returns is not kept; the call is made only for its effect of loading the
		// questlog image.
		CCSprite.spriteWithFile("images/ui/questlog.png");
		
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/game/weapons_plant_sfx.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/game/weapons_plant_sfx.png"));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/game/fishes.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/game/fishes.png"));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/game/player.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/game/player.png"));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/game/player_shoot.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/game/player_shoot.png"));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/game/waves.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/game/waves.png"));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/map/ach.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/map/ach.png"));
		
		// The type is read once, so the boat sheet matches the boat selected at load time even if
		// Globals.curBoat changes later.
		int boatType = Globals.curBoat.type;
		
		/* sprite sheet of the current boat */
		switch (boatType) {
			// Types 0 to 5 each map to one boat atlas. Any other value matches no case, and no
			// boat sheet is loaded at all.
			case 0: {
				CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/boats/boat_bathub.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/boats/boat_bathub.png"));
				break;}
			case 1: {
				CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/boats/boat_smack.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/boats/boat_smack.png"));
				break;}
			case 2: {
				CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/boats/boat_viking.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/boats/boat_viking.png"));
				break;}
			case 3: {
				CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/boats/boat_missisipi.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/boats/boat_missisipi.png"));
				break;}
			case 4: {
				CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/boats/boat_battleship.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/boats/boat_battleship.png"));
				break; }
			case 5: {
				CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/boats/boat_nemo.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/boats/boat_nemo.png"));
				break; }
		}
	}

	/**
	 * Loads the in-game sheets shared by every map. It neither clears the caches nor sets a format
	 * at entry, so it adds to what the caller already loaded and uses the caller's format. For
	 * that reason the map loaders call it after setting the format and adding their map atlas.
	 */
	public static void loadDefaultTextures() {
		// Empties the sound bundle before the textures are loaded. Because this happens inside the
		// map loaders' try, a retry clears the sounds a second time.
		Globals.audiobundle.clearAllSounds();
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/ui/buttons.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/ui/buttons.png"));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/game/ingameshop.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/game/ingameshop.png"));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/game/alpha_ingame_effects.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/game/alpha_ingame_effects.png"));
		
		// Same discarded-sprite call as in loadGameSpriteSheets, made only to bring in the
		// questlog image.
		CCSprite.spriteWithFile("images/ui/questlog.png");
		
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/game/weapons_plant_sfx.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/game/weapons_plant_sfx.png"));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/game/waves.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/game/waves.png"));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/game/fishes.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/game/fishes.png"));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/game/player.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/game/player.png"));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/game/player_shoot.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/game/player_shoot.png"));
		
		// The atomic sheet is loaded only by this method, not by loadGameSpriteSheets.
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/game/atomic.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/game/atomic.png"));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/map/ach.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/map/ach.png"));
		
		// Read once for the switch below. A null Globals.curBoat throws a NullPointerException
		// here, after the earlier sheets are already cached.
		int boatType = Globals.curBoat.type;
		
		/* sprite sheet of the current boat */
		switch (boatType) {
			// Same type-to-atlas mapping as in loadGameSpriteSheets. Values outside 0 to 5 load no
			// boat sheet.
			case 0: {
				CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/boats/boat_bathub.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/boats/boat_bathub.png"));
				break; }

			case 1: {
				CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/boats/boat_smack.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/boats/boat_smack.png"));
				break; }
			case 2: {
				CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/boats/boat_viking.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/boats/boat_viking.png"));
				break; }
			
			case 3: {
				CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/boats/boat_missisipi.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/boats/boat_missisipi.png"));
				break; }
			case 4: {
				CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/boats/boat_battleship.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/boats/boat_battleship.png"));
				break; }
			case 5: {
				CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/boats/boat_nemo.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/boats/boat_nemo.png"));
				break; 
			}
		}
		
		/* solid textures */	
		CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGB565);
		// The floor is loaded last so that only it uses RGB565, at 2 bytes per pixel with no alpha
		// channel. This format stays the default after return, so later loaders that set no format
		// of their own, such as loadHomeImages, also create their textures in RGB565.
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/game/floor.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/game/floor.png"));	
	}

	/**
	 * Loads the horror map atlas, then the shared in-game set. It uses the same two-attempt
	 * sequence as loadMenuImages.
	 */
	public static void loadMapHorror() {
		/* clear what's already in cache */
		CCSpriteFrameCache.sharedSpriteFrameCache().removeSpriteFrames();
		CCTextureCache.sharedTextureCache().removeAllTextures();
		
		/* Start by trying to load all textures in RGBA8888 */
		try {
			CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888);
			
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/game/map_horror.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/game/map_horror.png"));
			
			// Called inside the try, so a failure in the shared set, including a null boat, also
			// triggers the RGBA4444 retry.
			loadDefaultTextures();
			
		/* We have to down size in case of low memory */
		} catch(Throwable t) {
			CCSpriteFrameCache.sharedSpriteFrameCache().removeSpriteFrames();
			CCTextureCache.sharedTextureCache().removeAllTextures();
			
			System.gc();
			System.runFinalization();
			System.gc();
			
			Config.LOW_PERFORMANCE = true;
			
			// Resets the format even if the failure came after loadDefaultTextures had switched to
			// RGB565. The retry then starts from RGBA4444 and ends on RGB565 for the floor, as
			// before.
			CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA4444);
			
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/game/map_horror.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/game/map_horror.png"));
			
			loadDefaultTextures();
		}
	}

	/**
	 * Ocean variant of the map loader. Only the first atlas path differs from loadMapHorror.
	 */
	public static void loadMapOcean() {
		/* clear what's already in cache */
		CCSpriteFrameCache.sharedSpriteFrameCache().removeSpriteFrames();
		CCTextureCache.sharedTextureCache().removeAllTextures();
		
		/* Start by trying to load all textures in RGBA8888 */
		try {
			CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888);
			
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/game/map_ocean.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/game/map_ocean.png"));
			
			// The map atlas is loaded before the shared set, so it is created in RGBA8888 (or
			// RGBA4444 on retry), not in the RGB565 that loadDefaultTextures leaves behind.
			loadDefaultTextures();
			
		/* We have to down size in case of low memory */
		} catch(Throwable t) {
			CCSpriteFrameCache.sharedSpriteFrameCache().removeSpriteFrames();
			CCTextureCache.sharedTextureCache().removeAllTextures();
			
			System.gc();
			System.runFinalization();
			System.gc();
			
			Config.LOW_PERFORMANCE = true;
			
			CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA4444);
			
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/game/map_ocean.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/game/map_ocean.png"));
			
			loadDefaultTextures();
		}
	}

	/**
	 * Mountain variant of the map loader. The same atlas is also part of loadGameSpriteSheets and
	 * loadingHarbor.
	 */
	public static void loadMapMountain() {
		/* clear what's already in cache */
		CCSpriteFrameCache.sharedSpriteFrameCache().removeSpriteFrames();
		CCTextureCache.sharedTextureCache().removeAllTextures();
		
		/* Start by trying to load all textures in RGBA8888 */
		try {
			CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888);
			
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/game/map_mountain.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/game/map_mountain.png"));
			
			loadDefaultTextures();
			
		/* We have to down size in case of low memory */
		} catch(Throwable t) {
			CCSpriteFrameCache.sharedSpriteFrameCache().removeSpriteFrames();
			CCTextureCache.sharedTextureCache().removeAllTextures();
			
			System.gc();
			System.runFinalization();
			System.gc();
			
			Config.LOW_PERFORMANCE = true;
			
			CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA4444);
			
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/game/map_mountain.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/game/map_mountain.png"));
			
			loadDefaultTextures();
		}
	}

	/**
	 * Toxic variant of the map loader. It follows the same clear, try and retry sequence.
	 */
	public static void loadMapToxic() {
		/* clear what's already in cache */
		CCSpriteFrameCache.sharedSpriteFrameCache().removeSpriteFrames();
		CCTextureCache.sharedTextureCache().removeAllTextures();
		
		/* Start by trying to load all textures in RGBA8888 */
		try {
			CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888);
			
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/game/map_toxic.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/game/map_toxic.png"));
			
			loadDefaultTextures();
			
		/* We have to down size in case of low memory */
		} catch(Throwable t) {
			CCSpriteFrameCache.sharedSpriteFrameCache().removeSpriteFrames();
			CCTextureCache.sharedTextureCache().removeAllTextures();
			
			System.gc();
			System.runFinalization();
			System.gc();
			
			Config.LOW_PERFORMANCE = true;
			
			CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA4444);
			
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/game/map_toxic.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/game/map_toxic.png"));
			
			loadDefaultTextures();
		}
	}
	/**
	 * Coast variant of the map loader. Only the atlas path differs.
	 */
	public static void loadMapCoast() {
		/* clear what's already in cache */
		CCSpriteFrameCache.sharedSpriteFrameCache().removeSpriteFrames();
		CCTextureCache.sharedTextureCache().removeAllTextures();
		
		/* Start by trying to load all textures in RGBA8888 */
		try {
			CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888);
			
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/game/map_coast.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/game/map_coast.png"));
			
			loadDefaultTextures();
			
		/* We have to down size in case of low memory */
		} catch(Throwable t) {
			CCSpriteFrameCache.sharedSpriteFrameCache().removeSpriteFrames();
			CCTextureCache.sharedTextureCache().removeAllTextures();
			
			System.gc();
			System.runFinalization();
			System.gc();
			
			Config.LOW_PERFORMANCE = true;
			
			CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA4444);
			
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/game/map_coast.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/game/map_coast.png"));
			
			loadDefaultTextures();
		}
	}

	/**
	 * River variant of the map loader. Only the atlas path differs.
	 */
	public static void loadMapRiver() {
		/* clear what's already in cache */
		CCSpriteFrameCache.sharedSpriteFrameCache().removeSpriteFrames();
		CCTextureCache.sharedTextureCache().removeAllTextures();
		
		/* Start by trying to load all textures in RGBA8888 */
		try {
			CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888);
			
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/game/map_river.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/game/map_river.png"));
			
			// As in every map loader, the shared set follows the map atlas. Reordering would load
			// the map atlas in RGB565.
			loadDefaultTextures();
			
		/* We have to down size in case of low memory */
		} catch(Throwable t) {
			CCSpriteFrameCache.sharedSpriteFrameCache().removeSpriteFrames();
			CCTextureCache.sharedTextureCache().removeAllTextures();
			
			System.gc();
			System.runFinalization();
			System.gc();
			
			Config.LOW_PERFORMANCE = true;
			
			CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA4444);
			
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/game/map_river.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/game/map_river.png"));
			
			loadDefaultTextures();
		}
	}
	
	/**
	 * Clears the caches but sets no pixel format, so the atlases use whatever default was last
	 * set. Often that is RGB565 left by loadDefaultTextures, or RGBA8888 or RGBA4444 from another
	 * loader. It has no fallback, so any loading failure reaches the caller.
	 */
	public static void loadingHarbor(){
		CCSpriteFrameCache.sharedSpriteFrameCache().removeSpriteFrames();
		CCTextureCache.sharedTextureCache().removeAllTextures();
		
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/game/ingameshop.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/game/ingameshop.png"));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/game/alpha_ingame_effects.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/game/alpha_ingame_effects.png"));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/ui/buttons.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/ui/buttons.png"));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/game/map_mountain.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/game/map_mountain.png"));
		
		
		// Unlike the in-game loaders, this one loads all six boat atlases regardless of
		// Globals.curBoat.
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/map/boatshop.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/map/boatshop.png"));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/boats/boat_bathub.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/boats/boat_bathub.png"));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/boats/boat_viking.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/boats/boat_viking.png"));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/boats/boat_smack.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/boats/boat_smack.png"));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/boats/boat_nemo.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/boats/boat_nemo.png"));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/boats/boat_battleship.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/boats/boat_battleship.png"));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/boats/boat_missisipi.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/boats/boat_missisipi.png"));

		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/map/ach.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/map/ach.png"));
	}
	
	/**
	 * Adds its atlases without clearing either cache or setting a format. It relies on the caller
	 * having left enough memory and a suitable default format, and any sheet already cached stays
	 * alongside these.
	 */
	public static void loadHomeImages() {
		
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/game/fishes.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/game/fishes.png"));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/game/weapons_plant_sfx.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/game/weapons_plant_sfx.png"));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/map/diary.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/map/diary.png"));

		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/game/ingameshop.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/game/ingameshop.png"));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/game/alpha_ingame_effects.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/game/alpha_ingame_effects.png"));
		
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/map/home.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/map/home.png"));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/map/ach.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/map/ach.png"));
	}
	
	/**
	 * Clears both caches and pins RGBA8888 but has no low-memory retry, so a failure here is not
	 * downgraded to RGBA4444 and Config.LOW_PERFORMANCE is left unchanged.
	 */
	public static void loadBankImages() {
		CCSpriteFrameCache.sharedSpriteFrameCache().removeSpriteFrames();
		CCTextureCache.sharedTextureCache().removeAllTextures();
		
		
		// Set explicitly so the bank atlases do not inherit RGB565 or RGBA4444 from an earlier
		// loader.
		CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888);
		
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/ui/buttons.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/ui/buttons.png"));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/map/bank.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/map/bank.png"));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/map/2_texturepacker.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/map/2_texturepacker.png"));
		
	}
	
	/**
	 * Adds the rose and diary atlases on top of the current cache contents, using the current
	 * default format. No clearing and no fallback happen here.
	 */
	public static void loadRoseImages(){
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/map/rose.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/map/rose.png"));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/map/diary.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/map/diary.png"));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/game/weapons_plant_sfx.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/game/weapons_plant_sfx.png"));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/map/ach.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/map/ach.png"));
		
	}
	
	/**
	 * Like loadRoseImages, it adds to whatever is cached without clearing or setting a format. Any
	 * failure propagates to the caller.
	 */
	public static void loadWeaponshopImages() {
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/game/weapons_plant_sfx.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/game/weapons_plant_sfx.png"));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/map/weaponshop.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/map/weaponshop.png"));
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/map/ach.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/map/ach.png"));
		
	}
	
}
