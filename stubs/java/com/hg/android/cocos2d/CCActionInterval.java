// Stand-in for the engine's interval actions (com.hg.android.cocos2d), written from the game's calls.
// They change their node through its setters (setPosition, setScaleX/Y, setRotation, setOpacity,
// setColor, setVisible), so the game's overrides of those see every step.
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;

import java.util.function.BinaryOperator;

public class CCActionInterval extends CCAction.CCFiniteTimeAction {
	private static final float FLT_EPSILON = Math.ulp(1f);
	float elapsed;
	private boolean firstTick;

	/** A zero length becomes the smallest one, so the action still ends at t = 1. */
	void setDuration(float d) {
		duration = d == 0 ? FLT_EPSILON : d;
	}

	static <T extends CCActionInterval> T make(Class<T> cls, float d) {
		T a = newInstance(cls);
		a.setDuration(d);
		return a;
	}

	@Override
	void startWithTarget(CCNode node) {
		super.startWithTarget(node);
		elapsed = 0;
		firstTick = true;
	}

	@Override
	boolean isDone() {
		return elapsed >= duration;
	}

	/** The first step after the start applies t = 0. */
	@Override
	void step(float dt) {
		if (firstTick) {
			firstTick = false;
			elapsed = 0;
		} else {
			elapsed += dt;
		}
		update(Math.min(1, elapsed / duration));
	}

	CCProtocols.CCRGBAProtocol rgba() {
		return (CCProtocols.CCRGBAProtocol) target;
	}

	/** Two actions, as sequences and spawns of more are built. */
	static class CCPair extends CCActionInterval {
		CCFiniteTimeAction one, two;

		/** Joins the actions up to the first null, two at a time. */
		static CCFiniteTimeAction join(CCFiniteTimeAction[] actions, BinaryOperator<CCFiniteTimeAction> pair) {
			int n = 0;
			while (n < actions.length && actions[n] != null)
				n++;
			CCFiniteTimeAction first = actions[0];
			if (n == 1)
				return pair.apply(first, new CCActionInstant());
			for (int i = 1; i < n; i++)
				first = pair.apply(first, actions[i]);
			return first;
		}

		@Override
		public CCAction copy() {
			CCPair c = (CCPair) super.copy();
			c.one = (CCFiniteTimeAction) one.copy();
			c.two = (CCFiniteTimeAction) two.copy();
			return c;
		}
	}

	/** Runs its actions one after another. */
	public static class CCSequence extends CCPair {
		private float split;
		private int last;

		public static CCSequence actions(CCFiniteTimeAction... actions) {
			return (CCSequence) join(actions, CCSequence::pair);
		}

		static CCSequence pair(CCFiniteTimeAction one, CCFiniteTimeAction two) {
			CCSequence s = new CCSequence();
			s.one = one;
			s.two = two;
			s.setDuration(one.duration + two.duration);
			s.split = one.duration / s.duration;
			return s;
		}

		@Override
		void startWithTarget(CCNode node) {
			super.startWithTarget(node);
			last = -1;
		}

		@Override
		void stop() {
			if (last != -1)
				(last == 0 ? one : two).stop();
		}

		/** Each action gets t = 1 before the next starts, so each reaches its end and each callback fires. */
		@Override
		void update(float t) {
			int found = t >= split ? 1 : 0;
			float local;
			if (found == 1)
				local = split == 1 ? 1 : (t - split) / (1 - split);
			else
				local = t / split;
			if (last == -1 && found == 1) {
				one.startWithTarget(target);
				one.update(1);
				one.stop();
			}
			if (last != found) {
				if (last != -1) {
					(last == 0 ? one : two).update(1);
					(last == 0 ? one : two).stop();
				}
				(found == 0 ? one : two).startWithTarget(target);
			}
			last = found;
			(found == 0 ? one : two).update(local);
		}
	}

	/** Runs its actions together; the shorter ones are padded with a delay. */
	public static class CCSpawn extends CCPair {
		public static CCSpawn actions(CCFiniteTimeAction... actions) {
			return (CCSpawn) join(actions, CCSpawn::pair);
		}

		private static CCSpawn pair(CCFiniteTimeAction one, CCFiniteTimeAction two) {
			CCSpawn s = new CCSpawn();
			float d1 = one.duration, d2 = two.duration;
			s.setDuration(Math.max(d1, d2));
			s.one = d1 < d2 ? CCSequence.pair(one, make(CCDelayTime.class, d2 - d1)) : one;
			s.two = d2 < d1 ? CCSequence.pair(two, make(CCDelayTime.class, d1 - d2)) : two;
			return s;
		}

