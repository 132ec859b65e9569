// Stand-in for the engine (com.hg.android.cocos2d), written from the game's calls: methods called by
// name, as the engine's selectors are.
package com.hg.android.cocos2d;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class Selector {
	private Selector() {
	}

	/** The target's public method of that name and parameters, or null. */
	static Method find(Object target, String name, Class<?>... params) {
		try {
			Method m = target.getClass().getMethod(name, params);
			m.setAccessible(true);
			return m;
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	static void missing(Object target, String name) {
		Log.w("cocos2d", "no selector " + name + " on " + target.getClass().getName() + ", skipped");
	}

	/** Calls m on target; what the call throws goes on unwrapped. */
	static void call(Method m, Object target, Object... args) {
		try {
			m.invoke(target, args);
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			if (t instanceof RuntimeException)
				throw (RuntimeException) t;
			if (t instanceof Error)
				throw (Error) t;
			throw new IllegalStateException(t);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
