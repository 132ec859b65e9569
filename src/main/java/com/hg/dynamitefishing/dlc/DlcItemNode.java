/*
 * Renders one store item as a clickable button with a title label for the bank scene. It listens
 * for purchase callbacks while on screen. A click turns the item id into a numeric message code
 * for `Main`'s handler. For three one-time products that the SMS payment SDK already reports as
 * paid, it shows a notice box on the scene instead. `initWithDlcItem` resets `scene` to null, so
 * `setScene` must be called before those notices can appear.
 */
package com.hg.dynamitefishing.dlc;

import android.graphics.Paint;
import android.view.KeyEvent;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.platforms.android.CCKeyDelegate;
import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.Main;
import com.hg.dynamitefishing.MainGroup;
import com.hg.dynamitefishing.extra.CCLabel;
import com.hg.dynamitefishing.extra.CCMenuItemImage;
import com.hg.dynamitefishing.scenes.BankScene;
import com.drateno.sdk.game.Drateno4GameSmsPay;
import com.welrivel.ido155.dynamitefishing.R;

public class DlcItemNode extends CCMenuItemImage implements CCKeyDelegate, IapHelper.IapCallbackObserver {

	private DlcItem item_;
	public int productIndex;
	private BankScene scene;
	
	public void setScene(BankScene scene)
	{
		this.scene = scene;
	}
	
	public static DlcItemNode createWithDlcItem(DlcItem item) {

		DlcItemNode node = new DlcItemNode();
		node.initWithDlcItem(item);
		return node;
	}

	public void initWithDlcItem(DlcItem item) {

		CCSprite sprite = CCSprite.spriteWithSpriteFrameName(item.icon());
		// All three button states share one sprite. The click goes to the method named
		// "onBuyClicked", so renaming that method breaks the button.
		this.initFromNormalSprite(sprite, sprite, sprite, this, "onBuyClicked");
		item_ = item;
		scene = null;
		// The label is 65% of the sprite's width, left-anchored at 30% of it and centered
		// vertically. A 200×60 sprite gives a 130-wide label starting at x=60, y=30.
		CCLabel titleCl = CCLabel.labelWithString(item_.title(), sprite.contentSize().width*0.65f, Paint.Align.CENTER, Globals.fontTypeHeader, 14);
		titleCl.setAnchorPoint(0f, 0.5f);
		titleCl.setPosition(sprite.contentSize().width*(0.3f), sprite.contentSize().height/2);
		titleCl.setColor(0, 0, 0);
		addChild(titleCl,1);
	}

	/** While on screen, the node hears the store billing's answers. */
	@Override
	public void onEnter() {
		super.onEnter();
		Main.instance.iapHelper.registerObserver(this);
	}

	@Override
	public void onExit() {
		// Unregisters before `super.onExit`, balancing the registration in `onEnter` so a removed
		// node gets no callbacks.
		Main.instance.iapHelper.unregisterObserver(this);
		super.onExit();
	}

	// Dispatches the purchase to the main handler; one-time items already bought show a notice instead
	public void onBuyClicked(Object object) {
		item_.requestPayment(Main.getInstance());

		
		// Each id maps to one message code: 12, 13, 16, 14, 15, 11, 41, 42 and 43 in the order
		// checked here. `Main`'s handler decides what each code does.
		if(item_.itemId().equals(DlcItem.cash_money3000)){
			Main.instance.handler.sendEmptyMessage(12);
		}
		else if(item_.itemId().equals(DlcItem.cash_money1500_3)){
			Main.instance.handler.sendEmptyMessage(13);
		}
		else if(item_.itemId().equals(DlcItem.cash_double)){
			// When the product is already paid, `scene.showBox` is called without the null check
			// used further down, so `scene` must have been set.
			if(!Drateno4GameSmsPay.getInstance().isPaid(MainGroup.getInstance(), "product_double"))
				Main.instance.handler.sendEmptyMessage(16);
			else 
				scene.showBox(ResHandler.getString(R.string.T_RATING_HAS_BUYED),"",scene,"hideBox");
		}
		else if(item_.itemId().equals(DlcItem.cash_bomb_5)){
			Main.instance.handler.sendEmptyMessage(14);
		}
		else if(item_.itemId().equals(DlcItem.cash_boat)){
			if(!Drateno4GameSmsPay.getInstance().isPaid(MainGroup.getInstance(), "product_boat"))
				Main.instance.handler.sendEmptyMessage(15);
			else 
				scene.showBox(ResHandler.getString(R.string.T_RATING_HAS_BUYED),"",scene,"hideBox");
		}
		else if(item_.itemId().equals(DlcItem.cash_unlock)){
			Main.instance.handler.sendEmptyMessage(11);
		}
		else if(item_.itemId().equals(DlcItem.cash_money2000)){
			Main.instance.handler.sendEmptyMessage(41);
		}
		else if(item_.itemId().equals(DlcItem.cash_money5000)){
			Main.instance.handler.sendEmptyMessage(42);
		}
		else if(item_.itemId().equals(DlcItem.cash_unlock_map)){
			if(!Drateno4GameSmsPay.getInstance().isPaid(MainGroup.getInstance(), "product_unlock_map"))
				Main.instance.handler.sendEmptyMessage(43);
			else 
				scene.showBox(ResHandler.getString(R.string.T_RATING_HAS_BUYED),"",scene,"hideBox");
		}
		
		// The scene is told about the click after any message or box, and only when one is set.
		if(scene != null)
			scene.onBuyClicked();
	}

	
	@Override
	public boolean ccKeyDown(KeyEvent event, int keyCode) {

		// Reports only D-pad center as handled; other keys fall through to other delegates. No
		// click is triggered here.
		boolean bWasKeyHandled = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
			bWasKeyHandled = true;
			break;
		default:
			bWasKeyHandled = false;
		}

		return bWasKeyHandled;
	}

	@Override
	public void ccKeyUp(KeyEvent event, int keyCode) {}

	/**
	 * All observer callbacks are empty, so registering changes nothing about this node's state.
	 */
	@Override
	public void onBillingSupported() {
		
	}

	@Override
	public void onBuySuccess(String itemId, int quantity, String payload) {
		
	}

	@Override
	public void onBuyFail(String itemId, String payload) {
		
	}

	@Override
	public void onBuyPending(String productName, String payload) {
		
	}

	@Override
	public void onCurrencyChange(int currencyBalance) {
		
	}
	
	public void dialog(){
		
		// Posts codes 11 to 16 one after another, so the handler receives all six requests
		// together, in that order.
		Main.instance.handler.sendEmptyMessage(11);
		Main.instance.handler.sendEmptyMessage(12);
		Main.instance.handler.sendEmptyMessage(13);
		Main.instance.handler.sendEmptyMessage(14);
		Main.instance.handler.sendEmptyMessage(15);
		Main.instance.handler.sendEmptyMessage(16);
	}
}
