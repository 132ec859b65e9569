/*
 * Singleton holding weapon definitions read from the raw resource weapon_data. init parses the
 * file's "weapons" array into the static buffDefs and fills sortWeapons with a fixed display order
 * of the WP_ type ids. setPropertiesFor copies one type's fields from the first dictionary of that
 * array into a Weapon. Along the way it scales lifetime, radius and seeingRadius by the screen's
 * vertical aspect scale. getAllWeapons builds one Weapon per key of that dictionary on first use.
 * buffDefs is set only by init, so sharedInstance() must run before the other methods.
 */
package com.hg.dynamitefishing.weapons;

import android.content.Context;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.NSDictionary;
import com.welrivel.ido155.dynamitefishing.R;

import java.util.ArrayList;

public class WeaponConfig
{
	// weaponTypes
	public static final int WP_DYNAMITE_STICK_SMALL = 0; // small dynamite
	public static final int WP_DYNAMITE_STICK_MEDIUM = 1; // medium dynamite
	public static final int WP_DYNAMITE_STICK_BIG = 2; //large dynamite
	/**
	 * The 22 ids cover 0 through 21, each exactly once, but are declared out of numeric order; the
	 * data file is looked up with them as decimal string keys.
	 */
	public static final int WP_DYNAMITE_STICK_TRIGGER = 12;
	public static final int WP_DYNAMITE_STICK_REMOTE = 13;
	public static final int WP_NUCLEAR_BOMB = 15; // nukes
	public static final int WP_FRIDGERATOR = 4;
	public static final int WP_OLD_BOOT = 6;
	public static final int WP_SQUIRREL = 3;
	public static final int WP_CAR_BATTERY = 5;
	public static final int WP_VOODOO = 14;
	public static final int WP_MEXICAN_FIREWORK = 21; // firework
	public static final int WP_UNCLE_OTIS = 20;
	public static final int WP_LATEX_DUMMY = 19;
	public static final int WP_BLINDING_APE = 7;
	public static final int WP_SWIMMING_BEAR = 17;
	public static final int WP_SEXY_FISH = 16;
	public static final int WP_RAVING_BULL = 18;
	public static final int WP_HOMING_MISSILE = 10;
	public static final int WP_FLAK = 11;
	public static final int WP_SHOTGUN = 8;
	public static final int WP_M16 = 9;
	
	static ArrayList<NSDictionary> buffDefs;
	/**
	 * Counts the keys of the first dictionary in the weapons list; getAllWeapons calls this on
	 * every loop step.
	 */
	public int geTypesCount()
	{
		NSDictionary dict = buffDefs.get(0);
		return dict.getKeys().size();
	}
	
	private static WeaponConfig sharedInstance;
	/**
	 * Synchronized, so concurrent first calls create and init only one instance; init finishes
	 * before the instance is returned.
	 */
	public static synchronized WeaponConfig sharedInstance() 
    {
        if (sharedInstance == null) 
        {
            sharedInstance = new WeaponConfig();
            sharedInstance.init();
        }
        return sharedInstance;
    }
	
	ArrayList<Weapon> allWeapons;
	public void init()
	{	
		Context context = ResHandler.getContext();
		buffDefs = new ArrayList<NSDictionary>();
		// Only element 0 of this list is read here; it maps type ids to property dictionaries.
		buffDefs = (ArrayList<NSDictionary>) NSDictionary.dictionaryWithContentsOfFile(context, R.raw.weapon_data).objectForKey("weapons");
		// Display order, not numeric order; each of the 22 ids appears exactly once.
		sortWeapons = new ArrayList<Integer>();
		sortWeapons.add(WP_DYNAMITE_STICK_SMALL);
		sortWeapons.add(WP_DYNAMITE_STICK_MEDIUM);
		sortWeapons.add(WP_DYNAMITE_STICK_BIG);
		sortWeapons.add(WP_DYNAMITE_STICK_TRIGGER);
		sortWeapons.add(WP_DYNAMITE_STICK_REMOTE);
		sortWeapons.add(WP_OLD_BOOT);
		sortWeapons.add(WP_FRIDGERATOR);
		sortWeapons.add(WP_CAR_BATTERY);		
		sortWeapons.add(WP_SEXY_FISH);
		sortWeapons.add(WP_BLINDING_APE);		
		sortWeapons.add(WP_SWIMMING_BEAR);
				
		sortWeapons.add(WP_RAVING_BULL);
		sortWeapons.add(WP_SQUIRREL);
		sortWeapons.add(WP_VOODOO);
		sortWeapons.add(WP_NUCLEAR_BOMB);
		sortWeapons.add(WP_LATEX_DUMMY);
		sortWeapons.add(WP_UNCLE_OTIS);	
		sortWeapons.add(WP_MEXICAN_FIREWORK);
		sortWeapons.add(WP_SHOTGUN);		
		sortWeapons.add(WP_M16);
		sortWeapons.add(WP_HOMING_MISSILE);
		sortWeapons.add(WP_FLAK);
	}
	
	public ArrayList<Integer> sortWeapons;
	public void setPropertiesFor(Weapon w) 
	{
		// The key is the type as decimal text; for example, type 12 reads entry "12".
		NSDictionary dict = (NSDictionary) buffDefs.get(0).objectForKey(w.type+"");
		
		// move the lifetime halfway towards the vertical aspect scale
		float lifeAdj=1.0F;
		// For example, an aspectScaleY of 1.5 gives 1.25 and 0.8 gives 0.9, while exactly 1 keeps
		// 1.0.
		if (ResHandler.aspectScaleY > 1.f)
		{
			lifeAdj = 1.f + ((ResHandler.aspectScaleY-1.f)/2.f);
		}
		else if (ResHandler.aspectScaleY < 1.f)
			lifeAdj = 1.f - ((1.f-ResHandler.aspectScaleY)/2.f);
		
		w.name = dict.getStringValue("name");
		w.iconName = dict.getStringValue("iconName");
		w.tdbName = dict.getStringValue("tdbName");
		w.glowAnimCount = dict.getIntValue("glowAnimCount");
		w.lifetime = dict.getFloatValue("lifetime") * lifeAdj;
		w.speed = dict.getFloatValue("speed");
		w.damage = dict.getFloatValue("damage");
		// radius and seeingRadius take the full vertical scale, unlike lifetime's half step;
		// speed, damage and mass are left unscaled.
		w.radius = dict.getFloatValue("radius")*ResHandler.aspectScaleY;
		w.scaleExplosion = dict.getFloatValue("scaleExplosion");
		w.seeingRadius = dict.getFloatValue("seeingRadius")*ResHandler.aspectScaleY;
		// Read as a float and truncated by the cast; for example, 2.9 becomes 2.
		w.locked = (int) dict.getFloatValue("locked");
		w.stock = dict.getFloatValue("stock");
		w.price = dict.getFloatValue("price");
		w.stacksize = (int) dict.getFloatValue("stacksize");
		w.mass = dict.getFloatValue("mass");
		w.rarity = dict.getFloatValue("rarity");
		
	}
	
	public ArrayList<Weapon> getAllWeapons()
	{
		// Built once; later calls return the same list holding the same Weapon objects.
		if (allWeapons == null)
		{
			allWeapons = new ArrayList<Weapon>();
			for (int i=0; i < geTypesCount(); i++)
			{
				Weapon w = new Weapon(i);
				allWeapons.add(w);
			}
		}
		return allWeapons;
	}

}
