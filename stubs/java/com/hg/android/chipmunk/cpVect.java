// Stand-in for the engine's physics (com.hg.android.chipmunk), written from the game's calls.
package com.hg.android.chipmunk;

public class cpVect {
	final float x;
	final float y;

	private cpVect(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public static cpVect cpv(float x, float y) {
		return new cpVect(x, y);
	}
}
