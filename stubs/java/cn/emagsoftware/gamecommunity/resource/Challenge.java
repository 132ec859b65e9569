// Stand-in for the China Mobile game community SDK (cn.emagsoftware.gamecommunity): the answer to
// a submitted challenge score.
package cn.emagsoftware.gamecommunity.resource;

public class Challenge {

	public interface SubmitScoreCallback {
		void onSuccess(String message);

		void onFailure(String message);
	}
}
