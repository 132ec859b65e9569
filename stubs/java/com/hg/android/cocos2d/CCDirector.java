// Stand-in for the engine's director (com.hg.android.cocos2d), written from the game's calls. Its
// clock is a tick posted on the main thread's Handler at the animation interval: each tick runs the
// scheduler (which runs the action manager) and then switches to a scene given by replaceScene.
package com.hg.android.cocos2d;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreGraphics.ResHandler;

public class CCDirector {
	private static final long ANIMATION_INTERVAL_MS = 1000 / 60;
	private static CCDirector shared;

	private CCGLView view;
	private CCScene runningScene;
	private CCScene nextScene;
	private boolean paused;
	private Handler handler;
	private long lastTick;
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			mainLoop();
		}
	};

	public static CCDirector sharedDirector() {
		if (shared == null)
			shared = new CCDirector();
		return shared;
	}

	/** Host entry point: makes the view the activity shows, which takes the touches and keys. */
	public CCGLView createOpenGLView(Context context) {
		view = new CCGLView(context);
		return view;
	}

	public CCGLView openGLView() {
		return view;
	}

	/** Host entry point: starts the clock and enters the scene on the first tick. */
	public void runWithScene(CCScene scene) {
		nextScene = scene;
		if (handler == null)
			handler = new Handler(Looper.getMainLooper());
		handler.removeCallbacks(tick);
		lastTick = SystemClock.uptimeMillis();
		handler.post(tick);
	}

	/** The old scene exits and is cleaned up on the next tick; then the new one enters. */
	public void replaceScene(CCScene scene) {
		nextScene = scene;
	}

	public CCScene runningScene() {
		return runningScene;
	}

	/** Host entry point: stops the scheduler (and so all actions) until resume. */
	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	public boolean isPaused() {
		return paused;
	}

	private void mainLoop() {
		long now = SystemClock.uptimeMillis();
		float dt = (now - lastTick) / 1000f;
		lastTick = now;
		handler.postDelayed(tick, ANIMATION_INTERVAL_MS);
		if (!paused)
			CCScheduler.sharedScheduler().tick(dt);
		if (nextScene != null) {
			CCScene old = runningScene;
			runningScene = nextScene;
			nextScene = null;
			if (old != null) {
				old.onExit();
				old.cleanup();
			}
			runningScene.onEnter();
			runningScene.onEnterTransitionDidFinish();
		}
	}

	/**
	 * The view's size in points; before the view is laid out, the display's, in landscape.
	 */
	public CGSize winSize() {
		if (view != null && view.getWidth() > 0)
			return CGGeometry.CGSizeMake(view.getWidth(), view.getHeight());
		Context c = view != null ? view.getContext() : ResHandler.getContext();
		if (c == null)
			return CGGeometry.CGSizeMake(0, 0);
		DisplayMetrics m = c.getResources().getDisplayMetrics();
		return CGGeometry.CGSizeMake(Math.max(m.widthPixels, m.heightPixels), Math.min(m.widthPixels, m.heightPixels));
	}

	/** A point in view coordinates (origin top left) in GL coordinates (origin bottom left). */
	public CGPoint convertToGL(CGPoint p) {
		return CGGeometry.CGPointMake(p.x, winSize().height - p.y);
	}
}
