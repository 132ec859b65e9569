/*
 * Shows a vertically scrollable list of NodeGroup rows that the player drags with a finger. Touch
 * moves only shift a goal offset; the scheduled run method eases the real offset toward that goal
 * each frame, lays the rows out from the top border downward one entryHeight apart, and fades rows
 * that pass either border. makeScoreTable fills the list with placeholder rows and clearScores
 * empties it.
 */
package com.hg.dynamitefishing.ui;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.extra.CCLabel;

import java.util.ArrayList;

public class ViewText extends CCLayer {
	
	static int state = 0;
	ArrayList<NodeGroup> table;
	/**
	 * Vertical spacing between rows; the borders, scroll limit and fade distances are all derived
	 * from it.
	 */
	public static float entryHeight = 32f;
	CCLabel onlineWaiting, onlineWaitingShadow;
	
	float borderTop, borderBottom;
	
	public float getBorderTop() {
		return borderTop;
	}

	public void setBorderTop(float borderTop) {
		this.borderTop = borderTop;
	}

	public float getBorderBottom() {
		return borderBottom;
	}

	public void setBorderBottom(float borderBottom) {
		this.borderBottom = borderBottom;
	}

	/**
	 * The top border sits four rows below the screen top and the bottom border 1.5 rows above the
	 * bottom; run is scheduled to be called each frame.
	 */
	public void init() {
		super.init();
		
		table = new ArrayList<NodeGroup>();
		setIsTouchEnabled(true);
		scoreOffsetGoal = 0.0f;
		borderTop = Globals.getScreenH()-entryHeight*4f;
		borderBottom = entryHeight*1.5f;

		schedule("run");
		
	}
	
	public void onEnter() {
		super.onEnter();
	}
	
	public ArrayList<NodeGroup> table() {
		return table;
	}
	
    /**
     * Cosine ease from start to end; time is clamped to 0..scale, so it returns start at 0 and end
     * at scale.
     */
    float cerp(float start, float end, float time, float scale)
    {
		
        if (time < 0)
        {
        	time = 0;
        }
        else if (time > scale) {
        	time = scale;
        }

        float interpolator = (float)(Math.cos(Math.PI * (time / scale)) + 1) / 2;

        return (start * interpolator) + (end * (1 - interpolator));
    }
    
    /**
     * Linear blend with the same clamping; halfway through scale it returns the midpoint.
     */
    float lerp(float start, float end, float time, float scale)
    {
		
        if (time < 0)
        {
        	time = 0;
        }
        if (time > scale) {
        	time = scale;
        }

        return (1f-time/scale) * start + time/scale * end;
    }
    
    float timer, scoreOffsetGoal, scoreOffset;
 	public void run(float dt) {
 		timer += dt;
 	
		// Limits the goal to 0..(rows-5)*entryHeight; with fewer than five rows the upper bound
		// goes negative and wins, e.g. 3 rows give -64.
		scoreOffsetGoal = Math.max( 0, scoreOffsetGoal);
		scoreOffsetGoal = Math.min(scoreOffsetGoal,(table.size()-5)*entryHeight);
		// Moves 10% of the way to the goal each frame and rounds, so rows settle on whole units.
		scoreOffset = Math.round(scoreOffset*0.9f+scoreOffsetGoal*0.1f);
		
		float heightSum = 0;
		heightSum += scoreOffset;
		float scale = 1f;
		for (NodeGroup item : table) {
			CGGeometry.CGPoint pos = CGGeometry.CGPointMake(Globals.getScreenW2(), borderTop+heightSum); 
			scale = 1f;
			// fade entries out near the top and bottom borders
			if (pos.y < borderBottom) {
				// Example with entryHeight 32 and bottom border 48: y 40 gives time 17.6, and the
				// cosine ease gives about 0.42, i.e. opacity 107.
				scale *= cerp(1f, 0f, borderBottom+entryHeight*0.3f-pos.y, entryHeight);
			} else if (pos.y > borderTop)	 {
				// Rows less than 6 units above the top border stay fully visible, so a small
				// overshoot does not dim the first row.
				if (heightSum < 6) {
					scale = 1f;
				} else {
					// Example: 16 units above the border gives time 25.6 of 32, a scale of 0.2 and
					// opacity 51.
					scale *= lerp(1f, 0f, pos.y-(borderTop-entryHeight*0.3f), entryHeight);					
				}
			}
			
			item.setOpacity((int)(255*scale));
			if (item != null)	item.setPosition(pos);
						
			heightSum -= entryHeight;
			
		}
		
		
		
	}

	/**
	 * Appends 100 rows, each tagged with its index and holding one centred black label tagged 1;
	 * it does not clear rows already in the table.
	 */
	public void makeScoreTable() {

		for (int i=0; i<100; i++) {
			NodeGroup item = new NodeGroup();
			item.init();
			
			table.add(item);
			addChild(item, 0, i);
			

			CCLabel name = CCLabel.labelWithString(
					"name", 
					Globals.fontTypeMenu, 
					18);
			
			name.setAnchorPoint(CGGeometry.CGPointMake(0.5f,0.5f));
			
			name.setPosition(0, 0);
			name.setColor(CCTypes.ccc3(0, 0, 0));
			
			
			
			item.addChild(name,0,1);
		}
		// Starts 320 units below the goal so the rows ease up into place.
		scoreOffset = -320f;
		scoreOffsetGoal = 0;
	}
	
	public void clearScores() {
		
		for (NodeGroup i : table) {
			// Rows are also dropped from table after the loop, so run() stops positioning them.
			removeChild(i, true);						
		}
		table.clear();
	}
		
	@Override
	public void registerWithTouchDispatcher() {
		// Registers at priority 2 and swallows the touches it claims.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 2, true);
	}

	@Override
	public boolean ccTouchBegan(UITouch touch) {
		return true;
	}
	
	@Override
	public void ccTouchMoved(UITouch touch) {
		
		CGGeometry.CGPoint location = touch.locationInView();
		location = CCDirector.sharedDirector().convertToGL(location);
		
		CGGeometry.CGPoint previousTouchPosition = touch.previousLocationInView();
		previousTouchPosition = CCDirector.sharedDirector().convertToGL(previousTouchPosition);
		
		// The goal rises by the upward finger movement in GL coordinates; since rows sit at
		// borderTop + offset, dragging up by 10 moves the list up by 10.
		scoreOffsetGoal -= previousTouchPosition.y-location.y;

			
	}

	@Override
	public void cleanup() {
		super.cleanup();
	}

}
