// Stand-in for the engine's colour types (com.hg.android.cocos2d), written from the game's calls.
package com.hg.android.cocos2d;

public class CCTypes {
	public static class ccColor3B {
		public int r, g, b;

		public ccColor3B() {
		}

		public ccColor3B(int r, int g, int b) {
			this.r = r;
			this.g = g;
			this.b = b;
		}

		public ccColor3B(ccColor3B c) {
			this(c.r, c.g, c.b);
		}
	}

	public static class ccColor4B {
		public int r, g, b, a;

		public ccColor4B(int r, int g, int b, int a) {
			this.r = r;
			this.g = g;
			this.b = b;
			this.a = a;
		}
	}

	public static class ccColor4F {
		public float r, g, b, a;

		public ccColor4F(float r, float g, float b, float a) {
			this.r = r;
			this.g = g;
			this.b = b;
			this.a = a;
		}
	}

	public static ccColor3B ccc3(int r, int g, int b) {
		return new ccColor3B(r, g, b);
	}

	public static ccColor4B ccc4(int r, int g, int b, int a) {
		return new ccColor4B(r, g, b, a);
	}
}
