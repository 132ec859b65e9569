/*
 * Plain progress counters passed to HttpCallback.onProgress: total work, completed work and
 * errors, plus a status value.
 */
package com.drateno.http;

public class ProcessInfo {
	public int status;	
	/**
	 * 总共的任务量
	 */
	public int total;
	/**
	 * 已经完成的任务量
	 */
	public int done;
	/**
	 * 当前错误数量
	 */
	public int errors;
}
