// Stand-in for the engine's physics (com.hg.android.chipmunk), written from the game's calls.
package com.hg.android.chipmunk;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;

/**
 * Moves the bodies added to it and finds the shapes that touch: circle with circle and circle with
 * segment. A pair meets a begin handler once, when it starts to touch; the handler's 0 lets it
 * pass through until it parts, else the two are pushed apart at every step while they overlap.
 * Bodies and shapes may be taken out at any time, also by handlers during a step.
 */
public class cpSpace {
	private static class Handler {
		final Method begin;
		final Object data;

		Handler(Method begin, Object data) {
			this.begin = begin;
			this.data = data;
		}
	}

	/** cpSpaceAddShape puts every shape in the active set; the game adds none to the static set. */
	private final cpSpaceHash activeShapes = new cpSpaceHash();
	private final cpSpaceHash staticShapes = new cpSpaceHash();
	private final ArrayList<cpBody> bodies = new ArrayList<cpBody>();
	/** By the pair of collision types, in the order they were registered. */
	private final HashMap<Long, Handler> handlers = new HashMap<Long, Handler>();
	/** The pairs that touch, by the pair of shape handles. */
	private final HashMap<Long, cpArbiter> arbiters = new HashMap<Long, cpArbiter>();
	private float gravityX;
	private float gravityY;
	/** The part of the velocity that is left after one second. */
	private float damping = 1f;
	private int stamp;
	/** The contact that touching found: the normal from the first shape to the second, and the overlap. */
	private float normalX;
	private float normalY;
	private float depth;
	private final CGPoint p1 = new CGPoint();
	private final CGPoint p2 = new CGPoint();
	private final CGPoint q = new CGPoint();

	public static cpSpace cpSpaceNew() {
		return new cpSpace();
	}

	/** Lets go of all bodies and shapes; removing them from this space later does nothing. */
	public static void cpSpaceFree(cpSpace space) {
		for (cpShape shape : space.activeShapes.shapes) {
			shape.setSpace(null);
		}
		for (cpBody body : space.bodies) {
			body.space = null;
		}
		space.activeShapes.shapes.clear();
		space.bodies.clear();
		space.arbiters.clear();
	}

	public static void cpSpaceAddBody(cpSpace space, cpBody body) {
		if (body.space != space) {
			cpSpaceRemoveBody(body.space, body);
			space.bodies.add(body);
			body.space = space;
		}
	}

	public static void cpSpaceRemoveBody(cpSpace space, cpBody body) {
		if (space != null && body != null && body.space == space) {
			space.bodies.remove(body);
			body.space = null;
		}
	}

	public static void cpSpaceAddShape(cpSpace space, cpShape shape) {
		cpShape s = shape.is;
		if (s.space != space) {
			cpSpaceRemoveShape(s.space, s);
			space.activeShapes.shapes.add(s);
			s.setSpace(space);
		}
	}

	public static void cpSpaceRemoveShape(cpSpace space, cpShape shape) {
		if (space != null && shape != null && shape.is.space == space) {
			cpShape s = shape.is;
			space.activeShapes.shapes.remove(s);
			s.setSpace(null);
			space.arbiters.values().removeIf(arbiter -> arbiter.a == s || arbiter.b == s);
		}
	}

	/** Pairs are found by testing every shape against every other, so the cells change nothing. */
	public static void cpSpaceResizeStaticHash(cpSpace space, float dim, int count) {
	}

	public static void cpSpaceResizeActiveHash(cpSpace space, float dim, int count) {
	}

	/**
	 * Registers {@code static int begin(cpArbiter, cpSpace, Object data)} on handlerClass for
	 * shapes of types a and b. Only begin is called; the game passes null for the others.
	 */
	public static void cpSpaceAddCollisionHandler(cpSpace space, Chipmunk.cpCollisionType a, Chipmunk.cpCollisionType b,
			Class<?> handlerClass, String begin, String preSolve, String postSolve, String separate, Object data) {
		Method method = begin == null ? null
				: Chipmunk.method(handlerClass, begin, cpArbiter.class, cpSpace.class, Object.class);
		space.handlers.put(pair(a.ordinal(), b.ordinal()), new Handler(method, data));
	}

	public static void cpSpaceStep(cpSpace space, float dt) {
		space.stamp++;
		float keep = (float) Math.pow(space.damping, dt);
		for (cpBody body : space.bodies) {
			body.update(space.gravityX, space.gravityY, keep, dt);
		}
		cpShape[] shapes = space.activeShapes.shapes.toArray(new cpShape[0]);
		for (int i = 0; i < shapes.length; i++) {
			for (int j = i + 1; j < shapes.length; j++) {
				space.collide(shapes[i], shapes[j]);
			}
		}
		space.arbiters.values().removeIf(arbiter -> arbiter.stamp != space.stamp);
	}

	private static long pair(int first, int second) {
		return (long) first << 32 | (second & 0xffffffffL);
	}

