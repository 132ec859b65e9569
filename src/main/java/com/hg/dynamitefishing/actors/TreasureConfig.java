/*
 * Loads treasure definitions once from a raw resource and copies each type's stats onto `Treasure`
 * objects. `sharedInstance` builds the singleton and calls `init`, which reads the file's
 * "treasures" array. Only the first dictionary of that array is used. Its keys are type indexes
 * written as strings, and `getAllTreasures` creates one `Treasure` per key.
 */
package com.hg.dynamitefishing.actors;

import android.content.Context;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.NSDictionary;
import com.welrivel.ido155.dynamitefishing.R;

import java.util.ArrayList;

public class TreasureConfig {

	ArrayList<NSDictionary> buffDefs;
	private static TreasureConfig sharedInstance;


	public static synchronized TreasureConfig sharedInstance() {

		if (sharedInstance == null) {

			TreasureConfig.sharedInstance = new TreasureConfig();
			TreasureConfig.sharedInstance.init();
		}
		return sharedInstance;
	}

	/**
	 * Counts the keys of the first dictionary only. `getAllTreasures` looks up "0" up to count
	 * minus one, so the keys must run from zero without gaps.
	 */
	public int geTypesCount() {

		return buffDefs.get(0).getKeys().size();
	}
	
	public void init() {

		Context context = ResHandler.getContext();
		this.buffDefs = new ArrayList<NSDictionary>();
		// Replaces the empty list made just above with the file's "treasures" array, so the first
		// element must exist before any lookup.
		this.buffDefs = (ArrayList<NSDictionary>) NSDictionary.dictionaryWithContentsOfFile(context, R.raw.treasure_data).objectForKey("treasures");
	}

	public void setPropertiesFor(Treasure treasure) {

		NSDictionary management = buffDefs.get(0);

		// The type number becomes the key text, so type 3 reads entry "3". A type with no entry
		// leaves `thingDict` null, and the next line would then throw.
		NSDictionary thingDict = (NSDictionary) management.objectForKey("" + treasure.type);
		treasure.thing = thingDict.getIntValue("type");
		treasure.hitpoints = thingDict.getFloatValue("hitpoints");
		treasure.sinkingTime = thingDict.getFloatValue("sinkingTime");
		// "locked" is read as a float and truncated toward zero, so 1.0 gives 1.
		treasure.locked = (int)thingDict.getFloatValue("locked");
		treasure.questID = thingDict.getFloatValue("quest");
		treasure.locations = (ArrayList<Integer>) thingDict.objectForKey("location");
		treasure.spawnChance = thingDict.getFloatValue("spawnChance");
		treasure.rarity = thingDict.getIntValue("rarity");
	}

	public ArrayList<Treasure> getAllTreasures() {
		
		ArrayList<Treasure> treasures = new ArrayList<Treasure>();
		for (int i = 0; i < geTypesCount(); i++) {
			Treasure treasure = new Treasure(i);
			TreasureConfig.sharedInstance().setPropertiesFor(treasure);
			treasures.add(treasure);
		}
		
		return treasures;
	}
}
