package com.hg.dynamitefishing.dlc;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.hg.android.Configuration;
import com.hg.android.dlc.BillingService;
import com.hg.android.dlc.Consts;
import com.hg.android.dlc.PurchaseDatabase;
import com.hg.android.dlc.PurchaseObserver;
import com.hg.android.dlc.ResponseHandler;
import com.hg.dynamitefishing.Main;
import com.welrivel.ido155.dynamitefishing.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

public class IapHelper
{
	public interface IapCallbackObserver
	{
		public void onBillingSupported();
		
		public void onCurrencyChange(int currencyType);
		
		public void onBuySuccess(String itemId, int quantity, String developerPayload);
		
		public void onBuyPending(String itemId, String developerPayload);
		
		public void onBuyFail(String itemId, String developerPayload);
	}
	
	/*
	 * debug settings 
	 */
	private static final boolean DEBUG = false;
	private static final String DEBUG_TAG = "iap";
	
	
	/*
	 * BILLING
	 */
	
	public static final String FEATURE_INAPP_PURCHASE = "inapp.purchase";
	
	private static final int BILLING_UNDEFINED = -1; 
	private static final int BILLING_ALLOWED = 0; 
	private static final int BILLING_DISABLED = 1; 
    
	
	private Activity mActivity;
	private IapObserver mObserver;
	
	private boolean mIapAllowed = true;
	public boolean mBillingSupported = false;
	
	
	/*
	 * service
	 */
	BillingService mBillingService;
	Handler mHandler;
	PurchaseDatabase mDatabase; // is the local DB
	HashSet<String> mSuccessQueue = new HashSet<String>(); // success of a purchase is queued
	HashSet<String> mOwnedItems = new HashSet<String>(); // items that are owned
	
	
	
	
	
	private int mNoBillingVersion = BILLING_UNDEFINED ;
	
	private ArrayList<IapCallbackObserver> mCallbackObserver = new ArrayList<IapCallbackObserver>();
	
	/**
	 * Computed once and cached in mNoBillingVersion. Billing is disabled when the last package
	 * segment contains "nobilling" or the in-app feature is not configured. The substring keeps
	 * the dot, so "a.b.fishnobilling" gives ".fishnobilling" and billing is disabled.
	 */
	public boolean isNobillingVersion()
    {
    	if (mNoBillingVersion == BILLING_UNDEFINED)
    	{
    		String thePackage = mActivity.getPackageName();
    		int index = thePackage.lastIndexOf('.');
    		int billingType;
    		
    		if (index >= 0)
    		{
    			String packageName = thePackage.substring(index);
    			if (packageName.contains("nobilling"))
    				billingType = BILLING_DISABLED; //signal: do not use billing
    			else
    			{
    				if (Configuration.getFeature(FEATURE_INAPP_PURCHASE) == null)
    					billingType = BILLING_DISABLED;//signal: do not use billing
    				else
    					billingType = BILLING_ALLOWED;//signal: use billing
    			}
    		}
    		else
    		{
    			if (Configuration.getFeature(FEATURE_INAPP_PURCHASE) == null)
    				billingType = BILLING_DISABLED; // signal: do not use billing
    			else
    				billingType = BILLING_ALLOWED;//signal: use billing
    		}
    		
    		
    		mNoBillingVersion = billingType;
    	}
		
    	boolean noBilling;
    	
    	if (mNoBillingVersion == BILLING_DISABLED)
    		noBilling = true;
    	else
    		noBilling = false;
    	
    	return noBilling;
    }

	
	
	
	
	
	public IapHelper(Activity activity)
	{		
		mActivity = activity;
		
		
		// Fixed at construction. When false, onConnect, onDisconnect and purge do nothing.
		mIapAllowed = Configuration.getFeature(FEATURE_INAPP_PURCHASE) != null;
		
		Log.i("billing","Billing mIapAllowed: " + mIapAllowed);
	}
	
	
	/**
	 * Opens the purchase database on a timer thread 50 ms later. Billing setup then runs on the UI
	 * thread. If the database constructor throws, setup never runs and the billing service,
	 * handler and observer stay null.
	 */
	public void onCreate()
	{
		TimerTask time = new TimerTask()
		{
			@Override
			public void run()
			{
				try
				{
					 // initialize local DB if possible
					mDatabase = new PurchaseDatabase(mActivity.getApplicationContext());

					mActivity.runOnUiThread(new Runnable()
					{
						public void run()
						{
							createPastDatabase();
						}
					});
				}
				catch (Exception e)
				{
				} //silently catch errors if db is not initialized
			}
		};
		Timer t = new Timer();
		t.schedule(time, 50);
	}
	
	
	
