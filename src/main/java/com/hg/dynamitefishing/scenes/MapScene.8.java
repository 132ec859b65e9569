package com.hg.dynamitefishing.scenes;

import android.graphics.Paint;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLabelAtlas;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCMenuItem;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTexture2D;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.dynamitefishing.Config;
import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.ImagesLoader;
import com.hg.dynamitefishing.Main;
import com.hg.dynamitefishing.extra.CCLabel;
import com.hg.dynamitefishing.extra.CCMenu;
import com.hg.dynamitefishing.extra.CCMenuItemImage;
import com.hg.dynamitefishing.ui.TextBox;
import com.drateno.localization.Yodo1MoneyManage;
import com.drateno.localization.Yodo1TextBox;
import com.drateno.localization.Yodo1UnlockMapManage;
import com.drateno.localization.Yodo1WindowFocusListener;
import com.drateno.sdk.game.Drateno4GameBasic;
import com.drateno.sdk.game.Drateno4GameSmsPayListener;
import com.welrivel.ido155.dynamitefishing.R;

import java.util.ArrayList;

public class MapScene extends CCScene implements CCTouchDelegateProtocol.CCTargetedTouchDelegate, Yodo1WindowFocusListener, Yodo1MoneyManage.Yodo1MoneyChangeListener, Yodo1UnlockMapManage.Yodo1UnlockMapListener{

	CCSprite bg, hud, newspaper, map_ring;

	float aspectScale;

	CCMenu menu, backMenu;
	
	//pause
	public TextBox box;
	CCMenu boxMenu;
	CCMenu textboxMenu;
	CCLayer.CCLayerColor clBox;
	CCLayer.CCLayerColor clPause;
	
	CCMenuItemImage locToxic;
	CCMenuItemImage locCoast;
	CCMenuItemImage locOcean;
	CCMenuItemImage locHorror;
	private float clickLocationX;
	private float clickLocationY;
	ArrayList<CCLabel> labelTable;
	
	boolean isLocToxic;
	boolean isLocCoast;
	boolean isLocOcean;
	boolean isLocHorror;
	
	Yodo1TextBox yodo1ConfirmDialog;
	
	private boolean isDealUnlockMap;
	private CCLabel[] locNames = new CCLabel[4];
	private CCSprite[] locSprites = new CCSprite[4];
	
	public void showBox(String header, String body, Object xtarget, String key){
		showBox(header, body);
		// A screen-sized sprite at zero opacity makes the whole screen one invisible button, so a
		// tap anywhere calls the key selector on xtarget.
		CCSprite ok = CCSprite.node(CCSprite.class);
		ok.setTextureRect(CGGeometry.CGRectMake(0.0f, 0.0f, Globals.getScreenW(), Globals.getScreenH()));
		ok.setOpacity(0);
		CCMenuItemImage iOk = CCMenuItemImage.itemFromNormalSprite(ok, ok, xtarget, key);
		iOk.setAnchorPoint(1.0f, 0.0f);
		iOk.setPosition(Globals.getScreenW(), 0.0f);
		
		// The same target and selector are kept so the back key can dismiss the box exactly as a
		// tap would.
		nextKeyObject = xtarget;
		nextKeySelector = key;
		
		canScrollMap = false;
		
		// The arrays handed to menuWithItems end with null.
		boxMenu = CCMenu.menuWithItems(new CCMenuItem[]{iOk, null});
		boxMenu.setVisible(true);
		boxMenu.setAnchorPoint(0.0f, 0.0f);
		boxMenu.setPosition(0.0f, 0.0f);
		addChild(boxMenu, 51);
	}
	
