/*
 * Two-level bitmap cache keyed by string. A bounded, access-ordered map holds strong references,
 * and entries pushed out of it move to a second access-ordered map of SoftReferences that the
 * garbage collector may clear. All access synchronizes on the hard map, which also guards the soft
 * map.
 */
package com.drateno.util.image;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class BitmapCache {
	private int hardCapacity = 16;
	private int softCapacity = 16;
	private HashMap<String, Bitmap> hardCache;
	private LinkedHashMap<String, SoftReference<Bitmap>> softCache;
	
	public BitmapCache(int hardCapacity, int softCapacity){
		this.hardCapacity = hardCapacity;
		this.softCapacity = softCapacity;
		// accessOrder true keeps the least recently used key first in iteration, which
		// demoteOldest relies on.
		hardCache = new LinkedHashMap<String, Bitmap>(hardCapacity / 2, 0.75f, true);
		
		softCache = new LinkedHashMap<String, SoftReference<Bitmap>>(softCapacity / 2, 0.75f, true);
	}
	
	/**
	 * Runs after each put. Once the hard map reaches hardCapacity, its first key moves to the soft
	 * map, so with capacity 16 the 16th entry leaves 15 strong ones. The soft map then drops its
	 * own oldest key if it is over its limit.
	 */
	private void demoteOldest(){
		if(hardCache.size() < hardCapacity){
			return;
		}
		Iterator<String> hardKeys=hardCache.keySet().iterator();
		String key=hardKeys.next();
		Bitmap bitmap=hardCache.get(key);
		hardCache.remove(key);
		if(bitmap!=null){
			softCache.put(key, new SoftReference<Bitmap>(bitmap));
			if(softCache.size()>softCapacity){
				Iterator<String> softKeys=softCache.keySet().iterator();
				String softKey=softKeys.next();
				softCache.remove(softKey);
			}
		}
	}
	
	public Bitmap get(String key){
		// 先从硬缓存里取
		synchronized(hardCache){
			Bitmap bitmap = hardCache.get(key);
			if (bitmap != null) {
				hardCache.remove(key);
				hardCache.put(key, bitmap);
				return bitmap;
			}
		}
		
		synchronized(hardCache){
		SoftReference<Bitmap> softBitmapReference = softCache.get(key);
		if(softBitmapReference != null){
			// The collector may have cleared this reference; the dead key is then removed and null
			// is returned. Soft hits are not moved back into the hard map.
			Bitmap bitmap = softBitmapReference.get();
			if(bitmap != null){
				return bitmap;
			}
			else{
				softCache.remove(key);
			}
		}
		}
		return null;
	}
	
	public void put(String key, Bitmap bitmap){
		if(bitmap != null){
			synchronized(hardCache){
				hardCache.put(key, bitmap);
				demoteOldest();
			}
		}
	}
	
	/**
	 * Empties both levels. A load task that still holds this cache may go on using it.
	 */
	public void clear(){
		synchronized(hardCache){
			hardCache.clear();
			softCache.clear();
		}
	}
}