		@Override
		void startWithTarget(CCNode node) {
			super.startWithTarget(node);
			one.startWithTarget(node);
			two.startWithTarget(node);
		}

		@Override
		void stop() {
			one.stop();
			two.stop();
		}

		@Override
		void update(float t) {
			one.update(t);
			two.update(t);
		}
	}

	public static class CCDelayTime extends CCActionInterval {
		public static <T extends CCDelayTime> T actionWithDuration(Class<T> cls, float d) {
			return make(cls, d);
		}
	}

	/** Position from the node's own, moved by (deltaX, deltaY) over the action. */
	static class CCMove extends CCActionInterval {
		float deltaX, deltaY, startX, startY;

		static <T extends CCMove> T move(Class<T> cls, float d, CGPoint p) {
			T a = make(cls, d);
			a.deltaX = p.x;
			a.deltaY = p.y;
			return a;
		}

		@Override
		void startWithTarget(CCNode node) {
			super.startWithTarget(node);
			startX = node.position.x;
			startY = node.position.y;
		}

		@Override
		void update(float t) {
			target.setPosition(startX + deltaX * t, startY + deltaY * t);
		}
	}

	public static class CCMoveTo extends CCMove {
		float endX, endY;

		public static <T extends CCMoveTo> T actionWithDuration(Class<T> cls, float d, CGPoint target) {
			T a = move(cls, d, target);
			a.endX = target.x;
			a.endY = target.y;
			return a;
		}

		@Override
		void startWithTarget(CCNode node) {
			super.startWithTarget(node);
			deltaX = endX - startX;
			deltaY = endY - startY;
		}
	}

	public static class CCMoveBy extends CCMove {
		public static <T extends CCMoveBy> T actionWithDuration(Class<T> cls, float d, CGPoint delta) {
			return move(cls, d, delta);
		}
	}

	public static class CCScaleTo extends CCActionInterval {
		float endX, endY, startX, startY;

		public static <T extends CCScaleTo> T actionWithDuration(Class<T> cls, float d, float scale) {
			return actionWithDuration(cls, d, scale, scale);
		}

		public static <T extends CCScaleTo> T actionWithDuration(Class<T> cls, float d, float sx, float sy) {
			T a = make(cls, d);
			a.endX = sx;
			a.endY = sy;
			return a;
		}

		@Override
		void startWithTarget(CCNode node) {
			super.startWithTarget(node);
			startX = node.scaleX();
			startY = node.scaleY();
		}

		@Override
		void update(float t) {
			target.setScaleX(startX + (endX - startX) * t);
			target.setScaleY(startY + (endY - startY) * t);
		}
	}

	/** Rotation from the node's own, turned by angle degrees over the action. */
	static class CCRotate extends CCActionInterval {
		float angle, start;

		static <T extends CCRotate> T rotate(Class<T> cls, float d, float degrees) {
			T a = make(cls, d);
			a.angle = degrees;
			return a;
		}

		@Override
		void startWithTarget(CCNode node) {
			super.startWithTarget(node);
			start = node.rotation();
		}

		@Override
		void update(float t) {
			target.setRotation(start + angle * t);
		}
	}

	/** Turns the shorter way round to the given angle. */
	public static class CCRotateTo extends CCRotate {
		float end;

		public static <T extends CCRotateTo> T actionWithDuration(Class<T> cls, float d, float degrees) {
			T a = rotate(cls, d, 0);
			a.end = degrees;
			return a;
		}

		@Override
		void startWithTarget(CCNode node) {
			super.startWithTarget(node);
			start %= 360;
			angle = end - start;
			if (angle > 180)
				angle -= 360;
			if (angle < -180)
				angle += 360;
		}
	}

	public static class CCRotateBy extends CCRotate {
		public static <T extends CCRotateBy> T actionWithDuration(Class<T> cls, float d, float degrees) {
			return rotate(cls, d, degrees);
		}
	}

	/** Opacity from 0 to 255. */
	public static class CCFadeIn extends CCActionInterval {
		public static <T extends CCFadeIn> T actionWithDuration(Class<T> cls, float d) {
			return make(cls, d);
		}

		@Override
		void update(float t) {
			rgba().setOpacity((int) (255 * t));
		}
	}

