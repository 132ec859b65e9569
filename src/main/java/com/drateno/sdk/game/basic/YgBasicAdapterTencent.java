/*
 * Connects the WebNetInterface SDK to the base adapter's lifecycle and turns its SMS payment
 * callback into listener calls. init runs the base setup and registers a callback. The callback
 * parses the result extras, notifies the listener supplied through setSmsPayListener, and records
 * first-time purchases in shared preferences. The listener therefore needs to be set before a
 * result arrives. onResume and destroy forward to the SDK only when SMS pay is supported.
 */
package com.drateno.sdk.game.basic;

import android.app.Activity;

import com.share.android.utils.YoSharedPreferences;
import com.tencent.webnet.WebNetEvent;
import com.tencent.webnet.WebNetInterface;
import com.drateno.sdk.game.YgBuild;
import com.drateno.sdk.game.Drateno4GameSmsPayListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 腾讯通道基本接口接入适配层
 */
public class YgBasicAdapterTencent extends YgBasicAdapterBase {

	private Drateno4GameSmsPayListener listener;
	
	@SuppressWarnings("deprecation")
	@Override
	public void init(final Activity activity) {
		super.init(activity);
		WebNetInterface.Init(activity, new WebNetEvent() {
			@Override
			public boolean SendSMSCB(int code, String extra) {
				// These stay null and false when the extras are not valid JSON.
				String productId = null;
				boolean isRepeated = false;
				try {
					JSONObject extraJson = new JSONObject(extra);
					if(extraJson != null) {
						productId = extraJson.optString("arg1_string");
						isRepeated = extraJson.optBoolean("arg2_boolean");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				switch (code) {
				// Only code 1040 counts as success; every other code goes to onFailed.
				case 1040:
					listener.onSuccess();
					// A repeated purchase is reported as success but not recorded again; a new one
					// stores "true" for the product id, grouped under the publish channel name.
					if(!isRepeated) {
						String PAY_RECORD_PAID = "true";
						String channelName = YgBuild.getPublishChannelName(activity);
						YoSharedPreferences.setSharedPre(activity, channelName, productId, PAY_RECORD_PAID);
					}
					break;
				default:
					listener.onFailed();
					break;
				}
				return true;
			}

			@Deprecated
			@Override
			public boolean SyncMicBlogCB(int arg0, String arg1) {
				return false;
			}
		});
	}

	public void setSmsPayListener(Drateno4GameSmsPayListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void destroy() {
		if (isSupportSmsPay()) {
			WebNetInterface.Destroy();
		}
	}

	@Override
	public void onPause() {
		
	}

	@Override
	public void onResume(Activity activity) {
		if (isSupportSmsPay()) {
			WebNetInterface.SetCurActivity(activity);
		}
	}

}
