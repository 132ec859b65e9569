// Stand-in for the engine's physics (com.hg.android.chipmunk), written from the game's calls.
package com.hg.android.chipmunk;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Chipmunk {
	/** Implemented by the game's collision type enum; the type's value is its ordinal. */
	public interface cpCollisionType {
		int ordinal();
	}

	/** Implemented by the game's group enum; the group's value is its ordinal, 0 = no group. */
	public interface cpGroup {
		int ordinal();
	}

	/** Nothing to set up: the stand-in has no native library and no tables. */
	public static void cpInitChipmunk() {
	}

	/** The public method that callers name by string, as the engine's callbacks are found. */
	static Method method(Class<?> cls, String name, Class<?>... parameters) {
		try {
			return cls.getMethod(name, parameters);
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Calls a static method found by {@link #method}, passing on what it throws. */
	static Object call(Method method, Object... arguments) {
		try {
			return method.invoke(null, arguments);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			if (e.getCause() instanceof Error) {
				throw (Error) e.getCause();
			}
			throw new RuntimeException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
