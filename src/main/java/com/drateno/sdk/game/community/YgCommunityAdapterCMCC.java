/*
 * Connects the SDK's community calls to the GameCommunity and GameInterface libraries.
 * Screen-opening calls first run errorCorrection, which installs a new GameCommunityLogin
 * controller when community is supported but no user is logged in. Challenges run in two steps:
 * setChallengeListener registers a delegate that captures the challenge and cross ids and reports
 * readiness, and notifyChallengeOver later commits the score and reports the outcome to the same
 * listener. Leaderboard and achievement ids go through getRankId and getAchieveId before reaching
 * GameCommunity.
 */
package com.drateno.sdk.game.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import cn.emagsoftware.gamebilling.api.GameInterface;
import cn.emagsoftware.gamecommunity.api.GameCommunity;
import cn.emagsoftware.gamecommunity.api.GameCommunityLogin;
import cn.emagsoftware.gamecommunity.api.GameCommunityMain;
import cn.emagsoftware.gamecommunity.callback.IChallenge;
import cn.emagsoftware.gamecommunity.resource.Challenge;

import com.drateno.sdk.game.Yg1FeatureChecker;
import com.drateno.sdk.game.Drateno4GameChallengeListener;

public class YgCommunityAdapterCMCC extends YgCommunityAdapterBase {
	private static final String TAG = YgCommunityAdapterCMCC.class
			.getSimpleName();
	private String mChallengeId;
	private String mCrossId;
	private Drateno4GameChallengeListener mChallengeListener;

	/**
	 * Returns false both when GameCommunityMain has no instance and when its login controller
	 * reports no logged-in user.
	 */
	private boolean isUserLoggedIn() {
		GameCommunityMain gcMain = GameCommunityMain.getInstance();
		if (gcMain != null) {
			GameCommunityLogin gcLogin = gcMain.getLoginControllor();
			if (gcLogin.isUserLoggedIn()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Acts only when the feature checker reports community support and no user is logged in,
	 * setting a fresh login controller on the GameCommunityMain singleton before a community
	 * screen is launched.
	 */
	private void errorCorrection(Activity activity) {
		if (Yg1FeatureChecker.getInstance(activity).isSupportCommuntiy()&&!isUserLoggedIn()){
			GameCommunityLogin login = new GameCommunityLogin(activity);
			GameCommunityMain.getInstance().setLoginControllor(login);
		}
	}

	@Override
	public void showCommunity(Activity activity) {
		errorCorrection(activity);
		GameCommunity.launchGameCommunity(activity);
	}

	/**
	 * The rank, friend, achievement and circle pages have no counterpart in this adapter, so these
	 * calls do nothing.
	 */
	@Override
	public void showRankPage(Activity activity, String leaderBoardId) {

	}

	@Override
	public void showFriendPage(Activity activity) {

	}

	@Override
	public void showAchievementPage(Activity activity) {

	}

	@Override
	public void showCirclePage(Activity activity) {

	}

	@Override
	public void submitScore(Activity activity, String leaderBoardId, int score) {
		String RankId = this.getRankId(activity, leaderBoardId);
		GameCommunity.commitScoreWithRank(activity, RankId, score);
	}

	@Override
	public void openAchievement(Activity activity, String achievementId) {
		String achieveId = this.getAchieveId(activity, achievementId);
		GameCommunity.openAchievement(achieveId);
	}

	@Override
	public void showMoreGamesPage(Activity activity) {
		// Without community support, the page opens in the device browser through an ACTION_VIEW
		// intent instead of through GameInterface.
		if (Yg1FeatureChecker.getInstance(activity).isSupportCommuntiy()) {
			errorCorrection(activity);
			GameInterface.viewMoreGames(activity);
		} else {
			startWebPage(activity,
					"http://g.10086.cn/e/action/middle");
		}
	}

	private void startWebPage(Activity activity, String url) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		activity.startActivity(intent);
	}

	@Override
	public void showRecommendGamePage(Activity activity) {
		errorCorrection(activity);
		// errorCorrection checks support itself, so calling it first changes nothing on
		// unsupported builds, which fall back to the more-games page.
		if (Yg1FeatureChecker.getInstance(activity).isSupportCommuntiy()) {
			GameCommunity.launchGameRecommend(activity);
		} else {
			GameInterface.viewMoreGames(activity);
		}
	}

	@Override
	public void setChallengeListener(Drateno4GameChallengeListener listener) {
		mChallengeListener = listener;
		// Replaces the GameCommunity challenge delegate, and the listener is kept in a field so
		// that later score submissions report to it.
		GameCommunity.setChallengeDelegate(new IChallenge() {

			@Override
			public void challenge() {
				mChallengeId = GameCommunity.getCurrentChallengeId();
				Log.d(TAG, "mChallengeId:" + mChallengeId);
				mCrossId = GameCommunity.getCurrentChallengeCrossId();
				Log.d(TAG, "mCrossId:" + mCrossId);
				// A null challenge id suppresses the ready call, and the ready call receives only
				// the cross id, with null as its second argument.
				if (mChallengeListener != null && mChallengeId != null) {
					mChallengeListener.onChallengeReady(mCrossId, null);
				}
			}
		});
	}

	@Override
	public void notifyChallengeStart(Activity activity, String crossId) {

	}

	@Override
	public void notifyChallengeOver(Activity activity, final String crossId,
			final int score) {
		errorCorrection(activity);
		submitChallengeScore(activity, crossId, score);
	}

	@Override
	public void showPKPage(Activity activity) {

	}

	private void submitChallengeScore(Activity activity, final String crossId,
			final int score) {
		Context contect = activity.getApplicationContext();
		GameCommunity.commitChallengeScore(contect, score,
				new Challenge.SubmitScoreCallback() {

					@Override
					public void onFailure(String message) {
						// Both outcomes clear the library's challenge state first, then pass the
						// caller's cross id and score along with the success flag.
						GameCommunity.clearChallengeState();
						if (mChallengeListener != null) {
							mChallengeListener.onChallengeFinished(false,
									crossId, score);
						}
					}

					@Override
					public void onSuccess(String message) {
						GameCommunity.clearChallengeState();
						if (mChallengeListener != null) {
							mChallengeListener.onChallengeFinished(true,
									crossId, score);
						}
					}
				});
	}

}
