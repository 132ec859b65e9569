/*
 * Short-lived explosion sprite placed on the game's panning layer. spawnAt creates it, sets the
 * first frame and the position, and adds it at z 20. init queues a sequence that spawns surface
 * waves, plays a haptic effect, runs the seven-frame animation and finally removes the sprite. Its
 * x wraps around the map width whenever a position is set.
 */
package com.hg.dynamitefishing.ui;

import android.util.Log;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.extra.CCSprite;
import com.hg.dynamitefishing.hapticlayer.HapticLayerPlayer;

public class Explosion extends CCSprite{
	CCAnimation animExplode;
	float animExplodeDelay;
	CCAction.CCFiniteTimeAction actionExplode;

	public static Explosion spawnAt(CGGeometry.CGPoint pos) {
		Explosion explosion = new Explosion();
		explosion.initAt(pos);
		
		Globals.gameScene.panningLayer.addChild(explosion,20);
		return explosion;
	}

	public void initAt(CGGeometry.CGPoint pos) {
		initWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("explosion_00.png"));
		setPosition(pos);
	}
	
	@Override
	public void init() {
		super.init();
		
		// The per-frame delay is random in [0.05, 0.15) seconds, so the seven frames last between
		// 0.35 and 1.05 s in total.
		animExplodeDelay = 0.05f + Globals.rand.nextFloat() * 0.1f;
		
		animExplode = CCAnimation.animationWithName(CCAnimation.class, "explosion", animExplodeDelay);
		// Adds frames explosion_00 to explosion_06 from the shared frame cache.
		for(int i=0;i<7;i++) {
			animExplode.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("explosion_0"+i+".png"));
		}

		actionExplode = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, animExplode, false);
		
		// The waves and the vibration fire at once, before the animation starts; remove runs only
		// after the last frame.
		this.runAction(CCActionInterval.CCSequence.actions(
				CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class,this,"showWave"),
				CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class,this,"vibrate"),
				actionExplode,
				CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class,this,"remove")
		));
	}
	

	public void vibrate() {
		if(Globals.vibrate) {
			Log.e("EXPLOSION", "scale: " + this.scale());
			// The haptic effect is picked by scale: above 1, below 1, or exactly 1.
			if(this.scale() > 1) {
				HapticLayerPlayer.createWithEffectId(81, 3,0.0f).play();
			}
			else if(this.scale() < 1) {
				HapticLayerPlayer.createWithEffectId(77, 1,0.0f).play();
			} else {
				HapticLayerPlayer.createWithEffectId(80, 2,0.0f).play();	
			}
		}
	}
	
	@Override
	public void setPosition(float x, float y) {
		// Shifts x by one map width when the left edge (x minus half the width) falls outside
		// 0..mapWidth; e.g. with width 100 and mapWidth 960, x 30 becomes 990.
		if(x - this.contentSize().width/2 < 0) {
			x += Globals.mapWidth;
		} else if(x - this.contentSize().width/2 > Globals.mapWidth) {
			x -= Globals.mapWidth;
		}
		super.setPosition(x, y);
	}
	
	public void showWave() {
		float scale = this.scale();
		// Eight waves in pairs whose second argument differs only in sign, at four heights from
		// the water line up to two thirds of the wave height. Each wave is scaled by this
		// explosion's scale, and the pair at the water line gets the full scale.
		Wave.spawnAt(CGPointExtension.ccp(position.x,Globals.mapWaterHeight + Globals.mapWaveHeight*2/3),-100,false,5).setScale(0.25f * scale);
		Wave.spawnAt(CGPointExtension.ccp(position.x,Globals.mapWaterHeight + Globals.mapWaveHeight*2/3),100,false,5).setScale(0.2f * scale);
		Wave.spawnAt(CGPointExtension.ccp(position.x,Globals.mapWaterHeight + Globals.mapWaveHeight/2),-100,false,6).setScale(0.5f * scale);
		Wave.spawnAt(CGPointExtension.ccp(position.x,Globals.mapWaterHeight + Globals.mapWaveHeight/2),100,false,6).setScale(0.5f * scale);
		Wave.spawnAt(CGPointExtension.ccp(position.x,Globals.mapWaterHeight + Globals.mapWaveHeight/3),-50,false,7).setScale(0.75f * scale);
		Wave.spawnAt(CGPointExtension.ccp(position.x,Globals.mapWaterHeight + Globals.mapWaveHeight/3),50,false,7).setScale(0.75f * scale);
		Wave.spawnAt(CGPointExtension.ccp(position.x,Globals.mapWaterHeight),-100,true,14).setScale(scale);
		Wave.spawnAt(CGPointExtension.ccp(position.x,Globals.mapWaterHeight),100,true,14).setScale(scale);
	}

	public void remove() {
		// Detaches the sprite from the panning layer with cleanup, then stops any scheduled
		// selectors.
		Globals.gameScene.panningLayer.removeChild(this, true);
		this.unscheduleAllSelectors();
	}
}
