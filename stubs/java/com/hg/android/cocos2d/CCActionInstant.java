// Stand-in for the engine's instant actions (com.hg.android.cocos2d), written from the game's calls.
package com.hg.android.cocos2d;

import java.lang.reflect.Method;

public class CCActionInstant extends CCAction.CCFiniteTimeAction {
	@Override
	void step(float dt) {
		update(1);
	}

	/** Calls the method selector() of an object; a method it lacks is logged and skipped. */
	public static class CCCallFunc extends CCActionInstant {
		Object callTarget;
		String selector;

		public static <T extends CCCallFunc> T actionWithTarget(Class<T> cls, Object target, String selector) {
			T a = newInstance(cls);
			a.callTarget = target;
			a.selector = selector;
			return a;
		}

		@Override
		void update(float t) {
			Method m = Selector.find(callTarget, selector);
			if (m == null)
				Selector.missing(callTarget, selector);
			else
				Selector.call(m, callTarget);
		}
	}

	/** Calls the method selector(CCNode) with the node that runs the action. */
	public static class CCCallFuncN extends CCCallFunc {
		@Override
		void update(float t) {
			Method m = Selector.find(callTarget, selector, CCNode.class);
			if (m == null)
				Selector.missing(callTarget, selector);
			else
				Selector.call(m, callTarget, target);
		}
	}
}
