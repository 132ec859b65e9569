// Stand-in for the China Mobile game community SDK (cn.emagsoftware.gamecommunity): a login
// controller; no one can log in without the service.
package cn.emagsoftware.gamecommunity.api;

import android.app.Activity;

public class GameCommunityLogin {

	public GameCommunityLogin(Activity activity) {
	}

	public boolean isUserLoggedIn() {
		return false;
	}
}
