// Stand-in for the engine's key dispatcher (com.hg.android.cocos2d.platforms.android), written from
// the game's calls: delegates get keys by ascending priority, before the running scene.
package com.hg.android.cocos2d.platforms.android;

import android.view.KeyEvent;

import java.util.ArrayList;

public class CCKeyDispatcher {
	private static CCKeyDispatcher shared;

	private static final class Handler {
		final CCKeyDelegate delegate;
		final int priority;
		final boolean swallows;
		boolean removed;

		Handler(CCKeyDelegate delegate, int priority, boolean swallows) {
			this.delegate = delegate;
			this.priority = priority;
			this.swallows = swallows;
		}
	}

	private final ArrayList<Handler> handlers = new ArrayList<Handler>();

	public static CCKeyDispatcher sharedDispatcher() {
		if (shared == null)
			shared = new CCKeyDispatcher();
		return shared;
	}

	public void addDelegate(CCKeyDelegate delegate, int priority, boolean swallows) {
		int i = 0;
		while (i < handlers.size() && handlers.get(i).priority <= priority)
			i++;
		handlers.add(i, new Handler(delegate, priority, swallows));
	}

	public void removeDelegate(CCKeyDelegate delegate) {
		for (int i = handlers.size() - 1; i >= 0; i--) {
			if (handlers.get(i).delegate == delegate)
				handlers.remove(i).removed = true;
		}
	}

	/** True when a swallowing delegate used the key, which then goes no further. */
	public boolean dispatchKeyDown(KeyEvent event, int keyCode) {
		for (Handler h : handlers.toArray(new Handler[0])) {
			if (!h.removed && h.delegate.ccKeyDown(event, keyCode) && h.swallows)
				return true;
		}
		return false;
	}

	/** True when a swallowing delegate got the key, which then goes no further. */
	public boolean dispatchKeyUp(KeyEvent event, int keyCode) {
		for (Handler h : handlers.toArray(new Handler[0])) {
			if (h.removed)
				continue;
			h.delegate.ccKeyUp(event, keyCode);
			if (h.swallows)
				return true;
		}
		return false;
	}
}
