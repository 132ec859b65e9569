/*
 * A map-wide nuclear blast: explode kills around the weapon's position at once, then plays a
 * full-screen sequence on a colour layer in the game scene. The layer fades in white over 2.5s.
 * startWorldScene turns it black and shows the earth with a hidden atomic cloud; after 2s the
 * cloud appears and animates for 0.5s while vibrate plays the sound. fadeOut then clears the layer
 * and fades it over 1s, and removeColor detaches it, about 6.1s in all. CCCallFunc calls these
 * steps by method name, so renaming them breaks the chain.
 */
package com.hg.dynamitefishing.weapons;

import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionEase.CCEaseSineInOut;
import com.hg.android.cocos2d.CCActionInstant.CCCallFunc;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCActionInterval.CCDelayTime;
import com.hg.android.cocos2d.CCActionInterval.CCFadeIn;
import com.hg.android.cocos2d.CCActionInterval.CCFadeOut;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCActionInterval.CCSpawn;
import com.hg.android.cocos2d.CCActionInterval.CCTintBy;
import com.hg.android.cocos2d.CCActionInterval.CCTintTo;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCLayer.CCLayerColor;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.android.cocos2d.CCTypes.ccColor4B;
import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.actors.Bird;
import com.hg.dynamitefishing.actors.Fish;
import com.hg.dynamitefishing.hapticlayer.HapticLayerPlayer;
import com.hg.dynamitefishing.ui.HudLayer;
import com.welrivel.ido155.dynamitefishing.R;

public class Nuclear extends DropWeapon {

	CCSprite world, explosion;
	CCAnimation animWorld;
	CCAction.CCFiniteTimeAction actionWorld;
	CCLayer.CCLayerColor cl;
	public Nuclear(int aType) {
		super(aType);
	}
	@Override
	public void init() {
		super.init();
		
		// Five frames at 0.1s each make the 0.5s cloud animation that startWorldScene plays.
		final float animExplodeDelay = 0.1f;
		world = CCSprite.spriteWithSpriteFrameName("earth.png");
		explosion = CCSprite.spriteWithSpriteFrameName("atomic_cloud_00.png");
		
		this.animWorld = CCAnimation.animationWithName(CCAnimation.class,"explosionAtom", animExplodeDelay);
		for (int i=0; i < 5; i++) {
			animWorld.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("atomic_cloud_0" + i + ".png"));
		}
		actionWorld = CCAnimate.actionWithAnimation(CCAnimate.class,animWorld);


	}

    @Override
	public void explode() {
		if (!exploded) {
			exploded = true;
			
    		if (HudLayer.Text_H > 0) {
    			HudLayer.Text_H--;
    		}
    		Globals.gameScene.gameTime = 0;
    		int killCount = kill(position);
    		// A blast counts once toward timeKillCounter when kill reports at least one kill,
    		// however many it was.
    		if (killCount >= 1) {
    			Globals.timeKillCounter++;
    		}

    		cl = new CCLayerColor();
    		cl.initWithColor(new ccColor4B(255, 255, 255, 0), Globals.mapWidth, Globals.getScreenH());
    		// The fade-in below animates the opacity over 2.5s, and z-order 99 puts the layer
    		// above scene children added at lower orders.
    		cl.setOpacity(255);
    		cl.setAnchorPoint(0, 0);
    		cl.setPosition(0, 0);
    		Globals.gameScene.addChild(cl,99);

    		cl.runAction(CCSequence.actions(CCFadeIn.actionWithDuration(CCFadeIn.class,2.5f), CCCallFunc.actionWithTarget(CCCallFunc.class, this , "startWorldScene")));
    		
    		// tint non-immune fishes in state 6 and all birds
    		for (CCNode aFish : Globals.gameScene.panningLayer.children()) {
    			// && binds tighter than ||, so this picks non-immune fish in state 6, or any bird.
    			// They snap to white, then tint by (10, 255, 255) over 2s.
    			if (aFish instanceof Fish && ((Fish)aFish).state == 6 && !((Fish)aFish).isImmunity(type) || aFish instanceof Bird) {
    				aFish.runAction(CCSequence.actions(
    						CCEaseSineInOut.actionWithAction(CCEaseSineInOut.class, CCTintTo.actionWithDuration(CCTintTo.class, 0, 255, 255, 255)),
    						CCEaseSineInOut.actionWithAction(CCEaseSineInOut.class, CCTintBy.actionWithDuration(CCTintBy.class, 2.0f, 10, 255, 255)), null));
    			}
    		}

			showKillingSpree(killCount);
			// The weapon is removed at once, while the layer's sequence keeps calling back into
			// this object afterwards.
			remove();
		}
	}
	public void startWorldScene() {
		
		cl.setOpacity(255);
		cl.setColor(new ccColor3B(0, 0, 0));
		world.setPosition(Globals.getScreenW2(), Globals.getScreenH2());
		cl.addChild(world, 1);

		explosion.setPosition(Globals.getScreenW2(), Globals.getScreenH2());
		cl.addChild(explosion, 20);
		explosion.setOpacity(0);
		// The cloud waits 2s, fades in over 0.1s, then runs the 0.5s animation with vibrate
		// started alongside it by CCSpawn, then calls fadeOut.
		explosion.runAction(CCSequence.actions(CCDelayTime.actionWithDuration(CCDelayTime.class,2f), CCFadeIn.actionWithDuration(CCFadeIn.class,0.1f), CCSpawn.actions(actionWorld, CCCallFunc.actionWithTarget(CCCallFunc.class, this , "vibrate")), 
				CCCallFunc.actionWithTarget(CCCallFunc.class, this , "fadeOut"), null));
		
		
	}
	public void vibrate() {
		Globals.audiobundle.playSound(R.raw.fx_nuclear_explosion);
		if (Globals.vibrate) {
			HapticLayerPlayer p = HapticLayerPlayer.createWithEffectId(27,10,0.0f);
			p.play();
		}
	}
	public void fadeOut() {
		// Children are removed without cleanup, and the layer is set opaque black again so the 1s
		// fade-out starts from full black.
		cl.removeAllChildrenWithCleanup(false);
		cl.setOpacity(255);
		cl.setColor(new ccColor3B(0, 0, 0));
		cl.runAction(CCSequence.actions( CCFadeOut.actionWithDuration(CCFadeOut.class,1.0f), CCCallFunc.actionWithTarget(CCCallFunc.class, this , "removeColor"), null));
	}
	public void removeColor() {
		cl.removeFromParentAndCleanup(true);
	}
}
