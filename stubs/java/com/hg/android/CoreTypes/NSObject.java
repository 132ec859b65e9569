// Stand-in for the engine's root object (com.hg.android.CoreTypes), written from the game's calls.
package com.hg.android.CoreTypes;

public class NSObject {
	/** Makes an instance of the class whose static method called this, through its no-arg constructor. */
	public static NSObject alloc() {
		Class<?> caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass();
		return (NSObject) newInstance(caller);
	}

	/** A new instance of the given class through its no-arg constructor. */
	protected static <T> T newInstance(Class<T> cls) {
		try {
			java.lang.reflect.Constructor<T> c = cls.getDeclaredConstructor();
			c.setAccessible(true);
			return c.newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("cannot instantiate " + cls.getName(), e);
		}
	}

	public void init() {
	}

	public void dealloc() {
	}

	public NSObject retain() {
		return this;
	}
}
