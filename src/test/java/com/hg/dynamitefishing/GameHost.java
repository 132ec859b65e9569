package com.hg.dynamitefishing;

import android.app.Activity;
import android.app.ActivityGroup;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import cn.emagsoftware.gamebilling.api.GameInterface;

import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCActionManager;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLabelAtlas;
import com.hg.android.cocos2d.CCLabelTTF;
import com.hg.android.cocos2d.CCMenuItem;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCScheduler;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.platforms.android.CCKeyDispatcher;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The host of the game under Robolectric, shared by the launcher and the tests: it starts
 * MainGroup as a device would, runs the clock, and touches and presses keys on the director's view.
 */
public final class GameHost {
	/**
	 * MainGroup's current child is the one its LocalActivityManager runs (Robolectric's own
	 * ActivityGroup shadow knows none); robolectric.properties names this shadow.
	 */
	@Implements(ActivityGroup.class)
	public static class ActivityGroupShadow extends ShadowActivity {
		@RealObject
		private ActivityGroup group;

		@Implementation
		protected Activity getCurrentActivity() {
			return group.getLocalActivityManager().getCurrentActivity();
		}
	}

	/** Every sound the game plays lasts this long. */
	private static final int SOUND_MS = 1000;

	private static ActivityController<MainGroup> controller;

	private GameHost() {
	}

