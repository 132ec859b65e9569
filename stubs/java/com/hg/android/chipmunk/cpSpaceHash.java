// Stand-in for the engine's physics (com.hg.android.chipmunk), written from the game's calls.
package com.hg.android.chipmunk;

import java.lang.reflect.Method;
import java.util.ArrayList;

/** The shapes of one of a space's two sets; pairs are found by testing them all, not by cells. */
public class cpSpaceHash {
	final ArrayList<cpShape> shapes = new ArrayList<cpShape>();

	/** Calls {@code static void staticMethod(int shapeHandle, Object data)} on cls for each shape. */
	public static void cpSpaceHashEach(cpSpaceHash hash, Class<?> cls, String staticMethod, Object data) {
		Method method = Chipmunk.method(cls, staticMethod, int.class, Object.class);
		for (cpShape shape : hash.shapes.toArray(new cpShape[0])) {
			// A shape that an earlier call took out of the space is skipped.
			if (hash.shapes.contains(shape)) {
				Chipmunk.call(method, shape.handle, data);
			}
		}
	}
}
