/*
 * Singleton, built on first use, that reads level definitions from the level_data raw resource and
 * builds Level objects from them. Only the first dictionary in the "levels" array is read, with
 * entries keyed by the level number as a string. getAllLevels makes new Level objects on every
 * call and sets each level's locked value to 0 when the map-unlock product is reported as paid.
 */
package com.hg.dynamitefishing;

import android.content.Context;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.NSDictionary;
import com.drateno.sdk.game.Drateno4GameSmsPay;
import com.welrivel.ido155.dynamitefishing.R;

import java.util.ArrayList;

public class LevelConfig {
    private static LevelConfig sharedInstance = null;
    static ArrayList<NSDictionary> buffDefs;

    /**
     * The map ids do not follow declaration order: river is 0 and ocean is 3.
     */
    public static final int MAP_OCEAN = 3;
    public static final int MAP_MOUNTAIN_LAKE = 1;
    public static final int MAP_TOXIC = 2;
    public static final int MAP_RIVER = 0;
    public static final int MAP_COAST = 4;
    public static final int MAP_HORROR = 5;

    public static final int FLOOR_MOUNTAIN = 0;

    /**
     * getAllLevels treats this count as levels 0 to n−1, so the data keys must run from "0"
     * without gaps.
     */
    public int getTypesCount() {
        return buffDefs.get(0).getKeys().size();
    }

    public synchronized static LevelConfig sharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new LevelConfig();
            sharedInstance.init();
        }
        return sharedInstance;
    }

    public void init() {
        Context context = ResHandler.getContext();
        buffDefs = new ArrayList<NSDictionary>();
        buffDefs = (ArrayList<NSDictionary>) NSDictionary.dictionaryWithContentsOfFile(context, R.raw.level_data).objectForKey("levels");
    }
    public void setPropertiesFor(Level blueprint) {
        // A type with no entry gives a null dict, and the first getter call then throws.
        NSDictionary dict = (NSDictionary) buffDefs.get(0).objectForKey(blueprint.type + "");

        blueprint.map = dict.getIntValue("map");
        blueprint.floor = dict.getIntValue("floor");
        blueprint.name = dict.getStringValue("name");
        blueprint.size = dict.getIntValue("size");
        blueprint.fishAmount = dict.getIntValue("fishAmount");
        blueprint.birdsAmount = dict.getIntValue("birdsAmount");
        blueprint.waterColor = dict.getFloatValue("waterColor");
        blueprint.waterOpacity = dict.getFloatValue("waterOpacity");
        blueprint.fishInfluence = dict.getFloatValue("fishInfluence");
        blueprint.treasureChestAmount = dict.getIntValue("treasureChestAmount");
        blueprint.locked = dict.getIntValue("locked");
    }

    public ArrayList<Level> getAllLevels() {
        ArrayList<Level> levels = new ArrayList<Level>();
        // The purchase state is checked once per call, before any level is built.
        boolean isUnlockMap = Drateno4GameSmsPay.getInstance().isPaid(ResHandler.getContext(), "product_unlock_map");
        for (int i = 0; i < getTypesCount(); i++) {
            Level l = new Level(i);
            sharedInstance().setPropertiesFor(l);
            try {
                if (isUnlockMap) {
                    // Runs after setPropertiesFor, so the paid unlock overrides whatever locked
                    // value the data gives.
                    l.locked = 0;
                }
            } catch (Exception e) {

            }
            levels.add(l);
        }
        return levels;
    }
}
