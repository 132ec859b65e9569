/*
 * Static helpers that read, write or remove one string in a named SharedPreferences file, opened
 * in private mode on every call.
 */
package com.drateno.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs{
	
	/**
	 * Get the string from SharedPreferences.
	 */
	
	public static String getString(Context context, String preName, String key, String defaultValue){
		// A null context yields null here, not defaultValue.
		if(context == null){
			return null;
		}
		
		// Files are found by name, so reads and writes meet only when callers pass the same
		// preName.
		SharedPreferences sp=context.getSharedPreferences(preName, Context.MODE_PRIVATE);
		return sp.getString(key, defaultValue);
	}
	
	/**
	 * Put the string to SharedPreferences.
	 */
	
	public static void putString(Context context, String preName, String key, String value){
		if(context == null){
			return ;
		}
		
		SharedPreferences sp=context.getSharedPreferences(preName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		editor.putString(key, value);
		// commit writes synchronously before returning; its success flag is dropped.
		editor.commit();
	}
	
	
	/**
	 * remove the string from SharedPreferences.
	 */
	public static void remove(Context context, String preName,String key){
		SharedPreferences sp=context.getSharedPreferences(preName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		editor.remove(key);
		editor.commit();
	}
}
