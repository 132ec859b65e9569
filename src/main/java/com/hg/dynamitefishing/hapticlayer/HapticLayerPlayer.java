/*
 * Holds one haptic effect's id, priority and fallback time, plus the native handle that
 * HapticLayer.playEffect stores after each play; play and stop hand this object to the shared
 * HapticLayer, which compares priorities against the effect now playing.
 */
package com.hg.dynamitefishing.hapticlayer;

public class HapticLayerPlayer {

	private int prioriy_;
	private int effectId_;
	/**
	 * Starts at 0, is replaced by the value jniPlayEffect returns, and is passed back to it on the
	 * next play; stopAll resets it to 0.
	 */
	private int effectHandle_;
	private float vibraFallbackTime_;

	// -----------------------------------------------------------------
	public static HapticLayerPlayer createWithEffectId(int effectId, int priority, float vibraFallbackTime) {
		HapticLayerPlayer player = new HapticLayerPlayer();
		// initWithEffectId always returns true, so this null branch is never taken.
		if(!player.initWithEffectId(effectId, priority, vibraFallbackTime)) {
			player = null;
		}
		return player;
	}
	// -----------------------------------------------------------------
	public boolean initWithEffectId(int effectId, int priority, float vibraFallbackTime)  {
		this.prioriy_ = priority;
		this.effectId_ = effectId;
		this.vibraFallbackTime_ = vibraFallbackTime;
		return true;
	}
	// -----------------------------------------------------------------
	public void play() {
		// The first call builds the singleton, which opens the device on a background thread, so
		// an early play can be skipped while that open is pending.
		HapticLayer.sharedInstance().playEffect(this);
	}
	// -----------------------------------------------------------------
	public void stop() {
		HapticLayer.sharedInstance().stop(this);
	}
	// -----------------------------------------------------------------
	
	public int getPriority() {
		return prioriy_;
	}
	
	public int getEffectHandle() {
		return effectHandle_;
	}
	
	public void setEffectHandle(int handle) {
		effectHandle_ = handle;
	}

	public int getEffectId() {
		return effectId_;
	}

	public float getVibraFallbackTime() {
		return vibraFallbackTime_;
	}

	private HapticLayerPlayer() {
		
	}
}
