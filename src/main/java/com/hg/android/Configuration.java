package com.hg.android;

import android.content.Context;

import com.hg.android.CoreTypes.NSDictionary;
import com.welrivel.ido155.dynamitefishing.R;

/**
 * The program's feature registry. The settings file res/raw/features.plist holds a dictionary that
 * maps each feature that is on to its settings dictionary; a feature it does not list is off.
 */
public class Configuration
{
	private static NSDictionary features = new NSDictionary();
	
	public static void init(Context context)
	{
		features = NSDictionary.dictionaryWithContentsOfFile(context, R.raw.features);
	}
	
	/**
	 * The settings of the named feature, or null when the feature is off.
	 */
	public static NSDictionary getFeature(String name)
	{
		return (NSDictionary) features.objectForKey(name);
	}
}
