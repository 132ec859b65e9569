/*
 * Holds the SDK's shared state as a singleton that only reset creates, and reset destroys the
 * previous instance first. The state is the app context, key and secret, orientation, a
 * main-looper handler, and a map of Destroyable managers by key. sendHandlerMessage wraps a
 * message and its listener in a HandlerMessage and posts it; the handler unwraps it and calls the
 * listener on the main thread. destroy calls destroy on each registered manager and clears the
 * singleton, so getInstance returns null until the next reset.
 */
package com.drateno.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.drateno.common.auth.Destroyable;
import com.drateno.util.Logger;
import com.drateno.sdk.myenum.Yodo1Orientation;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Yo SDK  Manager
 * 
 */
public class YoSDKManage implements YoSDKBase {
	
	private static YoSDKManage instance;
	
	static void reset (Context context) {
		
		if (instance != null) {
			instance.destroy();
		}
		
		instance = new YoSDKManage (context);
	}
	
	public static YoSDKManage getInstance () {
		
		return instance;
	}
	
	private Context context ;
	private Handler handler;

	private String appKey;
	private String appSecret;
	
	private ConcurrentHashMap<String, Destroyable> manages;
	private Yodo1Orientation orientation;
	
	private YoSDKManage (Context context) {
		
		this.context = context;
		
		manages = new ConcurrentHashMap<String, Destroyable> ();
		
		// Bound to the main looper, so listeners run on the UI thread whichever thread posts the
		// message.
		handler = new Handler (this.context.getMainLooper()) {
			
			@Override
			public void handleMessage (Message msg) {
				super.handleMessage (msg);
				
				// Messages that were not posted through sendHandlerMessage carry no HandlerMessage
				// and are ignored.
				if (msg.obj == null || msg.obj == null || !(msg.obj instanceof HandlerMessage))
					return;

				HandlerMessage handlerMessage = (HandlerMessage)msg.obj;
				handlerMessage.listener.handleMessage(handlerMessage.message);
			}
			
		};  // end handler
	}
	
	void setAppKey (String key) {

		appKey = key;
	}
	
	void setAppSecret (String secret) {
		
		appSecret = secret;
	}

	public String getAppKey () {
		
		return appKey;
	}
	
	public String getAppSecret () {
		
		return appSecret;
	}
	
	void setOrientation (Yodo1Orientation orientation) {
		
		this.orientation = orientation;
	}

	void sendHandlerMessage (Message messageDetail, long delay, MessageListener listener) {

		Message msg = new Message();
		HandlerMessage handlerMessage = new HandlerMessage(messageDetail, listener);
		msg.obj = handlerMessage;
		// delay is in milliseconds; zero or a negative value posts the message right away.
		if (delay > 0)
			handler.sendMessageDelayed(msg, delay);
		else
			handler.sendMessage(msg);
	}
	
	public void runOnMainThread (MessageListener listener) {
		
		// The listener receives a null Message in this case.
		sendHandlerMessage(null, 0, listener);
	}
	
	public void setLogOn (boolean isOn) {
		
		Logger.setEnabled(isOn);
	}

	public void addManage (String key, Destroyable manage) {
		
		if (manages == null || key == null || manage == null)
			return;

		// Null arguments were already ignored above. Putting an existing key replaces the old
		// manager without destroying it.
		manages.put (key, manage);
	}

	public Destroyable getManage (String key) {
		
		if (manages == null || key == null)
			return null;

		return manages.get (key);
	}
	
	public Context getContext () {
		
		return context;
	}
	
	public Yodo1Orientation getOrientation () {
		
		return orientation;
	}
	
	private void destroyManages () {
		
		if (manages == null) 
			return;
		
		int size = manages.size();
		Destroyable[] array = new Destroyable [size];
		// Takes a snapshot of the values before destroying them; the null check skips any empty
		// slots.
		manages.values().toArray (array);
		
		for (int i = 0; i < size; i++) {
			if (array[i] != null) {
				array[i].destroy();
			}
		}
	}

	public void destroy () {

		destroyManages();

		// The managers stay in the map; only the static reference is dropped.
		instance = null;
	}
	
	private class HandlerMessage {

		Message message;
		MessageListener listener;

		public HandlerMessage(Message message, MessageListener listener) {
			this.message = message;
			this.listener = listener;
		}
	}

}
