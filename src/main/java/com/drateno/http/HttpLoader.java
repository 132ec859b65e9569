/*
 * Single-method strategy for running an HttpRequest; HttpManager picks an implementation and hands
 * each request to it.
 */
package com.drateno.http;

public abstract interface HttpLoader
{
	/**
	 * 执行请求
	 */
  public abstract void execute(HttpRequest httpInfo);
}
