/*
 * Singleton, built on first use, that reads gift definitions from the gift_data raw resource and
 * copies them into Gift objects. sharedInstance creates and initialises it on first call. Only the
 * first dictionary in the parsed "gifts" array is read, with entries keyed by the type number as a
 * string.
 */
package com.hg.dynamitefishing;

import android.content.Context;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.NSDictionary;
import com.welrivel.ido155.dynamitefishing.R;

import java.util.ArrayList;

public class GiftConfig {
    private static GiftConfig sharedInstance = null;
    static ArrayList<NSDictionary> buffDefs;
    ArrayList<Gift> gifts;

    /**
     * getAllGifts treats this count as types 0 to n−1, so the data keys must be consecutive
     * numbers starting at "0".
     */
    public int getTypesCount() {
        return buffDefs.get(0).getKeys().size();
    }

    public synchronized static GiftConfig sharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new GiftConfig();
            sharedInstance.init();
        }
        return sharedInstance;
    }
    public void init() {
        Context context = ResHandler.getContext();
        buffDefs = new ArrayList<NSDictionary>();
        buffDefs = (ArrayList<NSDictionary>) NSDictionary.dictionaryWithContentsOfFile(context, R.raw.gift_data).objectForKey("gifts");
    }
    public void setPropertiesFor(Gift blueprint) {
        NSDictionary dict = (NSDictionary) buffDefs.get(0).objectForKey(blueprint.type + "");

        blueprint.image = dict.getStringValue("image");
        blueprint.cost = dict.getIntValue("cost");
        blueprint.story = ResHandler.getString(dict.getStringValue("story"));
        // Adds the type to the gift_0 string ids, which needs the name and description strings to
        // have consecutive resource ids; type 2 reads gift_0_name + 2.
        blueprint.name = ResHandler.getString(R.string.gift_0_name + blueprint.type);
        blueprint.desc = ResHandler.getString(R.string.gift_0_desc + blueprint.type);
        blueprint.storyImage = dict.getStringValue("storyImage");
    }

    public ArrayList<Gift> getAllGifts() {
        // The list is built once and reused; it is rebuilt only while it is missing or empty.
        if (gifts == null || gifts.size() <= 0) {
            gifts = new ArrayList<Gift>();
            for (int i=0; i<getTypesCount(); i++) {
                Gift g = new Gift(i);
                sharedInstance().setPropertiesFor(g);
                gifts.add(g);
            }
        }
        return gifts;
    }
}
