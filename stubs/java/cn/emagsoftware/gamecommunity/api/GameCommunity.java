// Stand-in for the China Mobile game community SDK (cn.emagsoftware.gamecommunity): there is no
// community service here; pages don't open, scores go nowhere and no challenge is running.
package cn.emagsoftware.gamecommunity.api;

import android.app.Activity;
import android.content.Context;

import cn.emagsoftware.gamecommunity.callback.IChallenge;
import cn.emagsoftware.gamecommunity.resource.Challenge;

public class GameCommunity {

	public static void launchGameCommunity(Activity activity) {
	}

	public static void launchGameRecommend(Activity activity) {
	}

	public static void commitScoreWithRank(Activity activity, String rankId, int score) {
	}

	public static void openAchievement(String achievementId) {
	}

	public static void setChallengeDelegate(IChallenge challenge) {
	}

	public static String getCurrentChallengeId() {
		return null;
	}

	public static String getCurrentChallengeCrossId() {
		return null;
	}

	public static void commitChallengeScore(Context context, int score, Challenge.SubmitScoreCallback callback) {
		callback.onFailure("no community service");
	}

	public static void clearChallengeState() {
	}
}
