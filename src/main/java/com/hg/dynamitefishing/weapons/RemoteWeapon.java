/*
 * Implements a thrown weapon that detonates on the next touch or key press. spawnAt creates and
 * throws it, init registers it with the touch and key dispatchers, and explode or onExit
 * unregisters it so it gets no more input once gone.
 */
package com.hg.dynamitefishing.weapons;

import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.chipmunk.cpBody;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.platforms.android.CCKeyDelegate;
import com.hg.android.cocos2d.platforms.android.CCKeyDispatcher;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.dynamitefishing.Achievements;
import com.hg.dynamitefishing.Globals;

public class RemoteWeapon extends ThrowWeapon implements CCTouchDelegateProtocol.CCTargetedTouchDelegate, CCKeyDelegate {

	public static RemoteWeapon spawnAt(CGGeometry.CGPoint pos, CGGeometry.CGPoint force, float xForce, float direction, float radius, int baseType) {
		RemoteWeapon w = new RemoteWeapon(baseType);

		w.initAt(pos);

		// sanitize
		float impulseX = Math.max(xForce, 10f);
		float timer = Math.min(radius, .5f);

		final float xMult = 25f;
		final float yMult = 8f;

		float impulseY;
		if (impulseX <= 10f) {
			impulseY = -(10f - impulseX);
			impulseX = 0f;
		} else {
			impulseY = impulseX * yMult;
		}

		cpBody.cpBodyApplyImpulse(w.body, xMult * impulseX * direction, impulseY, xMult * .2f * impulseX * direction, 0f);
		
		// Throw times are logged only while ACH_BATTLERAGE is not yet achieved.
		if (! Achievements.sharedInstance().isAchieved(Achievements.ACH_BATTLERAGE)) {
			Globals.battlerageList.add(Globals.gameScene.gameTime);
		}		

		Globals.addWeapon(w, 16);

		return w;
	}

	public RemoteWeapon(int baseType) {
		super(baseType);
	}

	@Override
	public void init() {
		super.init();

		dropped = false;

		// Touches are swallowed, so the tap that detonates the weapon reaches no other layer.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 1, true);
		CCKeyDispatcher.sharedDispatcher().addDelegate(this, Integer.MIN_VALUE, true);
	}

	@Override
	public void updateState(float dt) {
		super.updateState(dt);
	}

	@Override
	public void explode() {
		if(exploded) return;

		super.explode();
		
		// Unregistering here means no further touch or key reaches a detonated weapon.
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		CCKeyDispatcher.sharedDispatcher().removeDelegate(this);

		exploded = true;
	}

	@Override
	public boolean ccTouchBegan(UITouch touch) {
		explode();

		// consume this event for other layers
		return true;
	}

	@Override
	public void ccTouchMoved(UITouch touch) {}

	@Override
	public void ccTouchEnded(UITouch touch) {}

	@Override
	public void ccTouchCancelled(UITouch touch) {}

	@Override
	public boolean ccKeyDown(KeyEvent event, int keyCode) {
		// Any key detonates it, and the event is consumed.
		explode();
		return true;
	}

	@Override
	public void ccKeyUp(KeyEvent event, int keyCode) {
	}

	@Override
	public void onExit() {
		super.onExit();
		
		// The same removal runs when the node leaves the scene without exploding, so the
		// dispatchers drop it either way.
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		CCKeyDispatcher.sharedDispatcher().removeDelegate(this);
	}
}
