/*
 * Loads boat statistics once from a bundled property-list resource and copies them onto Boat
 * instances by type number. The shared instance is created lazily under a lock, and init parses
 * the raw resource into buffDefs. Only the first entry of the "boats" list is read: it maps each
 * type, as a decimal string key, to a dictionary of stats.
 */
package com.hg.dynamitefishing.actors;

import android.content.Context;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.NSDictionary;
import com.welrivel.ido155.dynamitefishing.R;

import java.util.ArrayList;

public class BoatConfig {

	private static BoatConfig sharedInstance;
	/**
	 * The parsed "boats" list; static, so it is filled by the first init and shared by every
	 * caller.
	 */
	static ArrayList<NSDictionary> buffDefs;

	/**
	 * Type IDs that double as keys into the data dictionary, for example BOAT_VIKING reads entry
	 * "2".
	 */
	public static final int BOAT_BATHTUB = 0;
	public static final int BOAT_FISHERMAN = 1;
	public static final int BOAT_VIKING = 2;
	public static final int BOAT_MISSISSIPPI = 3;
	public static final int BOAT_BATTLESHIP = 4;
	public static final int BOAT_NEMO = 5;

	public static synchronized BoatConfig sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new BoatConfig();
			sharedInstance.init();
		}
		return sharedInstance;
	}

	public void init() {
		Context c = ResHandler.getContext();
		buffDefs = new ArrayList<NSDictionary>();

		NSDictionary buffDict;

		buffDict = NSDictionary.dictionaryWithContentsOfFile(c, R.raw.boat_data);
		buffDefs = (ArrayList<NSDictionary>) buffDict.objectForKey("boats");

	}
	
	/**
	 * Counts the type keys in the first dictionary; getAllBoats assumes these keys run from 0 up
	 * to that count minus one.
	 */
	public int geTypesCount() {
		return buffDefs.get(0).getKeys().size();
	}

	/**
	 * Throws when the boat's type has no entry, because boatDict is dereferenced unchecked.
	 */
	public void setPropertiesFor(Boat b) {
		NSDictionary boatDict = (NSDictionary) buffDefs.get(0).objectForKey(
				"" + b.type);
		// Set data for Boat
		b.name = boatDict.getStringValue("name");
		b.speed = boatDict.getFloatValue("speed");
		b.acceleration = boatDict.getFloatValue("acceleration");
		b.anchor = boatDict.getFloatValue("anchor");
		b.fastTurning = boatDict.getFloatValue("fastTurning");
		b.cost = boatDict.getIntValue("cost");
		b.locked = boatDict.getIntValue("locked");
		b.cargoSpace = boatDict.getIntValue("cargoSpace");
		b.weaponSlots = boatDict.getIntValue("weaponSlots");
	}
	
	/**
	 * Builds one Boat per type index, applying the configured properties again after the
	 * constructor did.
	 */
	public ArrayList<Boat> getAllBoats() {
		
		ArrayList<Boat> boats = new ArrayList<Boat>();
		for (int i = 0; i < geTypesCount(); i++) {
			Boat b = new Boat(i);
			sharedInstance().setPropertiesFor(b);
			boats.add(b);
		}
		
		return boats;
	}
}
