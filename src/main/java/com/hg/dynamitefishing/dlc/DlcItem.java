/*
 * Defines the purchasable store items and the shared catalog lists. The static block runs when the
 * class is first used. It reads the publish channel and creates one channel's set of items; a
 * channel matching no branch gets no items from this block. Each created item is added to
 * `allItems_`, and also to `availableItems_` unless it is non-consumable and already bought.
 * `purchased()` later drops non-consumable items from the available list. The static block uses
 * `Main.instance` and `ResHandler`'s context, so both must be ready before this class is touched.
 */
package com.hg.dynamitefishing.dlc;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.dynamitefishing.Main;
import com.drateno.sdk.game.Drateno4GameBasic;
import com.welrivel.ido155.dynamitefishing.R;

import java.util.ArrayList;

public class DlcItem {

	/**
	 * Every id here begins with "cash", so `initializePackageName` gives these items a package
	 * name built from their count.
	 */
	public static final String cash_unlock = "cash_unlock";

	public static final String cash_double = "cash_double";
	public static final String cash_bomb_5 = "cash_bomb_5";
	public static final String cash_boat = "cash_boat";
	

	public static final String cash_money1500_3 = "cash_money1500_3";
	
	public static final String cash_money2000 = "cash_money2000";
	public static final String cash_money3000 = "cash_money3000";
	public static final String cash_money5000 = "cash_money5000";
	
	public static final String cash_unlock_map = "cash_unlock_map";
	
	/**
	 * Passed as the count of the sponsor wall entry, which `initializePackageName` names
	 * "sponsorpay" rather than from the count.
	 */
	static final int AMOUNT_FREE                           = -2;

	/**
	 * Stays null for an id that is not "cash…", "sponsorpay_wall" or "remove_ads".
	 */
	private String mPackageName;
	private String itemId_;
	private String title_;
	private String icon_;
	private String extraIcon_;
	private int count_;
	private boolean isConsumeable_;
	private boolean isOnSale_;


	/**
	 * Both lists are static and shared by every item. `availableItems_` holds what can still be
	 * offered; `allItems_` keeps every item created, bought or not.
	 */
	private static ArrayList<DlcItem> availableItems_ = new ArrayList<DlcItem>();
	private static ArrayList<DlcItem> allItems_ = new ArrayList<DlcItem>();

	/**
	 * Cleared by `purchased()`; otherwise changed only through `setHasPendingPurchase`.
	 */
	private boolean hasPendingPurchase_;

	// The offered items depend on the publish channel
	static {
		
		// A null channel name would throw at the first `equals`.
		String pChannel = Drateno4GameBasic.getInstance().getPublishChannelName(ResHandler.getContext());
		
		if(pChannel.equals("tencent")){

			createWithData(cash_money3000, " 达纳币 ", "gift_button.png", 0, null, true);
			createWithData(cash_money1500_3, " 大礼包 ", "gift_button.png", 0, null, true);
			
			// The sponsor wall entry is added only when `Main` reports sponsor support.
			if(Main.instance.hasSponsorPay())
				SponsorPayItem.createWithData("sponsorpay_wall", ResHandler.getString(R.string.T_BANK_FREECASH), "gift_button.png",
					AMOUNT_FREE, null, true);
			
			createWithData(cash_double, " 达纳币双倍 ", "gift_button.png", 0, null, true);
			createWithData(cash_bomb_5, " 氢弹 ", "gift_button.png", 0, null, true);
			// The only catalog entry given "$" as its extra icon.
			createWithData(cash_boat, " 潜艇 ", "gift_button.png", 0, "$", true);
			// `remove_ads` is the one non-consumable item, so it is left out of `availableItems_`
			// once `iapHelper` reports it bought.
			if(Main.instance.hasAd()){
				createWithData("remove_ads", ResHandler.getString(R.string.T_MARKET_NOADS), "noad_button.png", 0, null,
						false);}
		}else if(pChannel.equals("telecom")){
			createWithData(cash_money2000, " 2000达纳币 ", "gift_button.png", 0, null, true);
			createWithData(cash_money5000, " 5000达纳币 ", "gift_button.png", 0, null, true);
			createWithData(cash_money1500_3, " 大礼包 ", "gift_button.png", 0, null, true);
			createWithData(cash_bomb_5, " 氢弹 ", "gift_button.png", 0, null, true);
			
			if(Main.instance.hasSponsorPay())
				SponsorPayItem.createWithData("sponsorpay_wall", ResHandler.getString(R.string.T_BANK_FREECASH), "gift_button.png",
					AMOUNT_FREE, null, true);
			
			createWithData(cash_unlock_map, " 解锁地图 ", "gift_button.png", 0, null, true);
			createWithData(cash_boat, " 潜艇 ", "gift_button.png", 0, null, true);
			createWithData(cash_double, " 达纳币双倍 ", "gift_button.png", 0, null, true);
			if(Main.instance.hasAd())
				createWithData("remove_ads", ResHandler.getString(R.string.T_MARKET_NOADS), "noad_button.png", 0, null,
						false);
			
		}else if(Main.publishChannelIsCmccGroup()){

			createWithData(cash_money2000, " 达纳币 ", "gift_button.png", 0, null, true);
			createWithData(cash_money5000, " 超值达纳币 ", "gift_button.png", 0, null, true);
			
			if(Main.instance.hasSponsorPay())
				SponsorPayItem.createWithData("sponsorpay_wall", ResHandler.getString(R.string.T_BANK_FREECASH), "gift_button.png", 
						AMOUNT_FREE, null, true);
			
			createWithData(cash_unlock_map, " 解锁地图 ", "gift_button.png", 0, null, true);
			
			if(Main.instance.hasAd())
				createWithData("remove_ads", ResHandler.getString(R.string.T_MARKET_NOADS), "noad_button.png", 0, null,
						false);
		}
	
	}
	