	/**
	 * Starts the game as a new launch (the game's state built afresh) and runs its first second.
	 */
	public static MainGroup start() {
		Globals.sharedInstance = null;
		AudioBundle.destroy();
		// As in a new process, no scene runs and nothing is scheduled (the engine's statics outlive
		// a launch here, and a trip's leftover update would run on the new game's state).
		ReflectionHelpers.setField(CCDirector.sharedDirector(), "runningScene", null);
		for (Class<?> engine : new Class<?>[] { CCScheduler.class, CCActionManager.class, CCTouchDispatcher.class, CCKeyDispatcher.class })
			ReflectionHelpers.setStaticField(engine, "shared", null);
		// Robolectric's ActivityThread can't answer the package query that LocalActivityManager
		// makes for an SDK-sandbox based context, so that feature is turned off.
		final FeatureFlags flags = ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS");
		if (!Proxy.isProxyClass(flags.getClass()))
			ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", Proxy.newProxyInstance(FeatureFlags.class.getClassLoader(),
					new Class<?>[] { FeatureFlags.class }, new InvocationHandler() {
						@Override
						public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
							return method.getName().equals("sandboxActivitySdkBasedContext") ? false : method.invoke(flags, args);
						}
					}));
		// Robolectric's MediaPlayer plays only sources it knows.
		ShadowMediaPlayer.setMediaInfoProvider(source -> sound());
		// setup() leaves the window without focus here; these steps give it.
		controller = Robolectric.buildActivity(MainGroup.class).create().start().postCreate(null).resume().postResume()
				.visible().windowFocusChanged(true);
		run(1);
		return controller.get();
	}

	/** MainGroup's window loses or regains the focus, as when another window comes over it. */
	public static void focus(boolean hasFocus) {
		controller.windowFocusChanged(hasFocus);
		run(0.1f);
	}

	/**
	 * Starts the game and goes on to the map as a player who has played the tutorial level: that
	 * tutorial marked done as the level marks it, the full game bought at Start's pay prompt (the
	 * carrier stand-in paid for it and the map's first-visit tutorial, which asks again, then
	 * unpaid; the test clears what it activated) and that tutorial tapped through.
	 */
	public static void startOnMap() {
		start();
		touch(240, 160);
		Globals.tutorialLevel = false;
		GameInterface.paid = true;
		touchItem("startGame");
		touchItem("startGame");
		for (int i = 0; i < 20 && Globals.tutorialMap; i++) {
			run(2);
			touch(240, 160);
		}
		run(2);
		GameInterface.paid = false;
	}

	/**
	 * A sound of SOUND_MS. At its end a looping player starts its next round here, once:
	 * Robolectric's own end event would start it twice, doubling its events every round.
	 */
	private static ShadowMediaPlayer.MediaInfo sound() {
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(SOUND_MS, 0);
		info.events.clear();
		info.scheduleEventAtOffset(SOUND_MS, (player, shadow) -> {
			if (player.isLooping()) {
				shadow.setCurrentPosition(0);
				shadow.setCurrentPosition(-shadow.getCurrentPositionRaw());
			} else {
				shadow.doStop();
				shadow.invokeCompletionListener();
			}
		});
		return info;
	}

	/** Runs the game's frames for that many seconds of the clock. */
	public static void run(float seconds) {
		ShadowLooper.idleMainLooper((long) (seconds * 1000), TimeUnit.MILLISECONDS);
	}

	public static CCScene scene() {
		return CCDirector.sharedDirector().runningScene();
	}

	/** A tap on the director's view at a point in GL coordinates (origin bottom left). */
	public static void touch(float x, float y) {
		View view = CCDirector.sharedDirector().openGLView();
		float viewY = CCDirector.sharedDirector().winSize().height - y;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, viewY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, viewY, 0));
		run(0.1f);
	}

	/** A finger put down at one point, moved to the other in ten steps and lifted, in GL coordinates. */
	public static void drag(float fromX, float fromY, float toX, float toY) {
		View view = CCDirector.sharedDirector().openGLView();
		float height = CCDirector.sharedDirector().winSize().height;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, height - fromY, 0));
		for (int i = 1; i <= 10; i++) {
			float x = fromX + (toX - fromX) * i / 10, y = fromY + (toY - fromY) * i / 10;
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, height - y, 0));
			run(0.02f);
		}
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, height - toY, 0));
		run(0.1f);
	}

	/** A finger held at a point (GL coordinates) that many seconds while the game runs, then lifted. */
	public static void hold(float x, float y, float seconds) {
		View view = CCDirector.sharedDirector().openGLView();
		float viewY = CCDirector.sharedDirector().winSize().height - y;
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, viewY, 0));
		run(seconds);
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_UP, x, viewY, 0));
	}

	/** A key held down that many seconds while the game runs. */
	public static void holdKey(int keyCode, float seconds) {
		MainGroup.getInstance().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		run(seconds);
		MainGroup.getInstance().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/** A key pressed and released, as the device gives it to MainGroup's window. */
	public static void key(int keyCode) {
		MainGroup.getInstance().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		MainGroup.getInstance().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		run(0.1f);
	}

	/** The running scene's menu item that calls that selector, or null. */
	public static CCMenuItem item(String selector) {
		for (CCNode node : nodes(scene())) {
			if (node instanceof CCMenuItem && selector.equals(selector((CCMenuItem) node)))
				return (CCMenuItem) node;
		}
		return null;
	}

	/**
	 * The game activity's options menu while it is open (Robolectric's getOptionsMenu() knows
	 * none), else null. Its items are chosen by performIdentifierAction.
	 */
	public static Menu optionsMenu() {
		Object panel = ReflectionHelpers.callInstanceMethod(Main.instance.getWindow(), "getPanelState",
				ReflectionHelpers.ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL),
				ReflectionHelpers.ClassParameter.from(boolean.class, false));
		return panel != null && (Boolean) ReflectionHelpers.getField(panel, "isOpen") ? (Menu) ReflectionHelpers.getField(panel, "menu") : null;
	}

	/** Touches the middle of the running scene's menu item that calls that selector. */
	public static void touchItem(String selector) {
		CCMenuItem item = item(selector);
		if (item == null)
			throw new AssertionError("no menu item " + selector + " in " + scene());
		CGPoint middle = toGL(item, item.contentSize().width / 2, item.contentSize().height / 2);
		touch(middle.x, middle.y);
	}

	/** Touches that item half a second on, as a player would: the game's buttons wait that long. */
	public static void tap(String selector) {
		run(0.5f);
		touchItem(selector);
	}

	public static String selector(CCMenuItem item) {
		return ReflectionHelpers.getField(item, "selector_");
	}

	/** The text of a label (a CCLabelTTF or a CCLabelAtlas). */
	public static String text(CCNode label) {
		return ReflectionHelpers.getField(label, "string_");
	}

	/** Whether a label (of a font or of a character map) with that text is on screen. */
	public static boolean shows(String text) {
		for (CCNode node : nodes(scene())) {
			if ((node instanceof CCLabelTTF || node instanceof CCLabelAtlas) && text.equals(text(node)) && onScreen(node))
				return true;
		}
		return false;
	}

	/** The node and all below it, the node first. */
	public static List<CCNode> nodes(CCNode node) {
		List<CCNode> all = new ArrayList<CCNode>();
		all.add(node);
		for (CCNode child : node.children())
			all.addAll(nodes(child));
		return all;
	}

	/** Whether the node and all above it are visible, and its middle lies in the window. */
	public static boolean onScreen(CCNode node) {
		for (CCNode n = node; n != null; n = n.parent()) {
			if (!n.visible())
				return false;
		}
		CGPoint middle = toGL(node, node.contentSize().width / 2, node.contentSize().height / 2);
		CGGeometry.CGSize win = CCDirector.sharedDirector().winSize();
		return middle.x >= 0 && middle.y >= 0 && middle.x <= win.width && middle.y <= win.height;
	}

	/** A point of the node's space in GL coordinates: the engine's convertToNodeSpace inverted. */
	public static CGPoint toGL(CCNode node, float x, float y) {
		CGPoint o = node.convertToNodeSpace(CGGeometry.CGPointMake(0, 0));
		CGPoint ex = node.convertToNodeSpace(CGGeometry.CGPointMake(1, 0));
		CGPoint ey = node.convertToNodeSpace(CGGeometry.CGPointMake(0, 1));
		float ax = ex.x - o.x, ay = ex.y - o.y, bx = ey.x - o.x, by = ey.y - o.y;
		float dx = x - o.x, dy = y - o.y;
		float det = ax * by - bx * ay;
		return CGGeometry.CGPointMake((dx * by - bx * dy) / det, (ax * dy - dx * ay) / det);
	}
}
