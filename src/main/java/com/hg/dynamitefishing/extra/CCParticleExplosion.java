package com.hg.dynamitefishing.extra;

import android.opengl.GLES10;

import com.hg.android.cocos2d.CCParticleExamples;
import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.scenes.PanningLayer;

public class CCParticleExplosion extends CCParticleExamples.CCParticleExplosion {
	
	@Override
	public void visit() {
		// Only effects on the panning layer are drawn twice. The translation is pushed and popped
		// so it applies just to the second pass.
		if (parent() instanceof PanningLayer) {
			float myX = position.x + Globals.gameScene.panningLayer.position.x;
			
			super.visit();

			// draw a second copy shifted by the map width so the effect wraps around
			GLES10.glPushMatrix();
			GLES10.glTranslatef(-Globals.mapWidth, 0.0f, 0.0f);
			super.visit();
			GLES10.glPopMatrix();
		} else {
			super.visit();
		}
	}
}