	/** Opacity from 255 to 0. */
	public static class CCFadeOut extends CCActionInterval {
		public static <T extends CCFadeOut> T actionWithDuration(Class<T> cls, float d) {
			return make(cls, d);
		}

		@Override
		void update(float t) {
			rgba().setOpacity((int) (255 * (1 - t)));
		}
	}

	public static class CCFadeTo extends CCActionInterval {
		int to, from;

		public static <T extends CCFadeTo> T actionWithDuration(Class<T> cls, float d, int opacity) {
			T a = make(cls, d);
			a.to = opacity;
			return a;
		}

		@Override
		void startWithTarget(CCNode node) {
			super.startWithTarget(node);
			from = rgba().opacity();
		}

		@Override
		void update(float t) {
			rgba().setOpacity((int) (from + (to - from) * t));
		}
	}

	/** Colour from the node's own, changed by (r, g, b) over the action. */
	static class CCTint extends CCActionInterval {
		int r, g, b, fromR, fromG, fromB;

		static <T extends CCTint> T tint(Class<T> cls, float d, int r, int g, int b) {
			T a = make(cls, d);
			a.r = r;
			a.g = g;
			a.b = b;
			return a;
		}

		@Override
		void startWithTarget(CCNode node) {
			super.startWithTarget(node);
			CCTypes.ccColor3B c = rgba().color();
			fromR = c.r;
			fromG = c.g;
			fromB = c.b;
		}

		@Override
		void update(float t) {
			rgba().setColor(new CCTypes.ccColor3B((int) (fromR + r * t), (int) (fromG + g * t), (int) (fromB + b * t)));
		}
	}

	public static class CCTintBy extends CCTint {
		public static <T extends CCTintBy> T actionWithDuration(Class<T> cls, float d, int r, int g, int b) {
			return tint(cls, d, r, g, b);
		}
	}

	public static class CCTintTo extends CCTint {
		int toR, toG, toB;

		public static <T extends CCTintTo> T actionWithDuration(Class<T> cls, float d, int r, int g, int b) {
			T a = tint(cls, d, 0, 0, 0);
			a.toR = r;
			a.toG = g;
			a.toB = b;
			return a;
		}

		@Override
		void startWithTarget(CCNode node) {
			super.startWithTarget(node);
			r = toR - fromR;
			g = toG - fromG;
			b = toB - fromB;
		}
	}

	/** Shows and hides the node the given number of times; at the end it is as visible as before. */
	public static class CCBlink extends CCActionInterval {
		int times;
		private boolean wasVisible;

		public static <T extends CCBlink> T actionWithDuration(Class<T> cls, float d, int blinks) {
			T a = make(cls, d);
			a.times = blinks;
			return a;
		}

		@Override
		void startWithTarget(CCNode node) {
			super.startWithTarget(node);
			wasVisible = node.visible();
		}

		@Override
		void stop() {
			target.setVisible(wasVisible);
		}

		@Override
		void update(float t) {
			float slice = 1f / times;
			target.setVisible(t % slice > slice / 2);
		}
	}

	/** Shows the animation's frames on a sprite; at the end it may show the sprite's own frame again. */
	public static class CCAnimate extends CCActionInterval {
		CCAnimation animation;
		boolean restoreOriginalFrame;
		private CCSpriteFrame original;

		public static <T extends CCAnimate> T actionWithAnimation(Class<T> cls, CCAnimation animation) {
			return actionWithAnimation(cls, animation, true);
		}

		public static <T extends CCAnimate> T actionWithAnimation(Class<T> cls, CCAnimation animation, boolean restoreOriginalFrame) {
			T a = make(cls, animation.frames.size() * animation.delay);
			a.animation = animation;
			a.restoreOriginalFrame = restoreOriginalFrame;
			return a;
		}

		@Override
		void startWithTarget(CCNode node) {
			super.startWithTarget(node);
			original = ((CCSprite) node).displayedFrame_;
		}

		@Override
		void stop() {
			if (restoreOriginalFrame && original != null)
				((CCSprite) target).setDisplayFrame(original);
		}

		@Override
		void update(float t) {
			int n = animation.frames.size();
			CCSpriteFrame f = n == 0 ? null : animation.frames.get(Math.min((int) (t * n), n - 1));
			if (f != null && f != ((CCSprite) target).displayedFrame_)
				((CCSprite) target).setDisplayFrame(f);
		}
	}
}
