/*
 * A load request that also carries the ImageTag used to match its result to a view, and a loading
 * flag that ImageBinder uses to avoid resubmitting.
 */
package com.drateno.util.image;

public class TaggedLoadInfo extends LoadInfo {
	private ImageTag tag;
	private int priority = 100;
	private boolean loading;

	public TaggedLoadInfo(String url, ImageTag tag) {
		super(url);
		this.tag = tag;
	}
	
	/**
	 * Set tag
	 */
	public void setTag(ImageTag tag){
		this.tag = tag;
	}
	
	/**
	 * Get the tag
	 */
	public ImageTag getTag(){
		return this.tag;
	}
	
	public boolean isLoading(){
		return loading;
	}
	
	public void setLoading(boolean loading){
		this.loading = loading;
	}
}
