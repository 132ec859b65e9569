// Stand-in for the engine's scene-graph node (com.hg.android.cocos2d), written from the game's calls.
// It keeps the graph, transforms, schedules and actions; it draws nothing.
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.support.UITouch;

import java.util.ArrayList;

public class CCNode extends NSObject {
	/** Where the anchor point lies in the parent; read live, also when written directly. */
	public CGPoint position = new CGPoint();
	protected ArrayList<CCNode> children_ = new ArrayList<CCNode>();
	CCNode parent_;
	int zOrder_;
	int tag_ = -1;
	boolean visible_ = true;
	boolean isRunning_;
	float scaleX_ = 1, scaleY_ = 1;
	float rotation_;
	final CGPoint anchorPoint_ = new CGPoint();
	final CGSize contentSize_ = new CGSize();
	/** False for layers and scenes: position places their lower left corner. */
	boolean isRelativeAnchorPoint_ = true;
	private Object userData_;

	/** A new node of that class, initialised. */
	public static <T extends CCNode> T node(Class<T> cls) {
		T n = newInstance(cls);
		n.init();
		return n;
	}

	public ArrayList<CCNode> children() {
		return children_;
	}

	public CCNode parent() {
		return parent_;
	}

	public void setPosition(float x, float y) {
		position.x = x;
		position.y = y;
	}

	public void setPosition(CGPoint p) {
		setPosition(p.x, p.y);
	}

	public CGSize contentSize() {
		return contentSize_;
	}

	public void setContentSize(CGSize size) {
		contentSize_.width = size.width;
		contentSize_.height = size.height;
	}

	public void setAnchorPoint(float x, float y) {
		anchorPoint_.set(x, y);
	}

	public void setAnchorPoint(CGPoint p) {
		setAnchorPoint(p.x, p.y);
	}

	public CGPoint anchorPoint() {
		return anchorPoint_;
	}

	public void setScale(float s) {
		scaleX_ = scaleY_ = s;
	}

	public void setScaleX(float s) {
		scaleX_ = s;
	}

	public void setScaleY(float s) {
		scaleY_ = s;
	}

	/** The scale, where both axes share one. */
	public float scale() {
		return scaleX_;
	}

	public float scaleX() {
		return scaleX_;
	}

	float scaleY() {
		return scaleY_;
	}

	/** Clockwise, in degrees. */
	public void setRotation(float degrees) {
		rotation_ = degrees;
	}

	public float rotation() {
		return rotation_;
	}

	public void setVisible(boolean v) {
		visible_ = v;
	}

	public boolean visible() {
		return visible_;
	}

	public Object userData() {
		return userData_;
	}

	public void setUserData(Object data) {
		userData_ = data;
	}

	public void addChild(CCNode child) {
		addChild(child, child.zOrder_, child.tag_);
	}

	public void addChild(CCNode child, int z) {
		addChild(child, z, child.tag_);
	}

	/** Children stay sorted by z, then by the order they came in; a running parent starts the child. */
	public void addChild(CCNode child, int z, int tag) {
		int i = 0;
		while (i < children_.size() && children_.get(i).zOrder_ <= z)
			i++;
		children_.add(i, child);
		child.zOrder_ = z;
		child.tag_ = tag;
		child.parent_ = this;
		if (isRunning_) {
			child.onEnter();
			child.onEnterTransitionDidFinish();
		}
	}

	public void removeChild(CCNode child, boolean cleanup) {
		if (child != null && children_.remove(child))
			detach(child, cleanup);
	}

	private void detach(CCNode child, boolean cleanup) {
		if (child.isRunning_)
			child.onExit();
		if (cleanup)
			child.cleanup();
		child.parent_ = null;
	}

	public void removeChildByTag(int tag, boolean cleanup) {
		for (CCNode c : children_) {
			if (c.tag_ == tag) {
				removeChild(c, cleanup);
				return;
			}
		}
	}

	public void removeAllChildrenWithCleanup(boolean cleanup) {
		ArrayList<CCNode> old = new ArrayList<CCNode>(children_);
		children_.clear();
		for (CCNode c : old)
			detach(c, cleanup);
	}

	public void removeFromParentAndCleanup(boolean cleanup) {
		if (parent_ != null)
			parent_.removeChild(this, cleanup);
	}

