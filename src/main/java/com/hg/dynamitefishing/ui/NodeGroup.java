/*
 * A node that keeps colour, opacity and the opacity-modifies-RGB flag for a group and passes each
 * change down to its direct children. Each setter stores the value, then walks children_ once and
 * hands it to those that implement CCRGBAProtocol. Visibility goes to every child. Children added
 * after a setter runs keep their own values.
 */
package com.hg.dynamitefishing.ui;

import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCProtocols.CCRGBAProtocol;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.dynamitefishing.Globals;

public class NodeGroup extends CCNode implements CCRGBAProtocol{
    
	protected ccColor3B color_ = new ccColor3B();
	protected int	opacity_;	
	protected boolean	opacityModifyRGB_;
	
	public void init()
	{
		super.init();
     	setVisible(true);
    	// These calls go through the broadcasting setters, so the group starts visible at full
    	// opacity.
    	setOpacity(255);
		setAnchorPoint(Globals.CGPointCenter);
	}

	public ccColor3B color() {
		return color_;
	}
	
	public int opacity() {
		return opacity_;
	}

	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		int n = children_.size(); 
		for(int i =0;i<n;i++)
		{
			// Reaches only one level down; grandchildren change only if the child forwards it too,
			// as a nested NodeGroup does.
			children_.get(i).setVisible(visible);
		}
	}
	
	public void setColor(ccColor3B color) {
		// color_ keeps its own copy, while each child receives the caller's object.
		color_ = new ccColor3B(color);
		int n = children_.size(); 
		for(int i =0;i<n;i++)
		{
			CCNode c = children_.get(i);
			
			if (c instanceof CCRGBAProtocol)
			((CCRGBAProtocol) c).setColor(color);
		}
	}

	public void setOpacity(int opacity) {
		opacity_ = opacity;
		int n = children_.size(); 
		for(int i =0;i<n;i++)
		{
			CCNode c = children_.get(i);
			
			if (c instanceof CCRGBAProtocol)
			((CCRGBAProtocol) c).setOpacity(opacity);
		}
	}

	public void setOpacityModifyRGB(boolean bool) {
		opacityModifyRGB_ = bool;
		int n = children_.size(); 
		for(int i =0;i<n;i++)
		{
			CCNode c = children_.get(i);
			
			if (c instanceof CCRGBAProtocol)
			((CCRGBAProtocol) c).setOpacityModifyRGB(bool);
		}		
	}


	public void setColor(int red, int green, int blue) {
		
	}	
}