	void createPastDatabase()
	{
		
		 // standard observer
		mBillingService = new BillingService();
		
		mBillingService.setContext(mActivity.getApplicationContext());

		// Created on the UI thread, so posts from initializeOwnedItems run there.
		mHandler = new Handler();
		mObserver = new IapObserver(mActivity, mHandler);
		
		{
			ResponseHandler.register(mObserver);

			// Only the unsupported case is reported here. mBillingSupported stays false until
			// onBillingSupported(true) arrives.
			if (!mBillingService.checkBillingSupported())
			{
				mObserver.onBillingSupported(false);
			}

		
			Log.i("billing","Billing started!");
			
			initializeOwnedItems();
		}
		
	}

	
	public void onStart()
	{
	}
	
	public void onStop()
	{
	}

	
	
	
	/**
	 * The size is read once before the loop, so observers must not register or unregister from
	 * inside a callback.
	 */
	public void triggerBuySuccess(String item, int quantity, String payload)
	{
		int n = mCallbackObserver.size();
		for (int i = 0; i < n; i++)
			mCallbackObserver.get(i).onBuySuccess(item, quantity, payload);
	}
	
	public void triggerBuyFail(String item, String payload)
	{
		int n = mCallbackObserver.size();
		for (int i = 0; i < n; i++)
			mCallbackObserver.get(i).onBuyFail(item, payload);
	}
	
	public void triggerBuyUpdate(String item, String payload)
	{
		int n = mCallbackObserver.size();
		for (int i = 0; i < n; i++)
			mCallbackObserver.get(i).onBuyPending(item, payload);
	}
	
	
	public void onConnect()
	{
		if (mIapAllowed)
		{
			ResponseHandler.register(mObserver);
			initializeOwnedItems();
		}
	}
	
	public void onDisconnect()
	{
		if (mIapAllowed)
			ResponseHandler.unregister(mObserver);
	}
	
	
	/**
	 * Must be called in an iap helper needer.
	 */
	public void purge()
	{
		if (mIapAllowed)
		{
			mDatabase.close();
			mBillingService.unbind();
			
			ResponseHandler.unregister(mObserver);
		}
	}
	
	
	
	
	/**
	 * Filled asynchronously from the database and on PURCHASED, so this is false until loading
	 * finishes. Entries are only ever added in this class.
	 */
	public boolean isItemPurchased(String item)
	{
		return mOwnedItems.contains(item);
	}
	
	/**
	 * Reports false while billing is unsupported, even when the id is queued.
	 */
	public boolean isItemQueued(String item)
	{
		if (mBillingSupported == false)
			return false;
		return mSuccessQueue.contains(item);
	}

	/**
	 * Starts the purchase request.
	 * 
	 * @param itemId
	 *            The ID as configured in the Android Market
	 * @param payload
	 *            The developer payload sent with the request
	 * @return true on success, false if the item is already queued
	 */
	public boolean requestPurchase(String itemId, String payload)
	{
		//already queued
		if (mSuccessQueue.contains(itemId))
			return false;
		else 
			mSuccessQueue.add(itemId);
		// The id stays queued until a purchase state change or a failure response removes it. A
		// repeat request in that window returns false without contacting the service.
		return mBillingService.requestPurchase(itemId, payload);
	}

	/**
	 * Restore database if not done yet.
	 */
	void restoreDatabase()
	{
		// The flag is set only by a successful restore response, so the restore is retried on
		// every billing-supported notification until one succeeds.
		SharedPreferences prefs = mActivity.getPreferences(Context.MODE_PRIVATE);
		boolean initialized = prefs.getBoolean("db_initialized", false);
		
		//only load if not done before
		if (!initialized)
			mBillingService.restoreTransactions();
	}
	
	
	
	
	/**
	 * Queries on a worker thread and merges on mHandler's thread, so mOwnedItems is only changed
	 * there. A null cursor changes nothing. Repeated calls are harmless because the merge goes
	 * into a set.
	 */
	void initializeOwnedItems()
	{
		Thread initthread = new Thread()
		{
			public void run()
			{
				Cursor cursor = mDatabase.queryAllPurchasedItems();
				
				if (cursor != null)
				{
					final HashSet<String> ownedItems = new HashSet<String>();
					
					try
					{
						int productIdCol = cursor.getColumnIndexOrThrow("_id");
						
						while (cursor.moveToNext())
						{
							String productId = cursor.getString(productIdCol);
							ownedItems.add(productId);
						}
					}
					finally
					{
						// Closed even if the column lookup throws.
						cursor.close();
					}
					
					mHandler.post(new Runnable()
					{
						public void run()
						{
							mOwnedItems.addAll(ownedItems);
						}
					});
				}
			}
		};
		
		initthread.start();
	}

	
	
	
	
	
	
