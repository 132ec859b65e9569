// Stand-in for the engine's physics (com.hg.android.chipmunk), written from the game's calls.
package com.hg.android.chipmunk;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;

/**
 * A rigid body. Only the space it was added to moves it; a body kept out of every space moves
 * only by setP. An infinite mass or moment makes the inverse 0, so nothing pushes or turns it.
 */
public class cpBody {
	final float massInverse;
	final float momentInverse;
	float px;
	float py;
	float vx;
	float vy;
	/** Angle in radians, counter-clockwise, and its rate. */
	float a;
	float w;
	/** Applied forces and torque, which last until the body is freed. */
	float fx;
	float fy;
	float torque;
	private Object data;
	cpSpace space;

	private cpBody(float mass, float moment) {
		massInverse = 1f / mass;
		momentInverse = 1f / moment;
	}

	public static cpBody cpBodyNew(float mass, float moment) {
		return new cpBody(mass, moment);
	}

	/** Takes the body out of its space; freeing again does nothing. */
	public static void cpBodyFree(cpBody body) {
		if (body != null) {
			cpSpace.cpSpaceRemoveBody(body.space, body);
		}
	}

	public static void cpBodySetAngle(cpBody body, float radians) {
		body.a = radians;
	}

	/** Changes the velocity by j / mass; r is the point of contact relative to the centre. */
	public static void cpBodyApplyImpulse(cpBody body, float jx, float jy, float rx, float ry) {
		body.vx += jx * body.massInverse;
		body.vy += jy * body.massInverse;
		body.w += (rx * jy - ry * jx) * body.momentInverse;
	}

	/** Adds to the force that acts at every step. */
	public static void cpBodyApplyForce(cpBody body, cpVect force, cpVect r) {
		body.fx += force.x;
		body.fy += force.y;
		body.torque += r.x * force.y - r.y * force.x;
	}

	/** One step in a space: gravity and forces change the velocity, damping scales it. */
	void update(float gravityX, float gravityY, float keep, float dt) {
		vx = vx * keep + (gravityX + fx * massInverse) * dt;
		vy = vy * keep + (gravityY + fy * massInverse) * dt;
		w = w * keep + torque * momentInverse * dt;
		px += vx * dt;
		py += vy * dt;
		a += w * dt;
	}

	public void p(CGPoint out) {
		out.set(px, py);
	}

	public void v(CGPoint out) {
		out.set(vx, vy);
	}

	public float a() {
		return a;
	}

	public void setP(float x, float y) {
		px = x;
		py = y;
	}

	public void setV(float x, float y) {
		vx = x;
		vy = y;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
