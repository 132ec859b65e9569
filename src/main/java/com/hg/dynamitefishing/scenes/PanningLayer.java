/*
 * Horizontally scrolling layer that pans by animated moves and wraps its own x by the map width on
 * every frame. moveBy starts move actions on the three sky sprites and on the layer at once. The
 * update method, scheduled in init, then folds the resulting position back into range, so the
 * layer never drifts more than one map width from zero.
 */
package com.hg.dynamitefishing.scenes;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.extra.BackgroundLayer;
import com.hg.dynamitefishing.extra.CCSprite;

public class PanningLayer extends BackgroundLayer {
	public CCSprite skyBG1,skyBG2,skyBG3;
	public CCSprite waterBG, waterBG1,waterBG2,waterBG3;
	@Override
	public void init() {
		super.init();
		if(this != null) {
			schedule("update");
		}
	}

	@Override
	public void update(float dt) {
		// Keeps x within plus or minus (mapWidth − screen width); e.g. with mapWidth 960 and
		// screen 480, x −500 becomes 460, which is back inside the range.
		if(this.position.x < - (Globals.mapWidth - Globals.getScreenW())) {
			this.setPosition(CGPointExtension.ccpAdd(this.position, CGPointExtension.ccp(Globals.mapWidth, 0)));
		} else if(this.position.x > (Globals.mapWidth - Globals.getScreenW())) {
			this.setPosition(CGPointExtension.ccpAdd(this.position, CGPointExtension.ccp(-Globals.mapWidth, 0)));
		}
	}
	
	public void moveBy(float x) {
		// The default pan lasts 0.3 seconds.
		moveBy(x,0.3f);
	}
	
	public void moveBy(float x, float duration) {
		// Each sky sprite moves only a third of x, over the same duration as the layer's own move.
		skyBG1.runAction(CCActionInterval.CCMoveBy.actionWithDuration(CCActionInterval.CCMoveBy.class,duration,CGGeometry.CGPointMake(((x)/3),0)));
		skyBG2.runAction(CCActionInterval.CCMoveBy.actionWithDuration(CCActionInterval.CCMoveBy.class,duration,CGGeometry.CGPointMake(((x)/3),0)));
		skyBG3.runAction(CCActionInterval.CCMoveBy.actionWithDuration(CCActionInterval.CCMoveBy.class,duration,CGGeometry.CGPointMake(((x)/3),0)));

		runAction(CCActionInterval.CCMoveBy.actionWithDuration(CCActionInterval.CCMoveBy.class,duration,CGGeometry.CGPointMake(x,0)));
	}

	public void movePositionX(float x) {
		// The offset is measured from the game scene's panningLayer position, not from this node's
		// own position.
		this.setPosition(CGPointExtension.ccpAdd(Globals.gameScene.panningLayer.position, CGPointExtension.ccp(x, 0)));
	}
	
	@Override
	public void cleanup() {
		removeAllChildrenWithCleanup(true); 
		// Stops the per-frame wrap before the base teardown runs.
		unschedule("update");
		super.cleanup();
	}
}
