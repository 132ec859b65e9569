// Stand-in for the engine's actions (com.hg.android.cocos2d), written from the game's calls. An
// action runs on one node: the action manager starts it, steps it each tick until it is done and
// then stops it.
package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSObject;

public class CCAction extends NSObject implements Cloneable {
	CCNode target;
	int tag = -1;

	public void setTag(int tag) {
		this.tag = tag;
	}

	/** An unstarted copy, to run on another node. */
	public CCAction copy() {
		try {
			CCAction c = (CCAction) clone();
			c.target = null;
			return c;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	/** Sets the action up to run from its beginning on the node. */
	void startWithTarget(CCNode node) {
		target = node;
	}

	void stop() {
	}

	boolean isDone() {
		return true;
	}

	/** Advances the action by dt seconds. */
	void step(float dt) {
	}

	/** Applies the action's state at t, from 0 (start) to 1 (end). */
	void update(float t) {
	}

	/** An action with a length, which can be part of a sequence or spawn. */
	public static class CCFiniteTimeAction extends CCAction {
		float duration;
	}

	/** Repeats an interval action until it is stopped; it holds the action as an ease does. */
	public static class CCRepeatForever extends CCActionEase {
		@Override
		boolean isDone() {
			return false;
		}

		/** When the inner action ends, it starts again with the time left over. */
		@Override
		void step(float dt) {
			other.step(dt);
			if (other.isDone()) {
				float over = other.elapsed - other.duration;
				other.startWithTarget(target);
				other.step(0);
				other.step(over);
			}
		}
	}
}
