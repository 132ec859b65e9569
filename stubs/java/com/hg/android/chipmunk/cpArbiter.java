// Stand-in for the engine's physics (com.hg.android.chipmunk), written from the game's calls.
package com.hg.android.chipmunk;

/** A pair of shapes that touch, kept by the space from the step they meet until they part. */
public class cpArbiter {
	/** Shape of the handler's first collision type, then of its second. */
	cpShape a;
	cpShape b;
	/** The begin handler returned 0: the pair passes through until it parts. */
	boolean ignore;
	/** The last step that found the pair touching. */
	int stamp;

	public static void cpArbiterGetShapes(cpArbiter arb, cpShape outA, cpShape outB) {
		outA.is = arb.a;
		outB.is = arb.b;
	}
}
