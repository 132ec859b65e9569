/*
 * One load request: its URL, its listener, an attempt count with a limit of three, and the result
 * kept as bytes rather than as a Bitmap.
 */
package com.drateno.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class LoadInfo {
	private LoadListener listener;
	private String url;
	private int attempts;
	private int maxAttempts = 3;
	private byte[] data;
	
	public LoadInfo(String url){
		this.url = url;
	}
	/**
	 * Get the url.
	 */
	public String getUrl(){
		return this.url;
	}
	
	/**
	 * Get {@link LoadListener}.
	 */
	public LoadListener getListener(){
		return this.listener;
	}
	/**
	 * Set the {@link LoadListener}
	 */
	public void setListener(LoadListener listener){
		this.listener = listener;
	}
	
	/**
	 * Increment the attempt counter.
	 */
	public void incrementAttempts(){
		++this.attempts;
	}
	
	/**
	 * If can retry.
	 */
	public boolean canRetry(){
		// Attempt counts up to and including three still allow a retry; only the fourth failure
		// makes this false.
		return this.attempts <= this.maxAttempts;
	}

	public byte[] getData(){
		return data;
	}
	
	public Bitmap getBitmap(){
		// Decodes a new Bitmap on every call, and returns null before any result exists.
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}
	
	public void setBitmap(Bitmap bitmap){
		if(bitmap != null){
			data = AesCipher.toBytes(bitmap);
		}
	}
}
