/*
 * Lazily loaded singleton that reads bird definitions from the raw bird_data resource and copies
 * per-ID stats onto Bird instances. The resource's birds entry is a list whose first dictionary
 * maps birdID strings to property dictionaries.
 */
package com.hg.dynamitefishing.actors;

import android.content.Context;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.NSDictionary;
import com.welrivel.ido155.dynamitefishing.R;

import java.util.ArrayList;

public class BirdConfig {
	
	public static final int	BIRD_DUCK			= 0;
	
	private static BirdConfig sharedInstance;
	ArrayList<NSDictionary> buffDefs;

	/**
	 * Creates and loads the instance under the class lock, so concurrent first calls share a
	 * single load.
	 */
	public static synchronized BirdConfig sharedInstance() {
		if(sharedInstance == null) {
			sharedInstance = new BirdConfig();
			sharedInstance.init();
		}
		return sharedInstance;
	}
	
	/**
	 * Bird type count is the number of keys in the first dictionary; getAllBirds treats the IDs as
	 * 0 to count-1.
	 */
	public int geTypesCount() {
		return buffDefs.get(0).getKeys().size();
	}
	
	public void init() {
		Context context = ResHandler.getContext();
		buffDefs = new	ArrayList<NSDictionary>();
		// Replaces the empty list created just above with the parsed birds list.
		buffDefs = (ArrayList<NSDictionary>) (NSDictionary.dictionaryWithContentsOfFile(context, R.raw.bird_data).objectForKey("birds"));
	}
	
	public void setPropertiesFor(Bird bird) {
		// The lookup key is the decimal string of birdID.
		NSDictionary dict	= (NSDictionary) buffDefs.get(0).objectForKey("" + bird.birdID);
		bird.kind			= dict.getIntValue("kind");
		bird.hitpoints		= dict.getFloatValue("hitpoints");
		bird.speed			= dict.getFloatValue("speed");
		bird.aggressive		= dict.getFloatValue("aggressive");
		bird.locked			= (int) dict.getFloatValue("locked");
		bird.questID		= (ArrayList<Integer>) dict.objectForKey("quest");
		bird.mass			= dict.getFloatValue("mass");
		bird.scale			= dict.getFloatValue("scale");
		bird.locations		= (ArrayList<Integer>) dict.objectForKey("locations");
		bird.rarity			= dict.getFloatValue("rarity");
		// spawnChance is a fixed 100, not read from the data.
		bird.spawnChance    = 100f;
	}
	
	/**
	 * Builds one configured but uninitialised Bird per type, without adding any to the scene.
	 */
	public ArrayList<Bird> getAllBirds() {
		ArrayList<Bird> birds = new ArrayList<Bird>();
		for (int i = 0; i < geTypesCount(); i++) {
			Bird bird = new Bird(i);
			sharedInstance().setPropertiesFor(bird);
			birds.add(bird);
		}
		return birds;
	}
	
	/**
	 * Returns the same prefix for every ID, so all birds use the bird_0N.png frames.
	 */
	public static String birdSpriteName(int birdID) {
		return "bird";
	}
}
