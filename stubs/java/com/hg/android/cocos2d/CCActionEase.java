// Stand-in for the engine's easing actions (com.hg.android.cocos2d), written from the game's calls:
// each runs an inner interval action along a timing curve.
package com.hg.android.cocos2d;

public class CCActionEase extends CCActionInterval {
	CCActionInterval other;

	public static <T extends CCActionEase> T actionWithAction(Class<T> cls, CCActionInterval action) {
		T a = make(cls, action.duration);
		a.other = action;
		return a;
	}

	@Override
	public CCAction copy() {
		CCActionEase c = (CCActionEase) super.copy();
		c.other = (CCActionInterval) other.copy();
		return c;
	}

	@Override
	void startWithTarget(CCNode node) {
		super.startWithTarget(node);
		other.startWithTarget(node);
	}

	@Override
	void stop() {
		other.stop();
	}

	@Override
	void update(float t) {
		other.update(ease(t));
	}

	/** The curve: maps the time (0 to 1) to the inner action's progress, which is 0 at 0 and 1 at 1. */
	float ease(float t) {
		return t;
	}

	public static class CCEaseSineIn extends CCActionEase {
		@Override
		float ease(float t) {
			return 1 - (float) Math.cos(t * Math.PI / 2);
		}
	}

	public static class CCEaseSineOut extends CCActionEase {
		@Override
		float ease(float t) {
			return (float) Math.sin(t * Math.PI / 2);
		}
	}

	public static class CCEaseSineInOut extends CCActionEase {
		@Override
		float ease(float t) {
			return (1 - (float) Math.cos(t * Math.PI)) / 2;
		}
	}

	/** Overshoots the end a little, then settles on it. */
	public static class CCEaseBackOut extends CCActionEase {
		private static final float OVERSHOOT = 1.70158f;

		@Override
		float ease(float t) {
			float u = t - 1;
			return u * u * ((OVERSHOOT + 1) * u + OVERSHOOT) + 1;
		}
	}

	/** Springs past the end and swings in on it, with the given period. */
	public static class CCEaseElasticOut extends CCActionEase {
		float period = 0.3f;

		public static <T extends CCEaseElasticOut> T actionWithAction(Class<T> cls, CCActionInterval action, float period) {
			T a = actionWithAction(cls, action);
			a.period = period;
			return a;
		}

		@Override
		float ease(float t) {
			if (t == 0 || t == 1)
				return t;
			return (float) (Math.pow(2, -10 * t) * Math.sin((t - period / 4) * 2 * Math.PI / period)) + 1;
		}
	}
}
