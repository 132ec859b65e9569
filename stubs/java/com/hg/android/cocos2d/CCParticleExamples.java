// Stand-in for the engine's particle presets (com.hg.android.cocos2d), written from the game's calls.
// The game tunes the settings that matter to it; the presets only set how long each emitter runs.
package com.hg.android.cocos2d;

public class CCParticleExamples {
	/** Runs until removed. */
	public static class CCParticleRain extends CCParticleSystem {
	}

	/** Runs until removed. */
	public static class CCParticleSmoke extends CCParticleSystem {
	}

	/** A short burst. */
	public static class CCParticleExplosion extends CCParticleSystem {
		@Override
		public void init() {
			super.init();
			duration = 0.1f;
		}
	}
}
