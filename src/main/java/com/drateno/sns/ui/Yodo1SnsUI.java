/*
 * Runs the share and authorization flows as a lazily created singleton registered with
 * YoSDKManage. A share call packs the status, image and optional SNS type into an Intent. On the
 * main thread it then adds app credentials and location, loads the SNS service list if it is not
 * cached, and picks a service: the only one, the requested one, or one chosen in a popup. The
 * chosen service goes through requestAuthorize, which fetches an authorization URL unless the
 * service is already authorized. A successful auth result opens Yodo1ShareActivity with the intent
 * and parks the share listener in a static field. Auth results use 0 for success, 1 for cancel and
 * 2 for failure.
 */
package com.drateno.sns.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.drateno.common.auth.Destroyable;
import com.drateno.common.ui.ErrorToast;
import com.drateno.sdk.MessageListener;
import com.drateno.sdk.SDKUtils;
import com.drateno.sdk.UIUtils;
import com.drateno.sdk.YoSDKFinalBase;
import com.drateno.sdk.YoSDKManage;
import com.drateno.sdk.Yodo1RequestListener;
import com.drateno.sdk.Yodo1SDKResponse;
import com.drateno.sns.SnsServiceInfo;
import com.drateno.sns.Yodo1SNSType;
import com.drateno.sns.Yodo1SnsAuthListener;
import com.drateno.sns.Yodo1SnsAuthProcessListener;
import com.drateno.sns.Yodo1SnsHelper;
import com.drateno.sns.request.BaseSnsRequest;
import com.drateno.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class Yodo1SnsUI extends BaseSnsRequest implements Destroyable,
		YoSDKFinalBase {

	private static Yodo1SnsUI instance;

	/**
	 * Package-visible static holding the listener of the share started last; startSnsShare
	 * replaces it on each call.
	 */
	static Yodo1ShareListener shareListener;

	private PopupWindow selectPopup;

	private Context context;

	private Yodo1SnsHelper snsHelper;

	/**
	 * Keyed by SNS type; created on the first addFollowInfo call, so it is null until a follow
	 * info is set.
	 */
	private HashMap<String, SnsFollowInfo> followInfos;

	private String appKey;

	private String appSecret;

	private Yodo1SnsAuthProcessListener processListener;

	/**
	 * Registers with YoSDKManage under the class name and captures the context, app key and secret
	 * once. Later changes in YoSDKManage are not seen until destroy clears the instance and a new
	 * one is built.
	 */
	private Yodo1SnsUI() {

		YoSDKManage.getInstance().addManage(Yodo1SnsUI.class.getName(), this);

		this.snsHelper = Yodo1SnsHelper.getInstance();

		this.context = YoSDKManage.getInstance().getContext();

		this.appKey = YoSDKManage.getInstance().getAppKey();

		this.appSecret = YoSDKManage.getInstance().getAppSecret();

	}

	/**
	 * Not synchronized; the instance is created on the first call and again after destroy.
	 */
	public static final Yodo1SnsUI getInstance() {
		if (null == instance)
			instance = new Yodo1SnsUI();
		return instance;
	}

	public final void shareText(Activity activity, String status, float lat,
			float lon, Yodo1ShareListener listener) {
		Logger.info("Yodo1SnsUI", "shareText");
		this.shareText(activity, null, status, lat, lon, listener);
	}

	public final void shareText(Activity activity, String snstype,
			String status, float lat, float lon, Yodo1ShareListener listener) {

		Intent mIntent = new Intent();
		// In this overload sns_type is stored only when status is non-null, so a null status also
		// drops the requested service and leads to the single-service or popup path.
		if (status != null) {
			mIntent.putExtra("status", status);
			if (snstype != null)
				mIntent.putExtra("sns_type", snstype);
		}
		Logger.info("Yodo1SnsUI", "pre startShare");
		startShare(mIntent, activity, lat, lon, listener);

	}

	public final void shareImage(Activity activity, String status, Bitmap img,
			float lat, float lon, Yodo1ShareListener listener) {

		this.shareImage(activity, null, status, img, lat, lon, listener);
	}

	public final void shareImage(Activity activity, String snstype,
			String status, Bitmap img, float lat, float lon,
			Yodo1ShareListener listener) {

		Intent mIntent = new Intent();

		if (status != null) {
			mIntent.putExtra("status", status);
		}

		if (img != null) {
			// The value SDKUtils.saveObject returns is stored under pic_key in place of the
			// bitmap.
			mIntent.putExtra("pic_key", SDKUtils.saveObject(img));
		}

		if (snstype != null)
			mIntent.putExtra("sns_type", snstype);

		startShare(mIntent, activity, lat, lon, listener);

	}

	public final void shareImage(Activity activity, String status, Uri imgUri,
			float lat, float lon, Yodo1ShareListener listener) {

		shareImage(activity, null, status, imgUri, lat, lon, listener);
	}

	public final void shareImage(Activity activity, String snstype,
			String status, Uri imgUri, float lat, float lon,
			Yodo1ShareListener listener) {

		Intent mIntent = new Intent();

		if (status != null) {
			mIntent.putExtra("status", status);
		}

		if (imgUri != null) {
			mIntent.putExtra("pic_uri", imgUri);
		}

		if (snstype != null)
			mIntent.putExtra("sns_type", snstype);

		startShare(mIntent, activity, lat, lon, listener);

	}

	private void startShare(final Intent mIntent, final Activity activity,
			final float lat, final float lon, final Yodo1ShareListener listener) {
		Logger.info("Yodo1SnsUI", "startShare start");
		// Everything from here runs on the main thread, because the next steps show dialogs and a
		// popup and start activities.
		YoSDKManage.getInstance().runOnMainThread(new MessageListener() {

			@Override
			public void handleMessage(Message msg) {
				mIntent.putExtra("app_key", appKey);
				mIntent.putExtra("app_secret", appSecret);

				// a location is only attached when both coordinates are set
				if (lat != 0.0 && lon != 0.0) {
					// Zero counts as unset: lat 31.2 with lon 0.0 sends no location at all.
					mIntent.putExtra("lat", lat);
					mIntent.putExtra("lon", lon);
				}
				prepareSnsInfos(activity, mIntent, listener);

			}
		});
	}

	public final void authorize(Activity activity, String snsType,
			Yodo1SnsAuthListener listener) {
		authorizeSns(activity, snsType, true, listener);
	}

	/**
	 * Uses the cached service list if present. Otherwise it shows the loading dialog, fetches the
	 * list and continues in the callback, reporting the mapped error code to the listener if the
	 * fetch fails.
	 */
	private void prepareSnsInfos(final Activity activity, final Intent intent,
			final Yodo1ShareListener listener) {
		Logger.info("Yodo1SnsUI", "onSNSInfoReady()");
		ArrayList<SnsServiceInfo> snsInfos = snsHelper.getSNSInfos();
		if (snsInfos == null) {
			UIUtils.showLoadingDialog(activity);
			snsHelper.netGetSNSInfos(new Yodo1RequestListener() {

				@Override
				public void onYodo1RequestComplete(
						Yodo1SDKResponse responseObject) {
					UIUtils.hideLoadingDialog();
					if (responseObject.isSuccess()) {
						dispatchShare(activity, intent,
								snsHelper.getSNSInfos(), listener);
					} else {
						ErrorToast.showErrorToast(activity, responseObject);
						if (listener != null) {
							final int result = Yodo1ShareResult
									.fromErrorCode(responseObject.getErrorCode());
							listener.onYodo1ShareResult(result);
						}
					}
				}

			});
		} else {
			dispatchShare(activity, intent, snsInfos, listener);
		}
	}

	private void dispatchShare(Activity activity, Intent intent,
			ArrayList<SnsServiceInfo> snsInfos, Yodo1ShareListener listener) {
		// A missing or empty list fails the share with the error result and shows no dialog.
		if (snsInfos == null || snsInfos.isEmpty()) {
			Logger.info("Yodo1SnsUI",
					snsInfos == null ? "snsInfos is null"
							: "snsInfos length is 0");
			if (listener != null)
				listener.onYodo1ShareResult(Yodo1ShareListener.YODO1SHARE_RESULT_ERROR);
		} else {
			// With one service, sns_type is ignored: a request for one type when the list holds
			// only another still authorizes the listed one.
			if (1 == snsInfos.size()) {
				String snstype = snsInfos.get(0).getId();
				authorizeSns(activity, snstype,
						createAuthListener(activity, intent, snstype, listener));
			} else {
				String snstype = intent.getStringExtra("sns_type");
				Logger.info("Yodo1SnsUI", "snstype==" + snstype);
				// A specific type other than the all-services value is authorized directly; a
				// missing type or the all value opens the selection popup.
				if (snstype != null
						&& !Yodo1SNSType.SNSTYPE_ALL.getSnsType()
								.equals(snstype)) {
					authorizeSns(activity, snstype, createAuthListener(
							activity, intent, snstype, listener));
				} else {
					showSelectSnsDialog(activity, intent, listener);
				}
			}
		}
	}

	private void showSelectSnsDialog(final Activity activity,
			final Intent intent, final Yodo1ShareListener listener) {
		Logger.info("Yodo1SnsUI", "showSelectSNSDialog()");
		// The popup is built from the SDK context but anchored to the caller's decor view; its
		// width comes from a dimension resource and its height wraps the list.
		selectPopup = new PopupWindow(context);
		selectPopup.setBackgroundDrawable(new ColorDrawable(0));
		selectPopup.setWidth(context.getResources().getDimensionPixelSize(
				UIUtils.getResDimension(context, "drateno_snsselect_bg_width")));
		selectPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		View v = LayoutInflater.from(context).inflate(
				UIUtils.getResLayout(context, "drateno_sns_select"), null);
		ListView lv = (ListView) v.findViewById(UIUtils.getResId(context,
				"drateno_sns_select_list"));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Dismisses and clears the popup before authorizing, so selectPopup is null after
				// a choice.
				if (null != selectPopup) {
					selectPopup.dismiss();
					selectPopup = null;
				}
				// Reads the current cached list, the same one the adapter shows; the bound check
				// skips positions past its size.
				ArrayList<SnsServiceInfo> snsInfos = snsHelper.getSNSInfos();
				if (position < snsInfos.size()) {
					String snsType = snsInfos.get(position).getId();
					if (parent.getAdapter() instanceof SnsAdapter) {
						authorizeSns(activity, snsType, createAuthListener(
								activity, intent, snsType, listener));
					}

				}
			}
		});
		SnsAdapter snsAdapter = new SnsAdapter();
		snsAdapter.setActivity(activity);
		lv.setAdapter(snsAdapter);
		selectPopup.setContentView(v);
		selectPopup.setFocusable(true);
		selectPopup.setOutsideTouchable(true);
		selectPopup.setAnimationStyle(UIUtils.getResStyle(context,
				"drateno_slide_anim"));
		selectPopup.showAtLocation(activity.getWindow().getDecorView(),
				Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
	}

	private void authorizeSns(Activity activity, String snsType,
			Yodo1SnsAuthListener listener) {
		authorizeSns(activity, snsType, false, listener);
	}

	/**
	 * change forces a fresh authorization URL even when the type is already authorized; the public
	 * authorize passes true, while the share flow passes false.
	 */
	void authorizeSns(final Activity activity, final String snsType,
			final boolean change, final Yodo1SnsAuthListener listener) {
		SnsServiceInfo snsServiceInfo = snsHelper.getSNSInfo(snsType);
		// An unknown type triggers a refetch of the service list; if the fetch fails or the type
		// is still absent, the listener gets 2.
		if (snsServiceInfo == null) {
			UIUtils.showLoadingDialog(activity);
			snsHelper.netGetSNSInfos(new Yodo1RequestListener() {

				@Override
				public void onYodo1RequestComplete(
						Yodo1SDKResponse responseObject) {
					UIUtils.hideLoadingDialog();
					boolean success = false;
					if (responseObject.isSuccess()) {
						SnsServiceInfo snsInfo = snsHelper
								.getSNSInfo(snsType);
						if (snsInfo != null) {
							success = true;
							requestAuthorize(activity, snsType,
									snsInfo.getName(), change, listener);
						}
					}
					if (!success && listener != null) {
						listener.onYodo1SnsAuthResult(2);
						Logger.info("Yodo1SnsUI", "Invalid SnsType is "
								+ snsType);
					}
				}

			});
		} else {
			requestAuthorize(activity, snsType, snsServiceInfo.getName(),
					change, listener);
		}
	}

	private void requestAuthorize(final Activity activity, final String snsType,
			final String snsName, final boolean change,
			final Yodo1SnsAuthListener listener) {
		// Example: an authorized type with change false reports 0 at once with no network call, so
		// a share starts straight away; otherwise the URL is fetched first.
		if (!snsHelper.isAuthorized(snsType) || change) {
			UIUtils.showLoadingDialog(activity);
			snsHelper.netGetSNSAuthorizeUrl(snsType,
					new Yodo1RequestListener() {

						@Override
						public void onYodo1RequestComplete(
								Yodo1SDKResponse responseObject) {
							UIUtils.hideLoadingDialog();
							if (responseObject.isSuccess()) {
								String url = responseObject.getResponse()
										.optString("url");
								startAuthProcess(activity, url, snsType,
										snsName, listener);
							} else {
								Logger.info("Yodo1SnsUI",
										"netGetSNSAuthorizeUrl false");
								ErrorToast.showErrorToast(activity,
										responseObject);
								if (listener != null)
									listener.onYodo1SnsAuthResult(2);
							}
						}
					});
		} else {
			if (listener != null)
				listener.onYodo1SnsAuthResult(0);
		}
	}

	private void startAuthProcess(Activity activity, String url,
			String snsType, String snsName, Yodo1SnsAuthListener listener) {
		// A handler set through setSnsAuthProcessListener takes over; otherwise a new
		// SnsAuthManage opens the built-in web screen.
		Yodo1SnsAuthProcessListener mProcessListener = null;
		if (processListener != null)
			mProcessListener = processListener;
		else
			mProcessListener = new SnsAuthManage();
		
		mProcessListener.processYodo1SnsAuth(activity, snsType, snsName, url,
				listener);
	}

	/**
	 * Only the two weibo type strings have icons; any other type returns null, leaving the row
	 * image empty.
	 */
	Bitmap getSnsIcon(Context context, String type) {
		Bitmap b = null;
		if ("sina_weibo".equals(type)) {
			b = ((BitmapDrawable) context.getResources().getDrawable(
					UIUtils.getResDrawable(context, "drateno_snsicon_gray_sina")))
					.getBitmap();
		} else if ("tencent_weibo".equals(type)) {
			b = ((BitmapDrawable) context.getResources().getDrawable(
					UIUtils.getResDrawable(context,
							"drateno_snsicon_gray_tencent"))).getBitmap();
		}
		return b;
	}

	/**
	 * Only drops the singleton reference; the next getInstance builds and registers a new one.
	 */
	@Override
	public void destroy() {
		instance = null;
	}

	/**
	 * Reads the helper's cached service list on every call rather than keeping its own list.
	 */
	class SnsAdapter extends BaseAdapter {

		private Activity activity;

		@Override
		public int getCount() {
			return snsHelper.getSNSInfos().size();
		}

		@Override
		public Object getItem(int position) {
			return snsHelper.getSNSInfos().get(position);
		}

		public void setActivity(Activity activity) {
			this.activity = activity;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when no recycled view is given.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						UIUtils.getResLayout(context, "drateno_sns_item"), null);
			}
			SnsServiceInfo info = (SnsServiceInfo) getItem(position);
			String item = null;
			if (info != null) {
				// The pattern string is formatted with a service name. The two weibo types use
				// localized names from resources, while other types, or an entry with no id, use
				// info.getName().
				item = context.getString(UIUtils.getResStringId(context,
						"drateno_shareto_pattern"));
				String name = null;
				if (info.getId() == null) {
					name = info.getName();
				} else if (info.getId().equals(
						Yodo1SNSType.SNSTYPE_SINA.getSnsType())) {

					name = context.getString(UIUtils.getResStringId(context,
							"drateno_string_sina_weibo"));
				} else if (info.getId().equals(
						Yodo1SNSType.SNSTYPE_TENCENT.getSnsType())) {
					name = context.getString(UIUtils.getResStringId(context,
							"drateno_string_tencent_weibo"));
				} else {
					name = info.getName();
				}
				item = String.format(item, name);
			}
			ImageView iv = (ImageView) convertView.findViewById(UIUtils
					.getResId(context, "drateno_sns_item_icon"));
			iv.setImageBitmap(getSnsIcon(context, info.getId()));

			TextView tv = (TextView) convertView.findViewById(UIUtils
					.getResId(context, "drateno_sns_item_name"));
			tv.setText(item);
			return convertView;
		}

	}

	/**
	 * Redirects the share intent to Yodo1ShareActivity with the chosen service id. When both
	 * fields are set, it also adds the follow user id and screen name stored for that type.
	 */
	private void startSnsShare(Intent intent, String snsId,
			Yodo1ShareListener listener) {
		intent.setClass(context, Yodo1ShareActivity.class);
		intent.putExtra("sns_id", snsId);
		SnsFollowInfo followInfo = getFollowInfo(snsId);
		if (followInfo != null && followInfo.followerUserId != null
				&& followInfo.showText != null) {
			intent.putExtra("follow_userid", followInfo.followerUserId);
			intent.putExtra("follow_screenname", followInfo.showText);
		}
		// Set just before launching, replacing the listener of any earlier share.
		shareListener = listener;
		context.startActivity(intent);
	}

	/**
	 * Bridges auth results to share results: 0 starts the share, 1 reports canceled, and any other
	 * code reports error; 2 also shows the auth-failed toast.
	 */
	private Yodo1SnsAuthListener createAuthListener(final Activity activity,
			final Intent intent, final String snstype,
			final Yodo1ShareListener listener) {
		return new Yodo1SnsAuthListener() {

			@Override
			public void onYodo1SnsAuthResult(int result) {
				if (result == 0) {
					startSnsShare(intent, snstype, listener);
				} else {
					if (listener != null) {
						if (result == 1) {
							listener.onYodo1ShareResult(Yodo1ShareListener.YODO1SHARE_RESULT_CANCELED);
						} else {
							listener.onYodo1ShareResult(Yodo1ShareListener.YODO1SHARE_RESULT_ERROR);
						}
					}
					if (result == 2) {
						Toast.makeText(
								activity,
								UIUtils.getResString(activity,
										"drateno_auth_failed"),
								Toast.LENGTH_LONG).show();
					}
				}
			}
		};
	}

	public final void setSnsFollowInfo(String snsType, String followerUserId,
			String showTextInfo) {
		SnsFollowInfo followinfo = new SnsFollowInfo(snsType, followerUserId,
				showTextInfo);
		addFollowInfo(followinfo);
	}

	/**
	 * Applies to every later authorization, shares included; passing null restores the built-in
	 * screen.
	 */
	public final void setSnsAuthProcessListener(
			Yodo1SnsAuthProcessListener mProcessListener) {
		processListener = mProcessListener;
	}

	/**
	 * Null entries and entries without a type are ignored; a second entry for the same type
	 * replaces the first.
	 */
	private void addFollowInfo(SnsFollowInfo followinfo) {
		if (followInfos == null)
			followInfos = new HashMap<String, SnsFollowInfo>();
		if (followinfo != null && followinfo.snsType != null)
			followInfos.put(followinfo.snsType, followinfo);
	}

	private SnsFollowInfo getFollowInfo(String snstype) {
		SnsFollowInfo info = null;
		if (followInfos != null) {
			info = followInfos.get(snstype);
		}
		return info;
	}

	class SnsFollowInfo {
		String snsType;
		String followerUserId;
		String showText;

		public SnsFollowInfo(String type, String userId, String showTextInfo) {
			snsType = type;
			followerUserId = userId;
			showText = showTextInfo;
		}
	}

}
