// Stand-in for the engine's action manager (com.hg.android.cocos2d), written from the game's calls:
// it steps each running action once a tick, as a selector of the scheduler.
package com.hg.android.cocos2d;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class CCActionManager {
	private static CCActionManager shared;

	private static final class Entry {
		final ArrayList<CCAction> actions = new ArrayList<CCAction>();
		boolean paused;
	}

	private final LinkedHashMap<CCNode, Entry> entries = new LinkedHashMap<CCNode, Entry>();

	/** The manager; a new one (after purgeSharedManager) schedules itself again. */
	public static CCActionManager sharedManager() {
		if (shared == null) {
			shared = new CCActionManager();
			CCScheduler.sharedScheduler().scheduleSelector("tick", shared, 0, false);
		}
		return shared;
	}

	/** Drops the manager with all its actions. */
	public static void purgeSharedManager() {
		if (shared != null)
			CCScheduler.sharedScheduler().unscheduleSelector("tick", shared);
		shared = null;
	}

	/** Starts the action from the beginning on the target. */
	void addAction(CCAction action, CCNode target, boolean paused) {
		Entry e = entries.get(target);
		if (e == null) {
			e = new Entry();
			e.paused = paused;
			entries.put(target, e);
		}
		e.actions.add(action);
		action.startWithTarget(target);
	}

	private void remove(CCNode target, CCAction action) {
		Entry e = entries.get(target);
		if (e != null && e.actions.remove(action)) {
			action.stop();
			if (e.actions.isEmpty())
				entries.remove(target);
		}
	}

	void removeAllActionsFromTarget(CCNode target) {
		Entry e = entries.remove(target);
		if (e != null) {
			for (CCAction a : e.actions)
				a.stop();
		}
	}

	void removeActionByTag(int tag, CCNode target) {
		Entry e = entries.get(target);
		if (e == null)
			return;
		for (CCAction a : e.actions) {
			if (a.tag == tag) {
				remove(target, a);
				return;
			}
		}
	}

	void pauseTarget(CCNode target) {
		Entry e = entries.get(target);
		if (e != null)
			e.paused = true;
	}

	void resumeTarget(CCNode target) {
		Entry e = entries.get(target);
		if (e != null)
			e.paused = false;
	}

	/** An action's callbacks may stop or start actions, or remove nodes, while this runs. */
	public void tick(float dt) {
		for (CCNode target : new ArrayList<CCNode>(entries.keySet())) {
			Entry e = entries.get(target);
			if (e == null || e.paused)
				continue;
			for (CCAction a : new ArrayList<CCAction>(e.actions)) {
				if (entries.get(target) != e || !e.actions.contains(a))
					continue;
				a.step(dt);
				if (a.isDone())
					remove(target, a);
			}
		}
	}
}
