package com.hg.dynamitefishing.scenes;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCLabelAtlas;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTypes;
import com.hg.dynamitefishing.extra.CCLabel;
import com.hg.dynamitefishing.extra.CCMenu;
import com.hg.dynamitefishing.extra.CCMenuItemImage;
import com.hg.dynamitefishing.extra.Cursor;
import com.hg.dynamitefishing.ui.Popup;
import com.hg.dynamitefishing.ui.TextBox;
import com.drateno.localization.Yodo1MoneyManage;
import com.drateno.localization.Yodo1TextBox;
import com.drateno.localization.Yodo1UnlockMapManage;
import com.drateno.localization.Yodo1WindowFocusListener;

import java.util.ArrayList;

/**
 * Receives targeted touches as well as window-focus, money-change and map-unlock callbacks, so all
 * of these arrive on this one scene object.
 */
public class MapScene extends CCScene
	implements 	CCTouchDelegateProtocol.CCTargetedTouchDelegate,
				Yodo1WindowFocusListener,Yodo1MoneyManage.Yodo1MoneyChangeListener,Yodo1UnlockMapManage.Yodo1UnlockMapListener{
	
	static final float TUTORIAL_POPUP_TIME = 2.5f;
	
	public TextBox box;
	CCMenuItemImage locOcean,locHorror,locRiver,locCoast,locToxic,
					locBoats,locBank,locWeapons,locRestaurant, locHome, locRose, locMountainlake,
					iquickFishing;
	CCMenu newDayMenu,backMenu,pauseMenu,menu,boxMenu;
	CCSprite bg,map_ring,hud,hud_money,hud_lovometer,hud_lovometer_full, hud_time_n_load
		, infobox,weather,post,newspaper,quickPic,coupon, enddaybox, dailyHUDTop;
	CCMenu textboxMenu;
	CCSprite progressBar;
	CCLabel hudMoney,desc,newLoc,hudLove,hudTime,hudGoal, hudSlots;
	CCLabel  billResult;
	CCLabelAtlas moneyOld, t, money1; 
	CCLabelAtlas bill, expenses, moneyAtlas;
	CCLabelAtlas maxDynamite;
	CCLayer.CCLayerColor clPause, clBox,clEnd;
	Popup popupTutorial;
	
	CCAnimation animIdle, rainIdle, stormIdle, thunderStrike;
	CCAction actionIdle, rainAction, stormAction, thunderAction;
	
	CGGeometry.CGRect originalInnerRect;
	
	Cursor cursor;
	
	boolean goToTargetAutoScrollX, goToTargetAutoScrollY;
	
	public boolean isLoadingCoast = false, isLoadingHorror = false, isLoadingMountain = false,isLoadingOcean = false,isLoadingRiver = false,isLoadingToxic = false,
					isLoadingBank = false, isLoadingHarbor = false, isLoadingHome = false, isLoadingRose = false, isLoadingWeapon = false;
	
	boolean showMoneyCounter;
	boolean showInfo;
	
	float aspectScale;
	
	int billTarget, billCounter, moneyCounter;
	
	boolean canTouchKeys, isLoadingNext;
	
	boolean isLocOcean, isLocHorror, isLocToxic, isLocCoast;
	
	ArrayList<CCLabel> labelTable;
	ArrayList<CCLabel> hudLabelTable;
	ArrayList<CCSprite> eyecandyTable;
	
	Object nextKeyObject = null;
	String nextKeySelector = "";
	
	/**
	 * Builds the scene and runs init() before handing it out, so a MapScene made with only the
	 * constructor has not had init() run.
	 */
	public static CCScene scene() {
		CCScene pScene = new MapScene();
		((MapScene)pScene).init();
		return pScene;
	}

	
	boolean startNewDay;
	boolean startNewMorning;
	
	boolean canScrollMap;
	
	private boolean mapIsScrolling = true;
	
	/**
	 * ccc3 takes red, green and blue in that order, each from 0 to 255.
	 */
	CCTypes.ccColor3B newColor = CCTypes.ccc3(210, 121, 41);
	CCTypes.ccColor3B newColorOut = CCTypes.ccc3(254, 252, 133);
	
	/**
	 * Both arrays have a fixed length of 4, so valid indices are 0 to 3 only.
	 */
	private CCLabel[] locNames = new CCLabel[4];
	private CCSprite[] locSprites = new CCSprite[4];
	
	private float clickLocationX, clickLocationY;
	
	private boolean isNeedGoMainMenu = false;
	
	
	private int lastKeyBoardFlag = -1;
	private int lastNavigationFlag = -1;
	
	Yodo1TextBox yodo1ConfirmDialog;
	private boolean yodo1IsShowConfirmDialog;
	private boolean yodo1IsShowPauseMenu;
	private boolean isDealUnlockMap;
}
