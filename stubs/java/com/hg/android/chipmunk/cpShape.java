// Stand-in for the engine's physics (com.hg.android.chipmunk), written from the game's calls.
package com.hg.android.chipmunk;

import java.util.HashMap;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;

/**
 * A circle or segment on a body. An object made by {@code new cpShape(handle)}, or filled by
 * cpArbiterGetShapes, stands for a shape that a cp*New function made and reaches its state.
 */
public class cpShape {
	/** The shapes that a space holds, by handle. */
	private static final HashMap<Integer, cpShape> held = new HashMap<Integer, cpShape>();
	private static int lastHandle;

	/** The shape this object stands for: itself when a cp*New function made it. */
	cpShape is;
	int handle;
	cpBody body;
	private Object data;
	boolean sensor;
	int group;
	int collisionType;
	float e;
	float u;
	float radius;
	/** The circle's centre, or the segment's ends a and b, relative to the body (b is null for a circle). */
	final CGPoint a = new CGPoint();
	CGPoint b;
	cpSpace space;

	/** An empty shape, for cpArbiterGetShapes to fill. */
	public cpShape() {
	}

	/** The shape that a space holds under this handle. */
	public cpShape(int handle) {
		is = held.get(handle);
	}

	cpShape(cpBody body, float radius, CGPoint a, CGPoint b) {
		is = this;
		handle = ++lastHandle;
		this.body = body;
		this.radius = radius;
		this.a.set(a);
		this.b = b;
	}

	public static cpShape cpCircleShapeNew(cpBody body, float radius, CGPoint offset) {
		return new cpShape(body, radius, offset, null);
	}

	/** Takes the shape out of its space; freeing again does nothing. */
	public static void cpShapeFree(cpShape shape) {
		if (shape != null) {
			cpSpace.cpSpaceRemoveShape(shape.is.space, shape);
		}
	}

	/** Puts the shape in a space, or (space null) takes it out, keeping the handles in step. */
	void setSpace(cpSpace space) {
		this.space = space;
		if (space != null) {
			held.put(handle, this);
		} else {
			held.remove(handle);
		}
	}

	/** Turns a point given relative to the body into space coordinates. */
	void toSpace(CGPoint local, CGPoint out) {
		float cos = (float) Math.cos(body.a);
		float sin = (float) Math.sin(body.a);
		out.set(body.px + local.x * cos - local.y * sin, body.py + local.x * sin + local.y * cos);
	}

	public Object data() {
		return is.data;
	}

	public void setData(Object data) {
		is.data = data;
	}

	public cpBody body() {
		return is.body;
	}

	public boolean sensor() {
		return is.sensor;
	}

	/** A sensor only calls the collision handlers; nothing pushes it or is pushed by it. */
	public void setSensor(boolean sensor) {
		is.sensor = sensor;
	}

	/** Shapes of one group, other than 0, never collide. */
	public void setGroup(Chipmunk.cpGroup group) {
		is.group = group.ordinal();
	}

	public void setCollision_type(Chipmunk.cpCollisionType type) {
		is.collisionType = type.ordinal();
	}

	/** Elasticity: 0 stops, 1 bounces fully; the pair uses the product of both. */
	public void setE(float e) {
		is.e = e;
	}

	/** Friction; the pair uses the product of both. */
	public void setU(float u) {
		is.u = u;
	}

	public static class cpSegmentShape extends cpShape {
		private cpSegmentShape(cpBody body, CGPoint a, CGPoint b, float radius) {
			super(body, radius, a, CGGeometry.CGPointMake(b.x, b.y));
		}

		public static cpShape cpSegmentShapeNew(cpBody body, CGPoint a, CGPoint b, float radius) {
			return new cpSegmentShape(body, a, b, radius);
		}
	}
}
