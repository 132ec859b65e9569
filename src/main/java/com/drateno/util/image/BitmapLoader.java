/*
 * Loads bitmaps by URL from the optional BitmapCache, then BitmapStore, then a network fetch
 * through SDKUtils. deliver either reports a LoadInfo to its listener or queues it on a cached
 * thread pool. There LoadTask runs loadBitmap, records the bitmap or a failed attempt, and posts
 * the request to a Handler that calls onLoaded. shutdown blocks further submissions and detaches
 * the cache.
 */
package com.drateno.util.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.drateno.util.Logger;
import com.drateno.sdk.SDKUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapLoader {
	/**
	 * Read once when the class loads, so later Logger.setEnabled calls do not change it.
	 */
	private static final boolean verbose = Logger.isEnabled();
	private boolean stopped;
	private BitmapCache cache;
	ExecutorService executor = Executors.newCachedThreadPool();
	
	public Bitmap loadBitmap(String pathUrl) {
		// Read once: shutdown may detach the cache while this runs on the pool.
		BitmapCache cache = this.cache;

		String key = AesCipher.keyFor(pathUrl);
		
		if (cache != null){
			Bitmap bitmap = cache.get(key);
			
			if (bitmap != null) {
				return bitmap;
			}
		}
		
		// A store hit is copied into the cache, and a download is both cached and saved to the
		// store. A failed download returns null with nothing stored.
		Bitmap bitmap = BitmapStore.load(pathUrl);
		if (bitmap == null) {
			Logger.info("BitmapLoader", "[down load GMG icon]: "+ pathUrl);
			bitmap = SDKUtils.getBitmapFromUrl(pathUrl);
			if(bitmap != null){
				if (cache != null) {
					cache.put(key, bitmap);
				}
				BitmapStore.save(pathUrl, bitmap, true);
			}
		} else if (cache != null) {
			cache.put(key, bitmap);
		}
		return bitmap;
	}

	/**
	 * Shares its monitor with submit, so once this returns no new task is queued.
	 */
	public synchronized void shutdown() {
		stopped = true;
		notifyAll();
		if(verbose){
			Log.v("BitmapLoader", "shutdown...");		
		}
		
		if(cache != null){
			cache.clear();
			cache = null;
		}
		
	}

	private synchronized void submit(LoadInfo args){
		if(!stopped){
			executor.execute(new LoadTask(args));
		}
	}
	
	/**
	 * Set the {@link BitmapCache}
	 * 
	 * @param cache
	 *            the cache
	 */
	public void setCache(BitmapCache cache) {
		this.cache = cache;
	}
	
	/**
	 * Deliver the load info.
	 */
	public void deliver(LoadInfo info){
		if(info.getData() != null){
			if(info.getListener() != null){
				info.getListener().onLoaded(info);
			}
		}
		else if(!info.canRetry()){
			if(info.getListener() != null){
				info.getListener().onLoaded(info);
			}
		}
		else{
			if(info.getListener() != null){
				info.getListener().onRetry();
			}
			submit(info);
		}
	}
	
	/**
	 * The runnable task to do the bitmap loading. 
	 */
	class LoadTask implements Runnable{
		private LoadInfo loadInfo;
		public LoadTask(LoadInfo loaderInfo){
			this.loadInfo = loaderInfo;
		}
		
		@Override
		public void run() {

			if(loadInfo == null){
				Logger.info("BitmapLoader", "args is null");
			}else if(loadInfo.getUrl() == null){
				Logger.info("BitmapLoader", "args.getPathUrl() null");
			}
			Bitmap bitmap = loadBitmap(loadInfo.getUrl());
			if(bitmap == null){
				loadInfo.incrementAttempts();
			}else{
				loadInfo.setBitmap(bitmap);
			}
			MessageHolder messageHolder = new MessageHolder();
			messageHolder.loadInfo = loadInfo;
			Message msg = new Message();
			msg.obj = messageHolder;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Built with no Looper, so it posts to the thread that created this loader, and listeners run
	 * on that thread.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Results from the pool arrive here and go straight to onLoaded, success or failure
			// alike, without passing through deliver again.
			if (msg.obj != null) {

				MessageHolder msgObj = (MessageHolder) msg.obj;
				if (msgObj.loadInfo.getListener() != null) {
					msgObj.loadInfo.getListener().onLoaded(msgObj.loadInfo);
				}
			} 
		}
		
	};
	
	private class MessageHolder{
		private LoadInfo loadInfo;
	}
	
}
