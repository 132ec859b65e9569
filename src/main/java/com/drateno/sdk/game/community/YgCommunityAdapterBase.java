package com.drateno.sdk.game.community;

import android.app.Activity;

import com.drateno.sdk.game.Drateno4GameChallengeListener;

/**
 * A channel's game community: pages, scores, achievements and challenges.
 */
public abstract class YgCommunityAdapterBase {
	public abstract void showCommunity(Activity activity);

	public abstract void showRankPage(Activity activity, String leaderBoardId);

	public abstract void showFriendPage(Activity activity);

	public abstract void showAchievementPage(Activity activity);

	public abstract void showCirclePage(Activity activity);

	public abstract void submitScore(Activity activity, String leaderBoardId, int score);

	public abstract void openAchievement(Activity activity, String achievementId);

	public abstract void showMoreGamesPage(Activity activity);

	public abstract void showRecommendGamePage(Activity activity);

	public abstract void setChallengeListener(Drateno4GameChallengeListener listener);

	public abstract void notifyChallengeStart(Activity activity, String crossId);

	public abstract void notifyChallengeOver(Activity activity, String crossId, int score);

	public abstract void showPKPage(Activity activity);

	/**
	 * The community's id of the game's leaderboard; the game's ids are used as they are.
	 */
	protected String getRankId(Activity activity, String leaderBoardId) {
		return leaderBoardId;
	}

	/**
	 * The community's id of the game's achievement; the game's ids are used as they are.
	 */
	protected String getAchieveId(Activity activity, String achievementId) {
		return achievementId;
	}
}
