package com.drateno.sdk.game;

import android.app.Activity;
import android.content.Context;

import com.drateno.sdk.game.basic.YgBasicAdapterBase;
import com.drateno.sdk.game.channel.YgChannelAdapterBase;
import com.drateno.sdk.game.channel.YgChannelAdapterFactory;

/**
 * The game's entry to the SDK: started once from the first activity, it resolves the pay
 * channel and starts that channel's basic adapter.
 */
public class Drateno4GameBasic {

	public interface Drateno4GameExitListener {
		/**
		 * exit is true when the player confirmed leaving the game.
		 */
		void onGameExit(boolean exit);
	}

	private static Drateno4GameBasic instance;
	private Activity activity;
	private YgBasicAdapterBase basicAdapter;

	public static synchronized Drateno4GameBasic getInstance() {
		if (instance == null) {
			instance = new Drateno4GameBasic();
		}
		return instance;
	}

	/**
	 * The channel is read before anything asks for it, since the factory keeps its first answer.
	 */
	public void init(Activity activity) {
		this.activity = activity;
		YgChannelAdapterFactory factory = YgChannelAdapterFactory.getInstance();
		factory.initChannel(activity);
		basicAdapter = factory.createBasicAdapter(activity);
		if (basicAdapter != null) {
			basicAdapter.init(activity);
		}
	}

	public YgBasicAdapterBase getBasicAdapter() {
		return basicAdapter;
	}

	/**
	 * Hand the game's lifecycle on to the channel's basic adapter.
	 */
	public void onPause() {
		if (basicAdapter != null) {
			basicAdapter.onPause();
		}
	}

	public void onResume(Activity activity) {
		if (basicAdapter != null) {
			basicAdapter.onResume(activity);
		}
	}

	public void destroy() {
		if (basicAdapter != null) {
			basicAdapter.destroy();
		}
	}

	/**
	 * The activity given to init.
	 */
	public Context getContext() {
		return activity;
	}

	public String getPublishChannelName(Context context) {
		return YgBuild.getPublishChannelName(context);
	}

	/**
	 * The pay channel's name ("cmcc", "telecom", ...), "" without one.
	 */
	public String getChannelName(Context context) {
		YgChannelAdapterBase channel = YgChannelAdapterFactory.getInstance().getCurrChannelAdapter(context);
		return channel == null ? "" : channel.getChannelName();
	}

	/**
	 * No channel here turns the game's music off.
	 */
	public boolean isMusicAvailable() {
		return true;
	}

	/**
	 * Asks the player to confirm leaving (must run on the UI thread); without a pay channel there
	 * is nothing to ask and the exit is confirmed at once.
	 */
	public void exitGame(Activity activity, Drateno4GameExitListener listener) {
		if (basicAdapter != null) {
			basicAdapter.exitGame(activity, listener);
		} else {
			listener.onGameExit(true);
		}
	}
}
