package com.hg.android.mg.notifications;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.Date;

/**
 * A prompt that MoreGames shows once it is due: when no launches remain to wait for and the next
 * notification date has come. A limit that is null holds nothing back. Its state is kept in
 * MoreGames' preferences under the notification's class name.
 */
public abstract class Notification
{
	protected boolean closed;
	protected Date nextNotificationDate;
	protected Integer remaining;
	protected Integer postponeCounter;
	
	/**
	 * The base schedule: no limits, so the notification is due at once.
	 */
	public void setup()
	{
		nextNotificationDate = null;
		remaining = null;
	}
	
	public abstract void display(Activity context);
	
	public void close()
	{
		closed = true;
	}
	
	/**
	 * Counts one launch against the launches that remain.
	 */
	public void countLaunch()
	{
		if (!closed && remaining != null && remaining > 0)
			remaining--;
	}
	
	public boolean isDue()
	{
		if (closed)
			return false;
		if (remaining != null && remaining > 0)
			return false;
		return nextNotificationDate == null || !new Date().before(nextNotificationDate);
	}
	
	/**
	 * Reads the state that writeConfig kept; false when none is kept yet.
	 */
	public boolean readConfig(SharedPreferences prefs)
	{
		String name = getClass().getName();
		if (!prefs.contains(name + ".closed"))
			return false;
		
		closed = prefs.getBoolean(name + ".closed", false);
		nextNotificationDate = prefs.contains(name + ".next") ? new Date(prefs.getLong(name + ".next", 0)) : null;
		remaining = prefs.contains(name + ".remaining") ? prefs.getInt(name + ".remaining", 0) : null;
		postponeCounter = prefs.contains(name + ".postponed") ? prefs.getInt(name + ".postponed", 0) : null;
		return true;
	}
	
	public void writeConfig(SharedPreferences prefs)
	{
		String name = getClass().getName();
		SharedPreferences.Editor edit = prefs.edit();
		
		edit.putBoolean(name + ".closed", closed);
		
		if (nextNotificationDate == null)
			edit.remove(name + ".next");
		else
			edit.putLong(name + ".next", nextNotificationDate.getTime());
		
		if (remaining == null)
			edit.remove(name + ".remaining");
		else
			edit.putInt(name + ".remaining", remaining);
		
		if (postponeCounter == null)
			edit.remove(name + ".postponed");
		else
			edit.putInt(name + ".postponed", postponeCounter);
		
		edit.commit();
	}
}
