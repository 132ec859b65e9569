/*
 * An invisible, touch-driven weapon that zaps fish near the boat instead of flying: move and drop
 * do nothing, and each touch that begins calls explode. Each zap hits at most one non-immune fish
 * within getScreenW2() of a point above the boat, and plays the owner's voodoo animation. The
 * weapon stays active until a zap finds no target or four zaps have fired. It then reports the
 * accumulated kills, uses up one unit, unregisters from the touch dispatcher and detaches itself.
 */
package com.hg.dynamitefishing.weapons;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.dynamitefishing.Achievements;
import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.actors.Fish;

public class Voodoo extends DropWeapon implements CCTouchDelegateProtocol.CCTargetedTouchDelegate {
	
	public Voodoo(int type) {
		super(type);
	}
	/**
	 * Kills summed across all zaps of one use; reset in init and reported once, when the weapon
	 * finishes.
	 */
	int killcount = 0;
	int voodooCount = 0;
	final int voodooCountLimit = 4;
	
	public void init() {
		super.init();
		setVisible(false);
		setOpacity(0);
		Globals.boats.get(0).red.startVoodooAnimation();
		killcount =  0;
		voodooCount = 0;
	}
	
	public void move(){
	}

	public void drop() {
	}
		
	public void explode() {
		Fish found = null;
		
		boolean hasHit = false;
		// The zap origin sits above the boat position, raised by the height of the owner's content
		// size.
		CGGeometry.CGPoint pos = CGPointExtension.ccpAdd(Globals.boats.get(0).position, CGPointExtension.ccp(0, Globals.boats.get(0).red.contentSize().height));
		
		if (voodooCount < voodooCountLimit ) {
			Globals.boats.get(0).red.startVoodooAnimation();
			// Scanning from the end means the last assignment wins, so found is the qualifying
			// fish with the lowest list index. For example, if indices 1 and 3 qualify, index 1 is
			// hit.
			int i = Globals.fishes.size();
			while (--i >= 0) {
				Fish fish = Globals.fishes.get(i);
				if (fish.state != 6) {
					float dist = CGPointExtension.ccpDistance(fish.position, pos);
					if (dist < 0) {
						dist *= -1;
					}
					if (dist <= Globals.getScreenW2()){
						if(!fish.isImmunity(type)){
							found = fish;
						}
					} 
				}
			}

			if (found != null){
				// the voodoo has hit the fish
				hasHit = true;
				if (found.hit(damage,this)){
					killcount++;
				}
			}
			voodooCount++;			
		}
		// A zap with no target ends the weapon at once, so a first touch with no fish in range
		// ends it immediately. Otherwise it ends after the fourth zap.
		if (!hasHit || voodooCount >=  voodooCountLimit) {
			dropped = true;
			isInHand = false;
			showKillingSpree(killcount);
			decreaseQuantity();
			CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
			removeFromParentAndCleanup(false);
			Globals.boats.get(0).red.selectIdleAnimation();			
		}
		
	}
		
	public int kill(CGGeometry.CGPoint pos) {
		// Delegates the area kill to Weapon.kill and adds its count to ACH_CREATIVE progress,
		// showing the achievement when update reports it.
		int killCount = super.kill(pos);
		
		if (Globals.achConfig.update(Achievements.ACH_CREATIVE, killCount)) {
			Globals.gameScene.showAchievement(Achievements.ACH_CREATIVE);
		}
		
		return killCount;
	}
		
	public void deselect(){
		super.deselect();
	}
	
	public boolean ccTouchBegan(UITouch touch) {
		// Returning true claims the touch for this delegate, as targeted touch delegates do in
		// cocos2d.
		explode();
		return true;
	}

	public void ccTouchMoved(UITouch touch) {
		
	}
	
	public void ccTouchEnded(UITouch touch) {
	}
	
	public void ccTouchCancelled(UITouch touch) {
	}

}
