/*
 * Receives the Message that YoSDKManage's main-looper handler delivers, and that Message may be
 * null.
 */
package com.drateno.sdk;

import android.os.Message;

public interface MessageListener {

	void handleMessage(Message message);
}
