package com.hg.android.mg.notifications;

/**
 * Hears the answer given to a notification's prompt.
 */
public interface PopupListener
{
	public void onAccept();
	
	public void onPostpone();
	
	public void onReject();
}
