package com.drateno.sdk.game;

/**
 * A community challenge: ready to play, then finished with its score.
 */
public interface Drateno4GameChallengeListener {
	void onChallengeReady(String crossId, String extra);

	void onChallengeFinished(boolean success, String crossId, int score);
}