	/** Stops the node's actions and schedules, and its children's. */
	public void cleanup() {
		stopAllActions();
		unscheduleAllSelectors();
		for (CCNode c : new ArrayList<CCNode>(children_))
			c.cleanup();
	}

	public void onEnter() {
		for (CCNode c : new ArrayList<CCNode>(children_))
			c.onEnter();
		resumeSchedulerAndActions();
		isRunning_ = true;
	}

	public void onEnterTransitionDidFinish() {
		for (CCNode c : new ArrayList<CCNode>(children_))
			c.onEnterTransitionDidFinish();
	}

	public void onExit() {
		pauseSchedulerAndActions();
		isRunning_ = false;
		for (CCNode c : new ArrayList<CCNode>(children_))
			c.onExit();
	}

	/** Children below z 0 first, then the node, then the others. */
	public void visit() {
		if (!visible_)
			return;
		int i = 0;
		for (; i < children_.size() && children_.get(i).zOrder_ < 0; i++)
			children_.get(i).visit();
		draw();
		for (; i < children_.size(); i++)
			children_.get(i).visit();
	}

	/** Draws the node in its own space; the stand-in draws nothing. */
	public void draw() {
	}

	/** Rebuilds textures after the GL context is lost; the stand-in has none to rebuild. */
	public void reloadTextures() {
	}

	/** Called each frame once scheduleUpdate or schedule("update") was called. */
	public void update(float dt) {
	}

	public CCAction runAction(CCAction action) {
		CCActionManager.sharedManager().addAction(action, this, !isRunning_);
		return action;
	}

	public void stopAllActions() {
		CCActionManager.sharedManager().removeAllActionsFromTarget(this);
	}

	public void stopActionByTag(int tag) {
		CCActionManager.sharedManager().removeActionByTag(tag, this);
	}

	/** Calls the method selector(float dt) each frame while the node runs. */
	public void schedule(String selector) {
		CCScheduler.sharedScheduler().scheduleSelector(selector, this, 0, !isRunning_);
	}

	public void unschedule(String selector) {
		CCScheduler.sharedScheduler().unscheduleSelector(selector, this);
	}

	public void unscheduleAllSelectors() {
		CCScheduler.sharedScheduler().unscheduleAllSelectorsForTarget(this);
	}

	public void scheduleUpdate() {
		scheduleUpdateWithPriority(0);
	}

	/** Calls update(dt) each frame, lower priorities first. */
	public void scheduleUpdateWithPriority(int priority) {
		CCScheduler.sharedScheduler().scheduleUpdateForTarget(this, priority, !isRunning_);
	}

	public void unscheduleUpdate() {
		CCScheduler.sharedScheduler().unscheduleUpdateForTarget(this);
	}

	public void pauseSchedulerAndActions() {
		CCScheduler.sharedScheduler().pauseTarget(this);
		CCActionManager.sharedManager().pauseTarget(this);
	}

	public void resumeSchedulerAndActions() {
		CCScheduler.sharedScheduler().resumeTarget(this);
		CCActionManager.sharedManager().resumeTarget(this);
	}

	/** The point, given in the parent's space, in this node's space (origin at its lower left). */
	private CGPoint parentToNode(CGPoint p) {
		float ax = anchorPoint_.x * contentSize_.width, ay = anchorPoint_.y * contentSize_.height;
		float x = p.x - position.x - (isRelativeAnchorPoint_ ? 0 : ax);
		float y = p.y - position.y - (isRelativeAnchorPoint_ ? 0 : ay);
		double r = Math.toRadians(rotation_);
		float c = (float) Math.cos(r), s = (float) Math.sin(r);
		return CGGeometry.CGPointMake((x * c - y * s) / scaleX_ + ax, (x * s + y * c) / scaleY_ + ay);
	}

	/** A point in GL window coordinates in this node's space. */
	public CGPoint convertToNodeSpace(CGPoint world) {
		return parentToNode(parent_ == null ? world : parent_.convertToNodeSpace(world));
	}

	/** The touch in this node's space, relative to its anchor point. */
	public CGPoint convertTouchToNodeSpaceAR(UITouch touch) {
		CGPoint p = convertToNodeSpace(CCDirector.sharedDirector().convertToGL(touch.locationInView()));
		p.x -= anchorPoint_.x * contentSize_.width;
		p.y -= anchorPoint_.y * contentSize_.height;
		return p;
	}
}
