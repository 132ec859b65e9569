// Stand-in for the engine's scheduler (com.hg.android.cocos2d), written from the game's calls. Each
// tick calls the update(dt) of nodes with scheduleUpdate (lower priority first), then the selectors
// scheduled by name, method selector(float dt), each once its interval has passed.
package com.hg.android.cocos2d;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

public class CCScheduler {
	private static CCScheduler shared;

	private static final class Timer {
		final String selector;
		final Method method;
		float interval;
		float elapsed;

		Timer(String selector, Method method, float interval) {
			this.selector = selector;
			this.method = method;
			this.interval = interval;
		}
	}

	private static final class Entry {
		final Object target;
		boolean paused;
		final ArrayList<Timer> timers = new ArrayList<Timer>();
		/** Set while the target has scheduleUpdate. */
		Integer updatePriority;

		Entry(Object target, boolean paused) {
			this.target = target;
			this.paused = paused;
		}
	}

	private final LinkedHashMap<Object, Entry> entries = new LinkedHashMap<Object, Entry>();

	public static CCScheduler sharedScheduler() {
		if (shared == null)
			shared = new CCScheduler();
		return shared;
	}

	private Entry entry(Object target, boolean paused) {
		Entry e = entries.get(target);
		if (e == null) {
			e = new Entry(target, paused);
			entries.put(target, e);
		}
		return e;
	}

	private void dropIfEmpty(Entry e) {
		if (e.timers.isEmpty() && e.updatePriority == null)
			entries.remove(e.target);
	}

	/** Calls target.selector(float dt) every interval seconds (0: every tick); again, it only sets the interval. */
	public void scheduleSelector(String selector, Object target, float interval, boolean paused) {
		Method m = Selector.find(target, selector, float.class);
		if (m == null) {
			Selector.missing(target, selector);
			return;
		}
		Entry e = entry(target, paused);
		for (Timer t : e.timers) {
			if (t.selector.equals(selector)) {
				t.interval = interval;
				return;
			}
		}
		e.timers.add(new Timer(selector, m, interval));
	}

	public void unscheduleSelector(String selector, Object target) {
		Entry e = entries.get(target);
		if (e == null)
			return;
		for (int i = 0; i < e.timers.size(); i++) {
			if (e.timers.get(i).selector.equals(selector)) {
				e.timers.remove(i);
				break;
			}
		}
		dropIfEmpty(e);
	}

	void scheduleUpdateForTarget(CCNode target, int priority, boolean paused) {
		entry(target, paused).updatePriority = priority;
	}

	void unscheduleUpdateForTarget(CCNode target) {
		Entry e = entries.get(target);
		if (e != null) {
			e.updatePriority = null;
			dropIfEmpty(e);
		}
	}

	void unscheduleAllSelectorsForTarget(Object target) {
		entries.remove(target);
	}

	/** Drops every schedule, the action manager's too. */
	public void unscheduleAllSelectors() {
		entries.clear();
	}

	void pauseTarget(Object target) {
		Entry e = entries.get(target);
		if (e != null)
			e.paused = true;
	}

	void resumeTarget(Object target) {
		Entry e = entries.get(target);
		if (e != null)
			e.paused = false;
	}

	/** What a call unschedules during the tick is not called afterwards in it. */
	void tick(float dt) {
		ArrayList<Entry> updates = new ArrayList<Entry>();
		for (Entry e : entries.values()) {
			if (e.updatePriority != null)
				updates.add(e);
		}
		Collections.sort(updates, new Comparator<Entry>() {
			@Override
			public int compare(Entry a, Entry b) {
				return Integer.compare(a.updatePriority, b.updatePriority);
			}
		});
		for (Entry e : updates) {
			if (!e.paused && e.updatePriority != null && entries.get(e.target) == e)
				((CCNode) e.target).update(dt);
		}
		for (Entry e : new ArrayList<Entry>(entries.values())) {
			for (Timer t : new ArrayList<Timer>(e.timers)) {
				if (e.paused || entries.get(e.target) != e || !e.timers.contains(t))
					continue;
				t.elapsed += dt;
				if (t.elapsed >= t.interval) {
					float elapsed = t.elapsed;
					t.elapsed = 0;
					Selector.call(t.method, e.target, elapsed);
				}
			}
		}
	}
}
