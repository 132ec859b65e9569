// Stand-in for the China Mobile game community SDK (cn.emagsoftware.gamecommunity): holds the
// login controller, with nobody logged in.
package cn.emagsoftware.gamecommunity.api;

public class GameCommunityMain {

	private static final GameCommunityMain instance = new GameCommunityMain();

	private GameCommunityLogin loginControllor = new GameCommunityLogin(null);

	public static GameCommunityMain getInstance() {
		return instance;
	}

	public GameCommunityLogin getLoginControllor() {
		return loginControllor;
	}

	public void setLoginControllor(GameCommunityLogin loginControllor) {
		this.loginControllor = loginControllor;
	}
}
