// Stand-in for the engine's geometry types (com.hg.android.CoreGraphics), written from the game's calls.
package com.hg.android.CoreGraphics;

public class CGGeometry {
	/** Shared zero point: callers pass it on and never change it. */
	public static final CGPoint CGPointZero = new CGPoint();

	public static class CGPoint {
		public float x;
		public float y;

		public CGPoint() {
		}

		public void set(CGPoint p) {
			x = p.x;
			y = p.y;
		}

		public void set(float x, float y) {
			this.x = x;
			this.y = y;
		}

		/** Scales this point to length 1 in place; a zero point stays zero. */
		public void normalize() {
			float len = (float) Math.sqrt(x * x + y * y);
			if (len != 0) {
				x /= len;
				y /= len;
			}
		}

		public void mult(float f) {
			x *= f;
			y *= f;
		}
	}

	public static class CGSize {
		public float width;
		public float height;
	}

	public static class CGRect {
		public CGPoint origin = new CGPoint();
		public CGSize size = new CGSize();
	}

	public static CGPoint CGPointMake(float x, float y) {
		CGPoint p = new CGPoint();
		p.set(x, y);
		return p;
	}

	public static CGSize CGSizeMake(float w, float h) {
		CGSize s = new CGSize();
		s.width = w;
		s.height = h;
		return s;
	}

	public static CGRect CGRectMake(float x, float y, float w, float h) {
		CGRect r = new CGRect();
		r.origin.set(x, y);
		r.size.width = w;
		r.size.height = h;
		return r;
	}

	/** Copies the given origin and size, which callers often pass live. */
	public static CGRect CGRectMake(CGPoint origin, CGSize size) {
		return CGRectMake(origin.x, origin.y, size.width, size.height);
	}

	public static boolean CGRectContainsPoint(CGRect r, CGPoint p) {
		return p.x >= r.origin.x && p.x <= r.origin.x + r.size.width
				&& p.y >= r.origin.y && p.y <= r.origin.y + r.size.height;
	}
}
