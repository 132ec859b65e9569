/*
 * Callback contract for reporting one HttpRequest's lifecycle: its start, progress updates, and
 * then a success, a failure or a timeout.
 */
package com.drateno.http;

public abstract interface HttpCallback {
	/**
	 * 异步请求开始调用
	 */
	public abstract void onStart(HttpRequest httpInfo);
	
	/**
	 * 过程过程中调用
	 */
	public abstract void onProgress(HttpRequest httpInfo, ProcessInfo process);
	
	/**
	 * 请求成功调用
	 */
	public abstract void onSuccess(HttpRequest httpInfo, Object paramObject);
	
	/**
	 * 请求失败调用
	 */
	public abstract void onFailure(HttpRequest httpInfo, Object paramObject);

	/**
	 * 请求超时调用
	 */
	public abstract void onTimeout(HttpRequest httpInfo);
}
