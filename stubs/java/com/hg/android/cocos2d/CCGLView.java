// Stand-in for the engine's GL view (com.hg.android.cocos2d), written from the game's calls: a plain
// View the hosting activity shows. It draws nothing; it passes its touches to the CCTouchDispatcher
// and its keys to the CCKeyDispatcher and then to the running scene.
package com.hg.android.cocos2d;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.hg.android.cocos2d.platforms.android.CCKeyDispatcher;
import com.hg.android.cocos2d.support.UITouch;

import java.util.HashMap;
import java.util.HashSet;

public class CCGLView extends View {
	/** The hosting activity, as the game sees it. */
	public interface AppDelegate {
		void setLoaderVisibility(boolean visible);
	}

	public AppDelegate app;
	private final HashMap<Integer, UITouch> touches = new HashMap<Integer, UITouch>();
	private final HashSet<Integer> usedKeys = new HashSet<Integer>();

	CCGLView(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		CCTouchDispatcher d = CCTouchDispatcher.sharedDispatcher();
		int i = e.getActionIndex();
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			UITouch t = new UITouch(e.getPointerId(i), e.getX(i), e.getY(i));
			touches.put(e.getPointerId(i), t);
			d.dispatch(t, CCTouchDispatcher.BEGAN);
			break;
		case MotionEvent.ACTION_MOVE:
			for (int p = 0; p < e.getPointerCount(); p++) {
				UITouch moved = touches.get(e.getPointerId(p));
				if (moved != null) {
					moved.moveTo(e.getX(p), e.getY(p));
					d.dispatch(moved, CCTouchDispatcher.MOVED);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			UITouch ended = touches.remove(e.getPointerId(i));
			if (ended != null) {
				ended.moveTo(e.getX(i), e.getY(i));
				d.dispatch(ended, CCTouchDispatcher.ENDED);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			for (UITouch c : touches.values())
				d.dispatch(c, CCTouchDispatcher.CANCELLED);
			touches.clear();
			break;
		}
		return true;
	}

	/** A key a delegate swallowed or the scene used is not passed on to the activity. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		CCScene scene = CCDirector.sharedDirector().runningScene();
		if (CCKeyDispatcher.sharedDispatcher().dispatchKeyDown(event, keyCode) || scene != null && scene.ccKeyDown(event, keyCode)) {
			usedKeys.add(keyCode);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		CCScene scene = CCDirector.sharedDirector().runningScene();
		if (!CCKeyDispatcher.sharedDispatcher().dispatchKeyUp(event, keyCode) && scene != null)
			scene.ccKeyUp(event, keyCode);
		return usedKeys.remove(keyCode) || super.onKeyUp(keyCode, event);
	}
}
