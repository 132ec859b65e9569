// Stand-in for the engine's touch dispatcher (com.hg.android.cocos2d), written from the game's calls.
// Delegates get a touch by ascending priority; one whose ccTouchBegan returns true claims it and
// gets its moves and end; a claiming delegate that swallows keeps it from the ones after it.
package com.hg.android.cocos2d;

import android.os.SystemClock;

import com.hg.android.cocos2d.support.UITouch;

import java.util.ArrayList;
import java.util.HashSet;

public class CCTouchDispatcher {
	static final int BEGAN = 0, MOVED = 1, ENDED = 2, CANCELLED = 3;
	private static CCTouchDispatcher shared;

	private static final class Handler {
		final CCTouchDelegateProtocol.CCTargetedTouchDelegate delegate;
		final int priority;
		final boolean swallows;
		final HashSet<UITouch> claimed = new HashSet<UITouch>();
		boolean removed;

		Handler(CCTouchDelegateProtocol.CCTargetedTouchDelegate delegate, int priority, boolean swallows) {
			this.delegate = delegate;
			this.priority = priority;
			this.swallows = swallows;
		}
	}

	private final ArrayList<Handler> handlers = new ArrayList<Handler>();
	private long lastTouchTime = -1;

	public static CCTouchDispatcher sharedDispatcher() {
		if (shared == null)
			shared = new CCTouchDispatcher();
		return shared;
	}

	/**
	 * Among equal priorities, the one added last comes first: a menu put up over another (a
	 * dialog's buttons over a bar's) gets the touch first.
	 */
	public void addTargetedDelegate(CCTouchDelegateProtocol.CCTargetedTouchDelegate delegate, int priority, boolean swallowsTouches) {
		int i = 0;
		while (i < handlers.size() && handlers.get(i).priority < priority)
			i++;
		handlers.add(i, new Handler(delegate, priority, swallowsTouches));
	}

	public void removeDelegate(Object delegate) {
		for (int i = handlers.size() - 1; i >= 0; i--) {
			if (handlers.get(i).delegate == delegate)
				handlers.remove(i).removed = true;
		}
	}

	public void removeAllDelegates() {
		for (Handler h : handlers)
			h.removed = true;
		handlers.clear();
	}

	/** Milliseconds since the last touch event; Long.MAX_VALUE before the first. */
	public long getLastTouchAge() {
		return lastTouchTime < 0 ? Long.MAX_VALUE : SystemClock.uptimeMillis() - lastTouchTime;
	}

	/** Delegates added while this runs get the next touch; removed ones get nothing more. */
	void dispatch(UITouch touch, int phase) {
		lastTouchTime = SystemClock.uptimeMillis();
		for (Handler h : handlers.toArray(new Handler[0])) {
			if (h.removed)
				continue;
			boolean claimed;
			if (phase == BEGAN) {
				claimed = h.delegate.ccTouchBegan(touch);
				if (claimed)
					h.claimed.add(touch);
			} else {
				claimed = h.claimed.contains(touch);
				if (claimed && phase == MOVED) {
					h.delegate.ccTouchMoved(touch);
				} else if (claimed) {
					h.claimed.remove(touch);
					if (phase == ENDED)
						h.delegate.ccTouchEnded(touch);
					else
						h.delegate.ccTouchCancelled(touch);
				}
			}
			if (claimed && h.swallows)
				break;
		}
	}
}
