/*
 * Loads fish definitions once from the raw fish_data resource and copies them onto Fish objects.
 * sharedInstance creates and initializes the single instance on first use. setPropertiesFor reads
 * the first dictionary of the "fishes" list, which is keyed by fish id as a string. getAllFishes
 * builds and caches one Fish for each id from 0 up to that dictionary's key count.
 */
package com.hg.dynamitefishing.actors;

import android.content.Context;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.NSDictionary;
import com.welrivel.ido155.dynamitefishing.R;

import java.util.ArrayList;

public class FishConfig {
	
	/** FISH CONSTANTS **/
	public static final int FISH_BASS = 0;
	public static final int FISH_EEL = 1;
	public static final int FISH_JELLYFISH = 2;
	public static final int FISH_OCTOPUSKRAKEN = 3;
	public static final int FISH_CHEMUTATEDFISH = 4;
	public static final int FISH_GOLDFISH = 5;
	public static final int FISH_SWORDFISH = 6;
	public static final int FISH_ALIENFISH = 7;
	public static final int FISH_ZOMBIEFISH = 8;
	public static final int FISH_CRAB = 9;
	public static final int FISH_FATCARP = 10;
	public static final int FISH_TURTLE = 11;
	public static final int FISH_BLOWFISH = 12;
	public static final int FISH_FRANKENFISH = 13;
	public static final int FISH_WHITESHARK = 14;
	public static final int FISH_SALMON = 15;
	
	
	/**
	 * Only element 0 is read; it maps decimal id strings to per-fish dictionaries.
	 */
	ArrayList<NSDictionary> buffDefs;
	
	/**
	 * Null until getAllFishes first runs; after that, every call returns the same list and the
	 * same Fish objects.
	 */
	ArrayList<Fish> allFishes = null;
	
	private static FishConfig sharedInstance = null;
	
	
	/**
	 * 	Singleton -
	 * 	Always call sharedInstance() to get the shared instance.
	 */
	public static synchronized FishConfig sharedInstance() {
	    
	    // Being synchronized, concurrent first calls still create and init only one instance.
	    if( sharedInstance == null ) {
	    	
	    	sharedInstance = new FishConfig();
	    	sharedInstance.init();
	    	
	    }	
	
	    return sharedInstance;
	}
	
	
	/**
	 * 	Loads the fish_data resource containing the properties of every kind of fish
	 */
	public void init() {
		Context c = ResHandler.getContext();
		
		buffDefs = new ArrayList<NSDictionary>();
		
		NSDictionary dict = NSDictionary.dictionaryWithContentsOfFile( c, R.raw.fish_data );
		
		buffDefs = (ArrayList<NSDictionary>) dict.objectForKey("fishes");
	}
	
	
	/**
	 * 	Reads out the properties of the passed fish's fishID from the fish data
	 */
	public void setPropertiesFor(Fish fish) {
	
		// The id is turned into its decimal string, so fishID 3 looks up key "3".
		NSDictionary fishDict = (NSDictionary) buffDefs.get(0).objectForKey( "" + fish.fishID );
		
		fish.kind = fishDict.getIntValue("kind");
		fish.name = fishDict.getStringValue("name");
		fish.idleAnimCount = fishDict.getIntValue("idleAnimCount");
		fish.turnAnimCount = fishDict.getIntValue("turnAnimCount");
		fish.hasFace = fishDict.getBooleanValue("hasFace");
		fish.hasMultiAnimation = fishDict.getBooleanValue("hasMultiAnimation");
		// locked and money are read as floats and truncated toward zero, so 2.9 becomes 2.
		fish.locked = (int)fishDict.getFloatValue("locked");
		fish.mass = fishDict.getFloatValue("mass");
		fish.money = (int)fishDict.getFloatValue("money");
		fish.fear = fishDict.getFloatValue("fear");
		fish.aggressiv = fishDict.getFloatValue("aggressiv");
		fish.hitpoints = fishDict.getFloatValue("hitpoints");
		fish.speed = fishDict.getFloatValue("speed");
		fish.minDepth = fishDict.getFloatValue("minDepth");
		fish.maxDepth = fishDict.getFloatValue("maxDepth");
		fish.weatherType = fishDict.getIntValue("weatherType");
		// Unchecked casts: the element types are whatever the data file holds.
		fish.questID = (ArrayList<Integer>) fishDict.objectForKey("questID");
		fish.spawnChance = fishDict.getFloatValue("spawnChance");
		fish.rarity = fishDict.getIntValue("rarity");
		fish.locations = (ArrayList<Integer>) fishDict.objectForKey("locations");
		fish.immunityWeapon = (ArrayList<Integer>) fishDict.objectForKey("immunityWeapon");
		fish.scale = fishDict.getFloatValue("scale");

	}
	
	
	/**
	 * 	@return Number of defined kinds of {@link Fish}
	 */
	public int geTypesCount() {
		
		// Counts the keys of the first dictionary, not the length of the fishes list.
		return buffDefs.get(0).getKeys().size();
	}
	
	/**
	 * 	@return All fish types as list
	 */
	public ArrayList<Fish> getAllFishes() {
		if (allFishes == null) {
			
			allFishes = new ArrayList<Fish>();
			
			// Requires every id from 0 to count-1 to be present as a key, since each one is looked
			// up.
			for (int i=0; i < geTypesCount(); i++) {
				
				Fish f = new Fish(i);
				setPropertiesFor(f);
				allFishes.add(f);
			}
		}
		
		return allFishes;
	}
}
