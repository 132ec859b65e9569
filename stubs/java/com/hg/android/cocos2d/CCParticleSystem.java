// Stand-in for the engine's particle system (com.hg.android.cocos2d), written from the game's calls:
// a node holding its emitter settings. It emits and draws nothing; an emitter with a duration stops
// when it ends and, when told to, leaves its parent then.
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;

/**
 * Stores the emitter settings unused and only counts time; unlike the engine's system, it makes
 * and draws no particles.
 */
public class CCParticleSystem extends CCNode {
	/** A duration that never ends. */
	static final float DURATION_INFINITY = -1;

	public enum tCCPositionType {
		kCCPositionTypeGrouped
	}

	/** Seconds the emitter runs. */
	float duration = DURATION_INFINITY;
	private float elapsed;
	private boolean autoRemoveOnFinish;
	private CCTexture2D texture;
	private tCCPositionType positionType;
	private CCTypes.ccColor4F endColor;
	private float life, lifeVar, startSize, startSizeVar, angle, speed, speedVar, emissionRate, startSpin, endSpin, radialAccel, radialAccelVar;
	private final CGPoint posVar = new CGPoint(), gravity = new CGPoint();
	private int totalParticles;

	@Override
	public void init() {
		super.init();
		scheduleUpdate();
	}

	@Override
	public void update(float dt) {
		elapsed += dt;
		// Removal comes as soon as the duration ends, while the engine's emitter waits until its
		// last particle has died.
		if (duration != DURATION_INFINITY && elapsed >= duration) {
			unscheduleUpdate();
			if (autoRemoveOnFinish)
				removeFromParentAndCleanup(true);
		}
	}

	public void setAutoRemoveOnFinish(boolean remove) {
		autoRemoveOnFinish = remove;
	}

	public void setTexture(CCTexture2D texture) {
		this.texture = texture;
	}

	public void setPositionType(tCCPositionType type) {
		positionType = type;
	}

	public void setEndColor(CCTypes.ccColor4F color) {
		endColor = color;
	}

	public void setLife(float life) {
		this.life = life;
	}

	public void setLifeVar(float lifeVar) {
		this.lifeVar = lifeVar;
	}

	public void setPosVar(CGPoint posVar) {
		this.posVar.set(posVar);
	}

	public void setStartSize(float startSize) {
		this.startSize = startSize;
	}

	public void setStartSizeVar(float startSizeVar) {
		this.startSizeVar = startSizeVar;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public void setSpeedVar(float speedVar) {
		this.speedVar = speedVar;
	}

	public void setEmissionRate(float emissionRate) {
		this.emissionRate = emissionRate;
	}

	public void setStartSpin(float startSpin) {
		this.startSpin = startSpin;
	}

	public void setEndSpin(float endSpin) {
		this.endSpin = endSpin;
	}

	public void setRadialAccel(float radialAccel) {
		this.radialAccel = radialAccel;
	}

	public void setRadialAccelVar(float radialAccelVar) {
		this.radialAccelVar = radialAccelVar;
	}

	public void setGravity(CGPoint gravity) {
		this.gravity.set(gravity);
	}

	public void setTotalParticles(int totalParticles) {
		this.totalParticles = totalParticles;
	}
}
