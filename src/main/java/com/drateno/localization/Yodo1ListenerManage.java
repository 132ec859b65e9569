package com.drateno.localization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Listeners kept under a key (a scene's class name): adding under a key replaces the one there.
 * Notifying goes through a copy, so a listener may add or remove listeners while it is called.
 */
public class Yodo1ListenerManage<T> {
	private final Map<String, T> listeners = new LinkedHashMap<String, T>();

	public synchronized void addListener(String key, T listener) {
		listeners.put(key, listener);
	}

	public synchronized void removeListener(String key) {
		listeners.remove(key);
	}

	protected synchronized List<T> listeners() {
		return new ArrayList<T>(listeners.values());
	}
}