	public boolean isIapAllowed()
	{
		// Both the configured feature and the reported service support are required.
		return mIapAllowed && mBillingSupported;
	}
	
	
	public void registerObserver(IapCallbackObserver marketObserver) 
	{
		// Duplicate registrations are ignored.
		if (!mCallbackObserver.contains(marketObserver))
			mCallbackObserver.add(marketObserver);
	}

	public void unregisterObserver(IapCallbackObserver marketObserver) 
	{
		mCallbackObserver.remove(marketObserver);
	}
	
	
    private class IapObserver extends PurchaseObserver
    {
		public IapObserver(Activity activity, Handler handler)
		{
			super(activity, handler);		
		}

		@Override
		public void onBillingSupported(boolean supported)
		{			
			// Set before notifying, so observers calling isIapAllowed see the new value.
			mBillingSupported = supported;
			if (supported)
			{
				int n = mCallbackObserver.size();
				for (int i = 0; i < n; i++)
					mCallbackObserver.get(i).onBillingSupported();
				
				restoreDatabase();
				
			}
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload)
		{
			// Cleared for every state, so the item can be requested again.
			mSuccessQueue.remove(itemId);
			
			switch (purchaseState)
			{
				case CANCELED:
				{
					
					Main.getInstance().trackPageView("iap/statechanged/canceled" ,false);

					Main.getInstance().trackEvent("CAT_IAP", "ACTION_BUY_FAIL", "PurchaseState Cancel", 1);
					
					break;
				}
				case PURCHASED:
				{
					
					// Added before triggerBuySuccess so observers already see isItemPurchased as
					// true.
					mOwnedItems.add(itemId);
					
					// inform user
					Toast msg = Toast.makeText(mActivity, mActivity.getResources().getString(R.string.T_INAPP_THANKS), Toast.LENGTH_LONG);
					msg.show();
					
					triggerBuySuccess(itemId, quantity, developerPayload);
					
					Main.getInstance().trackPageView("iap/statechanged/purchased" ,false);
					
					break;
				}
				case REFUNDED:
				{

					Main.getInstance().trackPageView("iap/statechanged/refunded" ,false);
					
					Main.getInstance().trackEvent("CAT_IAP", "ACTION_BUY_REFUNDED", itemId, 1);

					break;
				}
			}
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode)
		{
			// every failure case falls through to the queue cleanup and fail callback below
			switch (responseCode)
			{
				// Each failure logs every page view from its case down to user-canceled.
				// RESULT_ERROR, for example, logs five page views. Codes not listed here do
				// nothing.
				case RESULT_DEVELOPER_ERROR:
				{
					Main.getInstance().trackPageView("iap/response_fail_developer_error" ,false);
					
					// invalid arguments provided to the API. This error can also
					// indicate that the application was not correctly signed or
					// properly set up for billing in Google Play, or does not
					// have the necessary permissions in its manifest
				}
				case RESULT_ERROR:
				{
					
					Main.getInstance().trackPageView("iap/response_fail_error" ,false);
					// Fatal error during the API action
				}
				case RESULT_ITEM_UNAVAILABLE:
				{
					Main.getInstance().trackPageView("iap/response_fail_item_unavailable" ,false);
					// requested product is not available for purchase
				}
				case RESULT_BILLING_UNAVAILABLE:
				{
					Main.getInstance().trackPageView("iap/response_fail_billing_unavailable" ,false);
					// billing API version is not supported for the type
					// requested
				}
				case RESULT_SERVICE_UNAVAILABLE:
				{
					
					Main.getInstance().trackPageView("iap/response_fail_service_unavailable" ,false);
					// "Network connection is down"
				}
				case RESULT_USER_CANCELED:
				{
					
					mSuccessQueue.remove(request.mProductId);
					
					triggerBuyFail(request.mProductId, request.mDeveloperPayload);
					
					Main.getInstance().trackPageView("iap/response_fail_user_canceled" ,false);
					break;
				}
				case RESULT_OK:
				{
					// purchase was successfully sent to server
					
					triggerBuyUpdate(request.mProductId, request.mDeveloperPayload);
					
					Main.getInstance().trackPageView("iap/response/ok" ,false);
					break;
				}
			}
		}
		
		//called when the restore transactions request has been answered
		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode)
		{
			// Failures leave db_initialized false, so restoreDatabase asks again later.
			SharedPreferences prefs = mActivity.getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor edit;
			
			switch (responseCode)
			{
				//when market has roundtripped all transactions
				case RESULT_OK:
				{
					
					
					
					edit = prefs.edit();
					edit.putBoolean("db_initialized", true);
					edit.commit();
					break;
				}
				//when market has failed at something
				default:
				{
					
					break;
				}
			}
		}
    }
}
