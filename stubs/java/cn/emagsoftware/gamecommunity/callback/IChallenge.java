// Stand-in for the China Mobile game community SDK (cn.emagsoftware.gamecommunity): the challenge
// delegate the game hands in.
package cn.emagsoftware.gamecommunity.callback;

public interface IChallenge {
	void challenge();
}