	public void hideBox() {

		CCActionInstant.CCCallFunc fadeOutFinished = CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "hideBoxFinished");
		CCActionInterval.CCFadeTo fadeOut = CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, 0.5f, 0);
		box.runAction(CCActionInterval.CCSequence.actions(fadeOut, fadeOutFinished, null));
		// The sequence already owns fadeOut, so clBox gets a copy to fade in parallel over the
		// same 0.5 s.
		clBox.runAction((CCAction) fadeOut.copy());
		
		if(!Globals.tutorialMap){
			canScrollMap = true;
		}
		
		boxMenu.setVisible(false);
		
		if(!Globals.tutorialMap){
			backMenu.setVisible(true);
		}
		if(textboxMenu != null) {
			textboxMenu.removeFromParentAndCleanup(false);
		}
		if(newspaper != null) {
			newspaper.removeAllChildrenWithCleanup(false);
			newspaper.setOpacity(0);
		}
	}
	
	public void showBoxFinished()
	{
	}
	
	/**
	 * Runs when the box fade ends. Menu touches come back only then, and not while the map
	 * tutorial is active.
	 */
	public void hideBoxFinished()
	{
		box.setVisible(false);
		boxMenu.setVisible(false);

		clBox.removeAllChildrenWithCleanup(true);
		clBox.setOpacity(0);
		if(!Globals.tutorialMap) {
			menu.setIsTouchEnabled(true);
		}
	}
	
	public void quickFishing() {
		Globals.startLevelAtomatic(this);
	}
	
	public void yodo1StartMainMenu(){
		yodo1ShowConfirmDialog();
		
	}
	
	public void startMainMenu() {
		// Clearing the pending selector stops a back press during the scene switch from firing a
		// stale box action.
		nextKeySelector = "";
		CCSpriteFrameCache.sharedSpriteFrameCache().removeSpriteFrameByName("map.png");
		Globals.saveGameDay();

		// Touch delegates are dropped before the scene is replaced, so this scene no longer
		// receives touches.
		CCTouchDispatcher.sharedDispatcher().removeAllDelegates();
		ImagesLoader.loadMenuImages();
		
		CCDirector.sharedDirector().replaceScene(MenuScene.scene());
	}

    @Override
    public void dealloc() {
        super.dealloc();
    }

    boolean startNewDay = false;
    boolean startNewMorning = false;
    
    Object nextKeyObject = null;
    String nextKeySelector = "";
    
    /**
     * Back is ignored during a new day or new morning. Otherwise the order is: pending box action,
     * then the tutorial block, then pause, or else resume or the confirm dialog.
     */
    public void onBackKey()
    {
    	if (startNewDay || startNewMorning) return;
    	// A pending tap-to-dismiss action takes priority over pause handling. An empty selector
    	// means nothing is pending.
    	if (!nextKeySelector.equals("")) {
    		String selector = nextKeySelector;
        	nextKeySelector = "";
    		runAction(CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, nextKeyObject, selector));
    		// The pending action is cleared before it runs, so a second back press cannot fire the
    		// same action again.
    		return;
    	}
    
    	if (startNewDay || Globals.tutorialMap) {
    		return;
    	}
    	
    	if(!Globals.isIngamePause)
    	{
    		if(yodo1IsShowConfirmDialog){
    			yodo1OnConfirmDilalogCancel();
    		}
    		pause();
    		Globals.audiobundle.pause();
    	}else
    	{
    		if(yodo1IsShowPauseMenu){
    			resume();
    		}else if(!yodo1IsShowConfirmDialog){
    			yodo1ShowConfirmDialog();
    		}else{
    			yodo1OnConfirmDilalogCancel();
    		}
    	}
    }
    
    public void yodo1ShowConfirmDialog(){
    	yodo1IsShowConfirmDialog = true;
    	yodo1ResumeRemoveMenu();
    	
    	clPause = CCLayer.CCLayerColor.layerWithColor(CCLayer.CCLayerColor.class, CCTypes.ccc4(90, 90, 90, 0));
    	
    	clPause.runAction(CCActionInterval.CCSequence.actions(
    			CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, 1.00f, 200), 
    			null));
    	
    	// Tag 555 identifies the dimming layer. At z 99 it sits just under the dialog at 100.
    	addChild(clPause,99,555);
    	
		// The dialog textures created below use 32-bit RGBA.
		CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888);
		
		yodo1ConfirmDialog = new Yodo1TextBox();
		yodo1ConfirmDialog.init();
		yodo1ConfirmDialog.setPanel("images/ui/textbox.png");
		yodo1ConfirmDialog.setPosition(CGPointExtension.ccp(Globals.getScreenW2(), Globals.getScreenH2()));
		yodo1ConfirmDialog.setBodyPosition(0, -30);
		yodo1ConfirmDialog.setBorderMargin(55);
		yodo1ConfirmDialog.setFontSizeHeader(30);
		yodo1ConfirmDialog.setFontSizeBody(18);
		addChild(yodo1ConfirmDialog, 100);
		yodo1ConfirmDialog.setHeader(0, 0, ResHandler.getString(R.string.yoodoone_backmainmenu), Paint.Align.CENTER);
		yodo1ConfirmDialog.setBody("", Paint.Align.CENTER);
		yodo1ConfirmDialog.yodo1SetBtns(this, "yodo1OnConfirmDilalogOK", "yodo1OnConfirmDilalogCancel");
		
		yodo1ConfirmDialog.setVisible(true);
		yodo1ConfirmDialog.setOpacity(0);
		yodo1ConfirmDialog.setScale(0.6f);
		
		yodo1ConfirmDialog.runAction(CCActionInterval.CCSequence.actions(
				CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.5f),
				null));
    }
    
    public void yodo1RemoveConfirmDialog(){
    	removeChild(clPause, true);
		removeChild(yodo1ConfirmDialog, true);
    }
    
    public void yodo1OnConfirmDilalogOK(){
    	yodo1IsShowConfirmDialog = false;
    	yodo1RemoveConfirmDialog();
    	startMainMenu();
    }
    
    public void yodo1OnConfirmDilalogCancel(){
    	yodo1IsShowConfirmDialog = false;
    	yodo1RemoveConfirmDialog();
    	yodo1ResumeResumeGame();
    	Globals.audiobundle.resume();
    }
    
    private boolean yodo1IsShowConfirmDialog;
    private boolean yodo1IsShowPauseMenu;
    
    private void yodo1Init(){
    	yodo1IsShowConfirmDialog = false;
    	yodo1IsShowPauseMenu = false;
    }

	public void onYodo1Shop(){
	}
	
	@Override
	public void ccTouchEnded(UITouch e) {
	}

	@Override
	public void ccTouchCancelled(UITouch e) {
	}

	@Override
	public boolean ccTouchBegan(UITouch e) {
		clickLocationX = e.locationInView().x;
		clickLocationY = e.locationInView().y;
		// Each new touch resets the flag, so a tap is handled unless the finger later moves too
		// far.
		if( menu != null)//当其值为true时,menu不会处理ccTouchEnded,从而可以将这一事件分配给其他View
		menu.ignoreUpEvent = false;
		// Claiming every touch is what makes ccTouchMoved arrive for scrolling.
		return true;
	}

	@Override
	public void ccTouchMoved(UITouch e) {
		if (!Globals.isIngamePause && canScrollMap && !Globals.tutorialMap) {
			// Moving past POINTER_MOVE_DISTANCE on either axis turns the gesture into a drag, so
			// the menu drops the release.
			if(Math.abs(e.locationInView().x-clickLocationX)>Config.POINTER_MOVE_DISTANCE 
					||Math.abs(e.locationInView().y-clickLocationY)>Config.POINTER_MOVE_DISTANCE){
				if( menu != null)
					menu.ignoreUpEvent = true;
			}
			// handle move of background
			CGGeometry.CGPoint location = e.locationInView();
			location = CCDirector.sharedDirector().convertToGL(location);
			CGGeometry.CGPoint previousTouchPosition = e.previousLocationInView();
			previousTouchPosition = CCDirector.sharedDirector().convertToGL(
					previousTouchPosition);

			CGGeometry.CGPoint diff = CGPointExtension.ccpSub(location,
					previousTouchPosition);

			CGGeometry.CGPoint currentPos = CGPointExtension.ccp(bg.position.x,
					bg.position.y);
			bg.setPosition(CGPointExtension.ccpAdd(currentPos, diff));

			// The bounds use the scaled size with the centre as reference. For example, with
			// screen width 800 and map width 1200, bg.x is kept between 200 and 600.
			final float width = bg.contentSize().width * this.aspectScale;
			final float height = bg.contentSize().height * this.aspectScale;
			// The top limit stops 3/4 of the HUD height below the screen top, so the map never
			// scrolls fully under the HUD.
			final float hud_height = hud.contentSize().height * 3 / 4;

			if (bg.position.x + width / 2 < Globals.getScreenW()) {
				// right boarder reached, stop move
				bg.setPosition(Globals.getScreenW() - width / 2, bg.position.y);
				// Reaching an edge also ends any automatic scroll on that axis.
				goToTargetAutoScrollX = false;
			} else if (bg.position.x - width / 2 > 0) {
				// left boarder reached, stop move
				bg.setPosition(width / 2, bg.position.y);
				goToTargetAutoScrollX = false;
			}
			if (bg.position.y + height / 2 < Globals.getScreenH() - hud_height) {
				// top boarder reached, stop move
				bg.setPosition(bg.position.x, Globals.getScreenH()
						- hud_height - height / 2);
				goToTargetAutoScrollY = false;
			} else if (bg.position.y - height / 2 > 0) {
				// bottom boarder reached, stop move
				bg.setPosition(bg.position.x, height / 2);
				goToTargetAutoScrollY = false;
			}
		}
	}

	boolean goToTargetAutoScrollX;
	boolean goToTargetAutoScrollY;

	boolean canScrollMap;

	public void IsOpenGame()
	{			
		Main.instance.handler.sendEmptyMessage(11);
	}
	
	CCLabelAtlas money1;
	public void createCurMoney(int money, boolean blink) {
		// The old label is removed first, so repeated calls do not stack counters.
		if(money1 != null) {
			money1.removeFromParentAndCleanup(true);
		}
		String source = "images/ui/font_white.png";
		// Below 300 the counter uses the red font. The same threshold turns on blinking in
		// onMoneyChanged.
		if(money < 300) {
			source = "images/ui/font_red.png";
		}
		
		money1 = CCLabelAtlas.labelAtlasWithString(money + ";", source, 16, 21, '0');
		money1.setAnchorPoint(0.0f, 0.5f);
		money1.setPosition(47, 272);
		// Shrinking depends on Globals.curMoney, not on the money argument.
		if(Globals.curMoney >= 10000) {
			if(ResHandler.aspectScaleX < 0.9) {
				money1.setScale(0.7f);
			} else {
				money1.setScale(0.8f);
			}
		}
		addChild(money1, 100);
		if(blink) {
			// Blink repeats forever until the label is removed by the next createCurMoney call.
			money1.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, CCActionInterval.CCBlink.actionWithDuration(CCActionInterval.CCBlink.class, 0.6f, 1)));
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// When focus comes back without the pause menu, the game is resumed and a back press is
		// simulated. With the pause menu showing, only the audio stays paused.
		if(hasFocus&&!yodo1IsShowPauseMenu){
			resume(false);
			onBackKey();
		}else if(hasFocus&&yodo1IsShowPauseMenu){
			Globals.audiobundle.pause();
		}
	}
	
	public void product_unlock(){
		isNeedGoMainMenu = false;
		Main.getInstance().startPay(Main.getInstance(), "product_unlock", new Drateno4GameSmsPayListener(){

			@Override
			public void onSuccess() {
				isNeedGoMainMenu = false;
				Main.getInstance().unLockSuccess();
				onWindowFocusChanged(true);
			}

			@Override
			public void onFailed() {
				// Failure and cancel both set isNeedGoMainMenu. Success clears it and refreshes
				// through the focus handler.
				isNeedGoMainMenu = true;
			}

			@Override
			public void onCanceled() {
				isNeedGoMainMenu = true;
			}
			
		});
	}
	
	private boolean isNeedGoMainMenu = false;

	@Override
	public void onMoneyChanged() {
		// The two branches cover every value, so exactly one label is rebuilt per change.
		if (Globals.curMoney >= 300) {
			createCurMoney(Globals.curMoney, false);
		}
		if (Globals.curMoney < 300) {
			createCurMoney(Globals.curMoney, true);
		}
	}

	@Override
	public void onMapUnlockChanged() {
		int len=locNames.length;
		for(int i=0;i<len;i++)
		{
			// Every slot of both arrays must already be filled, or this throws a
			// NullPointerException.
			locNames[i].setVisible(false);
			locSprites[i].setVisible(false);
		}
		// This only hides the labels and sprites and raises the flag. The redraw happens
		// elsewhere.
		isDealUnlockMap=true;
	}
	
	private void updateMapUnlockInfo()
	{
		locMapName1();
		locMapName2();
		locMapName3();
		locMapName4();
	}
	
	private void locMapName1() {
		map_ring = makeRing();
		map_ring.setPosition(0, 0);
		map_ring.setAnchorPoint(0, 0);
		
		// The ring sits at z -1, behind the location button, so it moves with it.
		locToxic.addChild(map_ring, -1);
		
		final CCLabel locName = CCLabel.labelWithString(ResHandler.getString(R.string.T_MAP_RIVER_02), Globals.fontTypeHeader, Globals.fontsizeInfo, true, CCTypes.ccc3(56, 46, 54));
		locName.setAnchorPoint(0.5f, 0);
		locName.setColor(CCTypes.ccc3(241, 236, 222));
		locName.setPosition(locToxic.position.x, locToxic.position.y);
		// Labels are added to bg so they scroll with the map. labelTable keeps them for later
		// access.
		bg.addChild(locName, 30);
		labelTable.add(locName);
		
		isLocToxic = false;
	}

	private void locMapName2() {
		map_ring = makeRing();
		map_ring.setPosition(-this.locOcean.contentSize().width * 0.1f
				, -this.locOcean.contentSize().height * 0.2f);
		map_ring.setAnchorPoint(0, 0);
		
		locOcean.addChild(map_ring, -1);
		
		final CCLabel locName = CCLabel.labelWithString(ResHandler.getString(R.string.T_MAP_SEA_02), Globals.fontTypeHeader, Globals.fontsizeInfo, true, CCTypes.ccc3(56, 46, 54));
		locName.setAnchorPoint(0.5f, 0);
		locName.setColor(CCTypes.ccc3(241, 236, 222));
		locName.setPosition(locOcean.position.x, locOcean.position.y);
		bg.addChild(locName, 30);
		labelTable.add(locName);

		isLocOcean = false;
	}

	private void locMapName3() {
		map_ring = makeRing();
		map_ring.setPosition(this.locCoast.contentSize().width * 0.5f,
				this.locCoast.contentSize().width * 0.2f);
		map_ring.setAnchorPoint(0.5f, 0.5f);
		
		locCoast.addChild(map_ring, -1);
		
		final CCLabel locName = CCLabel.labelWithString(ResHandler.getString(R.string.T_MAP_SEA_01), Globals.fontTypeHeader, Globals.fontsizeInfo, true, CCTypes.ccc3(56, 46, 54));
		locName.setAnchorPoint(0.5f, 0);
		locName.setColor(CCTypes.ccc3(241, 236, 222));
		locName.setPosition(locCoast.position.x, locCoast.position.y);
		bg.addChild(locName, 30);
		labelTable.add(locName);
		
		isLocCoast = false;
	}

	private void locMapName4() {
		map_ring = makeRing();
		map_ring.setPosition(this.locHorror.contentSize().width * 0.1f, 0);
		map_ring.setAnchorPoint(0, 0);
		
		locHorror.addChild(map_ring, -1);
		
		final CCLabel locName = CCLabel.labelWithString(ResHandler.getString(R.string.T_MAP_LAKE_02), Globals.fontTypeHeader, Globals.fontsizeInfo, true, CCTypes.ccc3(56, 46, 54));
		locName.setAnchorPoint(0.5f, 0);
		locName.setColor(CCTypes.ccc3(241, 236, 222));
		locName.setPosition(locHorror.position.x, locHorror.position.y);
		bg.addChild(locName, 30);
		labelTable.add(locName);
		
		isLocHorror = false;
	}

	// all maps may be unlocked except on the "tencent" publish channel
	private static boolean canUnlockAllMap() {
		return !Drateno4GameBasic.getInstance().getPublishChannelName(ResHandler.getContext()).equals("tencent");
	}
}