	/**
	 * Returns the shared static list itself, so changes made by a caller are seen everywhere.
	 */
	public static ArrayList<DlcItem> availableItems() {
		return availableItems_;
	}

	public static ArrayList<DlcItem> allItems() {
		return allItems_;
	}
	
	public String itemId() {
		return itemId_;
	}
	
	public String title() {
		return title_;
	}
	public String icon() {
		return icon_;
	}
	
	public String extraIcon() {
		return extraIcon_;
	}
	public int count() {
		return count_;
	}

	public boolean isOnSale() {
		return isOnSale_;
	}

	public void setHasPendingPurchase(boolean hasPendingPurchase) {
		hasPendingPurchase_ = hasPendingPurchase;
	}
	
	public boolean hasPendingPurchase() {
		return hasPendingPurchase_;
	}
	
	/**
	 * Creating an item registers it in the static lists as a side effect.
	 */
	public static DlcItem createWithData(String itemId, String title,
			String icon, int count, String extraIcon, boolean isConsumeable) {
		DlcItem newItem = new DlcItem();
		newItem.initWithData(itemId, title, icon, count, extraIcon, isConsumeable);
		return newItem;
	}
	
	/**
	 * Each call adds this object to `allItems_` again, so calling it twice on one item lists it
	 * twice.
	 */
	public void initWithData(String itemId, String title, String icon,
			int count, String extraIcon, boolean isConsumeable) {
		itemId_ = itemId;
		title_ = title;
		icon_ = icon;
		extraIcon_ = extraIcon;
		isConsumeable_ = isConsumeable;
		count_ = count;
		isOnSale_ = false;
		// Must run after `itemId_` and `count_` are set, because it reads both.
		initializePackageName();
		if (!isConsumeable_) {
			// Non-consumables are checked against `Main`'s purchase records, so an item already
			// bought is kept out of the offer list.
			if (!Main.getInstance().iapHelper.isItemPurchased(itemId_))
				availableItems_.add(this);
		} else {
			availableItems_.add(this);
		}
		allItems_.add(this);
	}
	
	private void initializePackageName() {
		if (itemId_ != null) {
			if (itemId_.startsWith("cash")) {
				// The count comes first; every "cash" item in the catalog has count 0, so each
				// gets "0cash_pack".
				mPackageName = count_ + "cash_pack";
			} else if (itemId_.equals("sponsorpay_wall")) {
				mPackageName = "sponsorpay";
			} else if (itemId_.equals("remove_ads")) {
				mPackageName = "remove_ads";
			}
		}
	}
	
	public void requestPayment(Main main) {
	}
	
	/**
	 * Consumables stay in `availableItems_` and can be bought again; non-consumables are removed.
	 */
	public void purchased() {
		hasPendingPurchase_ = false;
		if (!isConsumeable_) {
			availableItems_.remove(this);
		}
	}
	
	
}
