/*
 * Static logging switchboard shared by the whole process. Logging is on when setEnabled turned it
 * on or when Build.isLogEnabled() returns true. While it is on, each call is recorded as a
 * LogEntry in a static list and also printed through android.util.Log at the matching priority.
 * verbose and info go through log, and error goes through logWithException; isEnabled applies the
 * same either-or test that both log methods make before doing any work.
 */
package com.drateno.util;

import android.util.Log;

import com.drateno.sdk.Build;

import java.util.ArrayList;
import java.util.Hashtable;

public class Logger {
	
	private static Hashtable<String, Long> timestamps = new Hashtable<String, Long>();
	private static ArrayList<LogEntry> entries = new ArrayList<LogEntry>();
	
	/**
	 * Only one of two switches: output continues while Build.isLogEnabled() returns true, even if
	 * this is false.
	 */
	private static boolean enabled = false;
	
	public static final void setEnabled(boolean enabled){
		Logger.enabled = enabled;
	}
	public static final void verbose(String tag, String message){
		log(tag, Log.VERBOSE, message);
	}

	public static final void info(String tag, String message){
		log(tag, Log.INFO, message);
	}
	
	public static final void error(String tag, String message, Exception exception){
		logWithException(tag, Log.ERROR, message, exception);
	}
	
	public static final boolean isEnabled(){
		return enabled || Build.isLogEnabled();
	}
	
	/**
	 * The entry is stored before printing, so a level with no case below, such as Log.ASSERT, is
	 * kept in the list but printed nowhere.
	 */
	public static final void log(String tag, int level, String message){
		if(!(enabled || Build.isLogEnabled())){
			return;
		}
		LogEntry e = LogEntry.create(tag, level, message, null);
		entries.add(e);
		switch (level) {
		case Log.VERBOSE:
			Log.v(tag, message);
			break;
		case Log.DEBUG:
			Log.d(tag, message);
			break;
		case Log.INFO:
			Log.i(tag, message);
			break;
		case Log.WARN:
			Log.w(tag, message);
			break;
		case Log.ERROR:
			Log.e(tag, message);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Works like log, but the exception is kept in the entry and handed to Log so that its stack
	 * trace is printed as well.
	 */
	public static final void logWithException(String tag, int level, String message, Exception exception){
		if(!(enabled || Build.isLogEnabled())){
			return;
		}
		LogEntry e = LogEntry.create(tag, level, message, exception);
		entries.add(e);
		switch (level) {
		case Log.VERBOSE:
			Log.v(tag, message, exception);
			break;
		case Log.DEBUG:
			Log.d(tag, message, exception);
			break;
		case Log.INFO:
			Log.i(tag, message, exception);
			break;
		case Log.WARN:
			Log.w(tag, message, exception);
			break;
		case Log.ERROR:
			Log.e(tag, message, exception);
			break;
		default:
			break;
		}
	}
	
    public static class LogEntry
    {
        long time;
        int level;
        String tag;
        String content;
        Exception exception;
        
        public static final LogEntry create(String tag, int level, String content, Exception exception)
        {
        	LogEntry entry = new LogEntry();
        	// Wall-clock milliseconds at the moment the message was logged.
        	entry.time = System.currentTimeMillis();
        	entry.level = level;
            entry.tag = tag;
            entry.content = content;
            entry.exception = exception;
            return entry;
        }
    }
}