	private void collide(cpShape s1, cpShape s2) {
		// A handler earlier in this step may have taken either shape out.
		if (s1.space != this || s2.space != this || s1.body == s2.body
				|| (s1.group != 0 && s1.group == s2.group) || !touching(s1, s2)) {
			return;
		}
		long key = pair(Math.min(s1.handle, s2.handle), Math.max(s1.handle, s2.handle));
		cpArbiter arbiter = arbiters.get(key);
		if (arbiter == null) {
			arbiter = new cpArbiter();
			arbiters.put(key, arbiter);
			Handler handler = handlers.get(pair(s1.collisionType, s2.collisionType));
			boolean swap = handler == null && handlers.containsKey(pair(s2.collisionType, s1.collisionType));
			if (swap) {
				handler = handlers.get(pair(s2.collisionType, s1.collisionType));
			}
			arbiter.a = swap ? s2 : s1;
			arbiter.b = swap ? s1 : s2;
			arbiter.ignore = handler != null && handler.begin != null
					&& ((Number) Chipmunk.call(handler.begin, arbiter, this, handler.data)).intValue() == 0;
		}
		arbiter.stamp = stamp;
		if (!arbiter.ignore && !s1.sensor && !s2.sensor && s1.space == this && s2.space == this) {
			pushApart(s1, s2);
		}
	}

	/** Tests the pair; when it overlaps, keeps the contact in normal and depth. */
	private boolean touching(cpShape s1, cpShape s2) {
		if (s1.b == null && s2.b == null) {
			s1.toSpace(s1.a, p1);
			s2.toSpace(s2.a, p2);
			return overlap(p2.x - p1.x, p2.y - p1.y, s1.radius + s2.radius, 1f);
		}
		if (s2.b == null) {
			return segmentTouchesCircle(s1, s2, 1f);
		}
		if (s1.b == null) {
			return segmentTouchesCircle(s2, s1, -1f);
		}
		return false;
	}

	/** sign 1: the segment is the first shape, so the normal points from it to the circle. */
	private boolean segmentTouchesCircle(cpShape segment, cpShape circle, float sign) {
		segment.toSpace(segment.a, p1);
		segment.toSpace(segment.b, p2);
		circle.toSpace(circle.a, q);
		float sx = p2.x - p1.x;
		float sy = p2.y - p1.y;
		float length2 = sx * sx + sy * sy;
		float t = length2 == 0f ? 0f : Math.max(0f, Math.min(1f, ((q.x - p1.x) * sx + (q.y - p1.y) * sy) / length2));
		return overlap(q.x - (p1.x + sx * t), q.y - (p1.y + sy * t), segment.radius + circle.radius, sign);
	}

	private boolean overlap(float dx, float dy, float reach, float sign) {
		float distance2 = dx * dx + dy * dy;
		if (distance2 >= reach * reach) {
			return false;
		}
		float distance = (float) Math.sqrt(distance2);
		normalX = distance == 0f ? 0f : sign * dx / distance;
		normalY = distance == 0f ? sign : sign * dy / distance;
		depth = reach - distance;
		return true;
	}

	/**
	 * Moves the bodies a tenth of the way out of the overlap (over a few steps, so that a shape put
	 * back into another at every frame, as a bird carries a fish, does not fling it off) and takes
	 * away the speed at which they close, giving part of it back by the elasticity and slowing the
	 * sliding by the friction. A body that is not in this space, or has infinite mass, stays put.
	 */
	private void pushApart(cpShape s1, cpShape s2) {
		cpBody b1 = s1.body;
		cpBody b2 = s2.body;
		float inverse1 = b1.space == this ? b1.massInverse : 0f;
		float inverse2 = b2.space == this ? b2.massInverse : 0f;
		float inverses = inverse1 + inverse2;
		if (inverses == 0f) {
			return;
		}
		float push = depth * 0.1f / inverses;
		b1.px -= normalX * push * inverse1;
		b1.py -= normalY * push * inverse1;
		b2.px += normalX * push * inverse2;
		b2.py += normalY * push * inverse2;

		float rx = b2.vx - b1.vx;
		float ry = b2.vy - b1.vy;
		float closing = rx * normalX + ry * normalY;
		if (closing >= 0f) {
			return;
		}
		float jn = -(1f + s1.e * s2.e) * closing / inverses;
		float maxFriction = s1.u * s2.u * jn;
		float sliding = ry * normalX - rx * normalY;
		float jt = Math.max(-maxFriction, Math.min(maxFriction, -sliding / inverses));
		float jx = normalX * jn - normalY * jt;
		float jy = normalY * jn + normalX * jt;
		b1.vx -= jx * inverse1;
		b1.vy -= jy * inverse1;
		b2.vx += jx * inverse2;
		b2.vy += jy * inverse2;
	}

	public cpSpaceHash activeShapes() {
		return activeShapes;
	}

	public cpSpaceHash staticShapes() {
		return staticShapes;
	}

	public void setGravity(cpVect gravity) {
		gravityX = gravity.x;
		gravityY = gravity.y;
	}

	/** The part of the velocity that is left after one second, e.g. 0.8. */
	public void setDamping(float damping) {
		this.damping = damping;
	}

	/** The push-apart response takes one pass over the pairs. */
	public int iterations() {
		return 1;
	}

	/** Bounces are part of the one pass, so there is no count to set. */
	public void setElasticIterations(int elasticIterations) {
	}
}
