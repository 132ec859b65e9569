/*
 * Presents a share screen for one social network. It builds a ShareInfo from the launching intent,
 * lets the user edit a status with an optional picture or video attachment, posts it through
 * Yodo1SnsHelper, and reports success or failure to Yodo1SnsUI.shareListener before finishing. A
 * ViewFlipper holds the main layer (child 0) and a friends layer (child 1) used to insert
 * @mentions, and layerIndex, which records the shown layer, is saved across recreation. Friend
 * lists come from an SQLite cache that expires after a day and are refreshed by paged network
 * requests whose listeners merge results into the shared friends list. Background loads and
 * delayed steps report back through a Handler created on the main thread, where handleMessage
 * dispatches on integer codes.
 */
package com.drateno.sns.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.drateno.util.AppInfo;
import com.drateno.util.Codec;
import com.drateno.util.Logger;
import com.drateno.common.ui.Yodo1BaseActivity;
import com.drateno.common.ui.ErrorToast;
import com.drateno.sdk.SDKUtils;
import com.drateno.sdk.UIUtils;
import com.drateno.sdk.Yodo1RequestListener;
import com.drateno.sdk.Yodo1SDKResponse;
import com.drateno.sns.AccessToken;
import com.drateno.sns.Yodo1SNSType;
import com.drateno.sns.Yodo1SnsAuthListener;
import com.drateno.sns.Yodo1SnsHelper;
import com.drateno.sns.Yodo1SnsUser;
import com.drateno.sns.Yodo1SnsUsersPagination;
import com.drateno.sns.SnsServiceInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own Handler.Callback, so thumbnail loads, the post-share finish and mention taps all
 * arrive in handleMessage, and as the click listener for every bound view, so onClick routes by
 * resource id.
 */
public class Yodo1ShareActivity extends Yodo1BaseActivity implements Handler.Callback, View.OnClickListener {

    /**
     * Holds everything about one share: the target service id, the text, an optional picture or
     * video (as bytes, bitmap or uri), an optional location and an optional account to follow. It
     * is filled once from the intent and read by the posting, preview and cleanup paths.
     */
    class ShareInfo {
        float latitude;
        float longitude;
        String snsId;
        String videoKey;
        String status;
        Uri videoUri;
        String followUserId;
        String followScreenName;
        String picKey;
        Uri picUri;
        byte videoData[];
        Bitmap picBitmap;

        /**
         * Drops the attachment and text references. followUserId, followScreenName, picKey,
         * videoKey and the coordinates are kept, but finishWithResult has already used the keys
         * before it calls this.
         */
        public void clearData() {
            videoData = null;
            videoUri = null;
            // The bitmap is recycled only when a picture uri is also set; a bitmap obtained by key
            // alone is released without recycling. A second call finds picBitmap null and skips
            // the recycle.
            if (picUri != null && picBitmap != null) {
                picBitmap.recycle();
            }
            picBitmap = null;
            picUri = null;
            status = null;
            snsId = null;
        }
    }

    /**
     * Built in applyOrientation before any other setup step reads it, so every later method
     * assumes it is non-null.
     */
    private ShareInfo shareInfo;

    /**
     * Kept so the anonymous listeners and background threads below can reach the activity as a
     * Context without qualifying this.
     */
    private Activity activity;

    /**
     * Guards the one-time setup in showMainLayer: loading cached friends, starting thumbnail loads
     * and attaching the text watcher. Returning to the main layer later only switches the view.
     */
    private boolean mainLayerInitialized = false;
    /**
     * Set while showFriendsLayer is waiting on a network fetch, so the friends listener knows to
     * open the friends layer once data arrives.
     */
    private boolean waitingFriends = false;
    /**
     * Set when a post is attempted without authorization; handleAuthCallback posts again only if
     * this is set and the main layer is showing.
     */
    private boolean pendingShareAuth = false;

    // layers
    private ViewFlipper viewFlipper;
    /**
     * 0 for the main layer, 1 for the friends layer; saved in onSaveInstanceState and used by
     * onCreate to pick which layer to restore.
     */
    private int layerIndex;

    /**
     * Created lazily from the friends list; setting it to null (on account change) forces
     * showFriendsLayer to rebuild it or fetch again.
     */
    private Yodo1FriendsAdapter friendsAdapter;

    private Yodo1SnsHelper snsHelper;

    private Yodo1SnsUI snsUi;

    /**
     * Shared, mutable list of friends for the current account, filled from the database cache and
     * merged with each network page by createFriendsListener. null means nothing is loaded yet.
     */
    private ArrayList<Yodo1SnsUser> friends;

    private TextView titleView, followNameView;
    private View titleBackView, titleRightView;
    private CheckBox followCheckBox;

    /**
     * Bound to the main thread in onCreate; background threads post codes 1 and 2 through it so
     * views are only touched on the main thread.
     */
    private Handler handler;
    /**
     * Becomes true only after the last page of friends has arrived; reloadFriends uses it to
     * decide whether to discard a partial list and start over.
     */
    private boolean friendsLoaded;

    /**
     * A single reused toast, so repeated warnings replace one another instead of queueing up.
     */
    private Toast toast;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before setContentView below, otherwise the
        // framework rejects it.
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window w = getWindow();
        w.setBackgroundDrawable(new ColorDrawable(0));
        w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);          //Hidden pop-up keyboard, the layout is resized when you bring up the keyboard
        setContentView(UIUtils.getResLayout(this, "drateno_sns"));
        activity = this;
        // parse intent
        applyOrientation();

        // Views are bound before showFollowName and bindClickListeners, which write to them;
        // shareInfo must already be set because showFollowName reads it.
        bindViews();
        showFollowName();

        SDKUtils.sdkInit();

        handler = new Handler(this);
        snsHelper = Yodo1SnsHelper.getInstance();
        snsUi = Yodo1SnsUI.getInstance();

        bindClickListeners();

        // On recreation only the layer and the loaded flag are restored; the friends list is
        // rebuilt from the database cache, and shareInfo is rebuilt from the intent.
        if (savedInstanceState != null) {
            layerIndex = savedInstanceState.getInt("layerindex");
            friendsLoaded = savedInstanceState.getBoolean("isNetLoaded");
            String snsType = shareInfo.snsId;
            // Only an authorized service has a token whose uid keys the cache; otherwise friends
            // stays null and the friends layer fetches from the network.
            if (snsHelper.isAuthorized(snsType)) {
                AccessToken token = snsHelper.getAccessToken(snsType);
                friends = loadFriendsFromDb(snsType, token.getUid(), 0);
            }
        }

        // The restored layer decides the first screen; on a first launch layerIndex is still 0, so
        // the main layer is shown.
        if (layerIndex == 1) {
            showFriendsLayer(false, false);
        } else {
            showMainLayer();
        }
    }

    /**
     * Copies the intent extras into a fresh ShareInfo. Video bytes and the picture bitmap are
     * fetched by key from SDKUtils' saved objects when a key is given, while the uri forms are
     * only stored here and loaded later in showMainLayer.
     */
    private void applyOrientation() {
        Intent intent = getIntent();
        ShareInfo saveinfo = new ShareInfo();
        saveinfo.snsId = intent.getStringExtra("sns_id");
        saveinfo.latitude = intent.getFloatExtra("lat", 0.0f);
        saveinfo.longitude = intent.getFloatExtra("lon", 0.0f);
        saveinfo.videoKey = intent.getStringExtra("video_key");
        if (saveinfo.videoKey != null) {
            saveinfo.videoData = SDKUtils.getSavedData(saveinfo.videoKey, false);
        }
        saveinfo.videoUri = intent.getParcelableExtra("video_uri");
        saveinfo.status = intent.getStringExtra("status");
        // A missing status becomes an empty string, so showMainLayer can call length() and
        // setSelection on it without a null check.
        if (saveinfo.status == null) {
            saveinfo.status = "";
        }
        saveinfo.picKey = intent.getStringExtra("pic_key");
        saveinfo.picUri = intent.getParcelableExtra("pic_uri");
        if (saveinfo.picKey != null) {
            saveinfo.picBitmap = SDKUtils.getSavedBitmap(saveinfo.picKey, false);
        }
        saveinfo.followUserId = intent.getStringExtra("follow_userid");
        saveinfo.followScreenName = intent.getStringExtra("follow_screenname");
        shareInfo = saveinfo;
    }

    private void bindViews() {
        viewFlipper = (ViewFlipper) findViewById(UIUtils.getResId(this, "drateno_main_switcher"));
        titleView = (TextView) findViewById(UIUtils.getResId(this, "drateno_title"));
        titleBackView = findViewById(UIUtils.getResId(this, "drateno_title_back"));
        titleRightView = findViewById(UIUtils.getResId(this, "drateno_title_rightbutton"));
        followCheckBox = (CheckBox) findViewById(UIUtils.getResId(this, "drateno_share_yodo1sns"));
        followNameView = (TextView) findViewById(UIUtils.getResId(this, "drateno_share_follow_screenname"));
    }

    private void showFollowName() {
        // The follow name is shown only when both the id and the display name were supplied;
        // otherwise the layout's own text stays.
        if (shareInfo.followUserId != null && shareInfo.followScreenName != null) {
            followNameView.setText(shareInfo.followScreenName);
        }
    }

    /**
     * Only the title buttons, the settings button and the @ button are wired here; the thumbnail
     * gets its listener when it is shown.
     */
    private void bindClickListeners() {
        titleBackView.setOnClickListener(this);
        titleRightView.setOnClickListener(this);
        findViewById(UIUtils.getResId(this, "drateno_share_setting")).setOnClickListener(this);
        findViewById(UIUtils.getResId(this, "drateno_share_at")).setOnClickListener(this);
    }

    /**
     * Shared by onDestroy and finishWithResult, so on a normal finish it runs twice; the second
     * pass finds the attachment fields already null.
     */
    private void releaseShareState() {
        UIUtils.hideLoadingDialog();
        if (friendsAdapter != null) {
            friendsAdapter.release();
        }
        shareInfo.clearData();
    }

    @Override
    public void onDestroy() {
        // With this flag set, handleMessage and the friends listener ignore messages and responses
        // that arrive after the activity is gone.
        active = true;

        releaseShareState();

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0 with an OK result and non-null data is treated as an authorization
        // return; other results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) {
                if (data != null) {
                    handleAuthCallback(data.getData());
                }
            }
        }
    }

    /**
     * Removes the saved objects by key so they are not left behind, releases the attachments, then
     * notifies the listener. A success maps code 0 and any other exit maps 10103 through
     * Yodo1ShareResult.toShareResult before finish().
     */
    private void finishWithResult(boolean shareSuccess) {
        if (shareInfo.picKey != null) {
            SDKUtils.removeObject(shareInfo.picKey);
        }
        if (shareInfo.videoKey != null) {
            SDKUtils.removeObject(shareInfo.videoKey);
        }
        releaseShareState();
        if (Yodo1SnsUI.shareListener != null) {
            int result = Yodo1ShareResult.toShareResult(shareSuccess ? 0 : 10103);
            Yodo1SnsUI.shareListener.onYodo1ShareResult(result);
        }
        finish();
        Logger.info("Yodo1ShareActivity", "Yodo1ShareActivity.exit");
    }

    /**
     * Reads the authorization result from the returned uri's query parameters. A missing token and
     * success flag, or a success value that Boolean.parseBoolean does not read as true, shows the
     * failure toast. For example, a uri with access_token but no success parameter parses null as
     * false and fails.
     */
    private void handleAuthCallback(Uri uri) {
        UIUtils.hideLoadingDialog();
        String tokenStr = uri.getQueryParameter("access_token");
        String success = uri.getQueryParameter("success");
        if (tokenStr == null && success == null) {
            Toast.makeText(this, UIUtils.getResString(this, "drateno_auth_failed"), Toast.LENGTH_LONG).show();
        } else {
            boolean result = Boolean.parseBoolean(success);
            if (!result) {
                Toast.makeText(this, UIUtils.getResString(this, "drateno_auth_failed"), Toast.LENGTH_LONG).show();
            } else {
                AccessToken oldToken = snsHelper.getAccessToken(shareInfo.snsId);
                AccessToken token = AccessToken.fromUri(uri);
                final String snsType = token.getSnsType();
                Logger.verbose("Yodo1ShareActivity", "aquired token: sns->" + snsType);
                snsHelper.setAccessToken(this, snsType, token, true);
                // When the stored account changes to a different uid, the cached friends and
                // adapter belong to the old account and are discarded so the next friends view
                // fetches again.
                if (oldToken != null && !oldToken.getUid().equals(token.getUid())) {
                    friendsAdapter = null;
                    friends = null;
                }
                // A post is retried only while the main layer is displayed and a share was waiting
                // on authorization.
                switch (viewFlipper.getDisplayedChild()) {
                    case 0:
                        if (pendingShareAuth) {
                            sharePost();
                        }
                        break;
                }
                // Cleared after any successful authorization, even when the retry did not run
                // because another layer was showing.
                pendingShareAuth = false;
            }
        }
    }

    /**
     * The existing toast is cancelled before its text changes, so a new warning replaces the
     * visible one at once.
     */
    private void showToast(String text) {
        if (toast == null) {
            toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        } else {
            toast.cancel();
            toast.setText(text);
        }
        toast.show();
    }

    /**
     * Counts text the way the post limit is measured: each character below 0x7f counts half, any
     * other counts one, and the total is rounded up. For example "ab" gives 1.0 → 1, "abc" gives
     * 1.5 → 2, and "a" plus one CJK character gives 1.5 → 2.
     */
    private static final int countStatusLength(String status) {
        double v = 0;
        int len = status.length();
        for (int i = 0; i < len; i++) {
            v += status.charAt(i) < 0x7f ? 0.5 : 1.0;
        }
        return (int) Math.ceil(v);
    }

    /**
     * Every call switches to child 0 and sets its title; the attachment loading and text setup run
     * only on the first call.
     */
    private void showMainLayer() {
        layerIndex = 0;
        String mStatus = shareInfo.status;
        final String mSelectedSNS = shareInfo.snsId;
        setTitleForLayer(0);
        viewFlipper.setDisplayedChild(0);
        if (!mainLayerInitialized) {
            final SnsServiceInfo info = snsHelper.getSNSInfo(mSelectedSNS);
            // Cached friends are loaded at once so the @ list opens without waiting. A network
            // refresh of the first page of up to 200 mutual friends starts only on an available
            // wifi connection, and its listener pages through the rest.
            if (snsHelper.isAuthorized(mSelectedSNS)) {
                final AccessToken token = snsHelper.getAccessToken(mSelectedSNS);
                friends = loadFriendsFromDb(mSelectedSNS, token.getUid(), 0);
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo ni = cm.getActiveNetworkInfo();
                boolean wifiConnected = (ni != null) && (ni.getType() == ConnectivityManager.TYPE_WIFI) && ni.isAvailable();
                Logger.verbose("Yodo1ShareActivity", "wifiConnected = " + wifiConnected);
                if (wifiConnected) {
                    snsHelper.netGetMutualFriends(mSelectedSNS, token.getUid(), null, 200, 0, createFriendsListener(mSelectedSNS, false));
                }
            }

            // thumbnail
            String videoKey = shareInfo.videoKey;
            // Video bytes delivered by key show the play thumbnail at once; when only a uri was
            // given, a background thread reads the bytes and posts code 2 so handleMessage shows
            // the thumbnail on the main thread.
            if (videoKey != null && shareInfo.videoData != null) {
                showVideoThumbnail();
            }
            if (shareInfo.videoData == null && shareInfo.videoUri != null) {
                new Thread() {
                    public void run() {
                        shareInfo.videoData = SDKUtils.loadVideoDataFromUri(activity, shareInfo.videoUri);
                        handler.sendEmptyMessage(2);
                    }
                }.start();
            }
            // A picture is considered only when no video is attached, so video takes priority in
            // the preview as it does in sharePost.
            boolean hasVideo = shareInfo.videoData != null || shareInfo.videoUri != null;
            if (!hasVideo) {
                Logger.verbose("Yodo1ShareActivity", "load image...");
                if (shareInfo.picBitmap != null) {
                    showPicThumbnail();
                }
                // A picture supplied as a uri is decoded off the main thread with 1600 by 1600
                // passed as the size bounds, then code 1 shows it.
                if (shareInfo.picBitmap == null) {
                    Logger.verbose("Yodo1ShareActivity", "mImageUri = " + shareInfo.picUri);
                    if (shareInfo.picUri != null) {
                        new Thread() {
                            public void run() {
                                shareInfo.picBitmap = SDKUtils.loadBitmapFromUri(activity, shareInfo.picUri, 1600, 1600);
                                handler.sendEmptyMessage(1);
                            }
                        }.start();
                    }
                }
            }


            EditText statusView = (EditText) findViewById(UIUtils.getResId(this, "drateno_share_status"));
            statusView.setText(mStatus);
            // Places the cursor after any prefilled text so typing appends to it.
            statusView.setSelection(mStatus.length());
            final TextView textLengthIndicator = (TextView) findViewById(UIUtils.getResId(this, "drateno_share_wordslimit"));
            statusView.addTextChangedListener(new TextWatcher() {
                // Remaining count after the previous edit. It starts at 0, so the first edit that
                // goes over the limit also warns.
                int lastLength;

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Shows how many units remain under the service's text limit, in red once
                    // negative. With a limit of 140 and 150 units typed, the indicator reads -10.
                    // The toast appears only when the count moves further below zero, so going
                    // from -10 to -11 warns but deleting back to -10 does not.
                    int statusLength = info.getTextLimit() - countStatusLength(editable.toString());
                    textLengthIndicator.setTextColor(statusLength < 0 ? Color.RED : Color.DKGRAY);
                    textLengthIndicator.setText(String.valueOf(statusLength));
                    if (statusLength < 0 && statusLength < lastLength) {
                        showToast(UIUtils.getResString(activity, "drateno_woards_out_of_limit"));
                    }
                    lastLength = statusLength;
                }
            });
            // Sets the initial count for the prefilled text, because the watcher only fires on
            // later edits.
            textLengthIndicator.setText(String.valueOf(info.getTextLimit() - countStatusLength(mStatus)));
            mainLayerInitialized = true;
        }
    }


    /**
     * Configures the shared title bar for a layer: 0 shows the service name with back and right
     * buttons, 1 shows the friends title formatted with the service name, 2 shows the auth-setting
     * title, and 3 clears the text. Layers 1, 2 and 3 hide the right button.
     */
    private void setTitleForLayer(int destLayer) {
        switch (destLayer) {
            case 0:
                titleView.setText(getSnsDisplayName());
                titleView.setVisibility(View.VISIBLE);
                titleBackView.setVisibility(View.VISIBLE);
                titleRightView.setVisibility(View.VISIBLE);
                break;
            case 1:
                String pattern = UIUtils.getResString(this, "drateno_sns_friends_pattern");
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(String.format(pattern, getSnsDisplayName()));
                titleBackView.setVisibility(View.VISIBLE);
                titleRightView.setVisibility(View.GONE);
                break;

            case 3:
                titleView.setText("");
                titleBackView.setVisibility(View.VISIBLE);
                titleRightView.setVisibility(View.GONE);
                break;
            case 2:
                titleView.setText(UIUtils.getResString(this, "drateno_auth_setting"));
                titleBackView.setVisibility(View.VISIBLE);
                titleRightView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Sina and Tencent service ids get a localized name from resources; any other id, or a missing
     * id, uses the name from the service info.
     */
    private String getSnsDisplayName() {
        final String mSelectedSNS = shareInfo.snsId;
        final SnsServiceInfo info = snsHelper.getSNSInfo(mSelectedSNS);
        String displayName;
        if (info.getId() == null) {
            displayName = info.getName();
        } else {
            if (info.getId().equals(Yodo1SNSType.SNSTYPE_SINA.getSnsType())) {
                displayName = context.getString(UIUtils.getResStringId(context, "drateno_string_sina_weibo"));
            } else if (info.getId().equals(Yodo1SNSType.SNSTYPE_TENCENT.getSnsType())) {
                displayName = context.getString(UIUtils.getResStringId(context, "drateno_string_tencent_weibo"));
            } else {
                displayName = info.getName();
            }
        }
        return displayName;
    }

    /**
     * Opens the friends layer once a list exists. With no adapter and no list it starts a network
     * fetch, sets waitingFriends and returns without switching; the friends listener calls this
     * method again with data. With a list it builds the adapter once, marks layer 1 and refreshes
     * the adapter on every call.
     */
    private void showFriendsLayer(boolean showWaitDialog, final boolean autoAuth) {
        final String mSelectedSNS = shareInfo.snsId;
        if (friendsAdapter == null) {
            if (friends == null) {
                if (showWaitDialog) {
                    UIUtils.showLoadingDialog(this);
                }
                waitingFriends = true;
                // Any exception thrown while getting the token or starting the request hides the
                // loading dialog and shows the authorization-failure toast instead of leaving the
                // user waiting.
                try {
                    AccessToken token = snsHelper.getAccessToken(mSelectedSNS);
                    snsHelper.netGetMutualFriends(mSelectedSNS, token.getUid(), null, 200, 0, createFriendsListener(mSelectedSNS, autoAuth));
                } catch (Exception e) {
                    Logger.error("Yodo1ShareActivity", "", e);
                    UIUtils.hideLoadingDialog();
                    Toast.makeText(this, UIUtils.getResString(this, "drateno_auth_failed"), Toast.LENGTH_LONG).show();
                }
                waitingFriends = true;
                return;
            }
            // The handler is passed to the adapter together with the shared friends list.
            friendsAdapter = new Yodo1FriendsAdapter(this, friends, handler);
        }
        layerIndex = 1;
        waitingFriends = false;
        setTitleForLayer(1);
        friendsAdapter.refresh();
        viewFlipper.setDisplayedChild(1);
    }


    /**
     * Validates and posts the status. Without authorization it only records pendingShareAuth.
     * Empty text or more than 140 units shows a toast. Otherwise it shows the loading dialog and
     * picks one request: video bytes first, then a picture bitmap, then text alone.
     * createShareResultListener handles the outcome.
     */
    private void sharePost() {
        final String snsType = shareInfo.snsId;
        final float mLatitude = shareInfo.latitude;
        final float mLongitude = shareInfo.longitude;
        if (!snsHelper.isAuthorized(snsType)) {
            pendingShareAuth = true;
        } else {
            TextView statusView = (TextView) findViewById(UIUtils.getResId(this, "drateno_share_status"));
            String status = statusView.getText().toString();
            if (TextUtils.isEmpty(status)) {
                showToast(getString(UIUtils.getResStringId(this, "drateno_share_content_empty")));
            } else {
                if (countStatusLength(status) > 140) {
                    showToast(UIUtils.getResString(activity, "drateno_woards_out_of_limit"));
                } else {
                    UIUtils.showLoadingDialog(this);
                    // A latitude of exactly 0 means no location, even if a longitude was given.
                    // For example lat 0.0, lon 30.5 posts without coordinates.
                    boolean useLocation = mLatitude != 0;
                    if (shareInfo.videoData != null) {
                        if (useLocation) {
                            snsHelper.netUpdateStatusWithVideo(snsType, status, mLatitude, mLongitude, shareInfo.videoData, createShareResultListener(snsType));
                        } else {
                            snsHelper.netUpdateStatusWithVideo(snsType, status, shareInfo.videoData, createShareResultListener(snsType));
                        }
                    } else if (shareInfo.picBitmap != null) {
                        Logger.verbose("Yodo1ShareActivity", "update status with pic...");

                        if (useLocation) {
                            snsHelper.netUpdateStatusWithPic(snsType, status, mLatitude, mLongitude, shareInfo.picBitmap, createShareResultListener(snsType));
                        } else {
                            snsHelper.netUpdateStatusWithPic(snsType, status, shareInfo.picBitmap, createShareResultListener(snsType));
                        }
                    } else {
                        if (useLocation) {
                            snsHelper.netUpdateStatus(snsType, status, mLatitude, mLongitude, createShareResultListener(snsType));
                        } else {
                            snsHelper.netUpdateStatus(snsType, status, createShareResultListener(snsType));
                        }
                    }
                }

                // The follow request goes out in this authorized branch alongside the post. Its
                // result is only logged. A given follow id is followed; without one the service's
                // own Drateno accounts are followed.
                if (followCheckBox.isChecked() && countStatusLength(status) <= 140) {
                    Yodo1RequestListener listener = new Yodo1RequestListener() {
                        @Override
                        public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
                            Logger.info("Yodo1ShareActivity", "follow " + responseObject.isSuccess());
                        }
                    };
                    if (shareInfo.followUserId != null) {
                        snsHelper.netCreateFriendships(snsType, shareInfo.followUserId, null, listener);
                    } else {
                        snsHelper.netFollowYodo1Accounts(snsType, listener);
                    }
                }
            }
        }
    }

    /**
     * The picture and the video share one thumbnail view; the video shows a play icon, and either
     * way a tap reaches onClick for preview.
     */
    private void showVideoThumbnail() {
        ImageView iv = (ImageView) findViewById(UIUtils.getResId(this, "drateno_share_picvideo_thumbnail"));
        iv.setVisibility(View.VISIBLE);
        iv.setImageResource(UIUtils.getResDrawable(this, "drateno_play"));
        iv.setOnClickListener(this);
    }

    private void showPicThumbnail() {
        ImageView iv = (ImageView) findViewById(UIUtils.getResId(this, "drateno_share_picvideo_thumbnail"));
        iv.setVisibility(View.VISIBLE);
        iv.setImageBitmap(shareInfo.picBitmap);
        iv.setOnClickListener(this);
    }

    /**
     * Shows the picture full screen in a dialog over a half-transparent black background; tapping
     * the image dismisses the dialog.
     */
    private void showImagePreview() {
        ImageView iv = new ImageView(this);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        iv.setLayoutParams(lp);
        iv.setPadding(5, 5, 5, 5);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv.setImageBitmap(shareInfo.picBitmap);
        final Dialog mImagePreviewDialog = new Dialog(this);
        Window w = mImagePreviewDialog.getWindow();
        w.requestFeature(Window.FEATURE_NO_TITLE);
        w.setBackgroundDrawable(new ColorDrawable(0x7f000000));
        w.setGravity(Gravity.CENTER);
        w.setWindowAnimations(UIUtils.getResStyle(this, "drateno_image_preview_anim"));
        mImagePreviewDialog.setContentView(iv);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImagePreviewDialog.dismiss();
            }
        });
        mImagePreviewDialog.show();
    }

    /**
     * Routes clicks by comparing the view id with resource ids looked up by name at click time.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == UIUtils.getResId(this, "drateno_share_post")) {
            sharePost();
        } else if (id == UIUtils.getResId(this, "drateno_title_back")) {
            goBack();
        } else if (id == UIUtils.getResId(this, "drateno_title_rightbutton")) {
            // The right title button posts only while the main layer is displayed; on other layers
            // it does nothing.
            switch (viewFlipper.getDisplayedChild()) {
                case 0:
                    sharePost();
                    break;
            }
        } else if (id == UIUtils.getResId(this, "drateno_share_picvideo_thumbnail")) {
            // A video uri is opened directly. Bytes alone are written to external storage as
            // drateno/video.mp4, overwriting any earlier file, and opened from there. Without video
            // bytes, the thumbnail shows the picture preview.
            if (shareInfo.videoData != null) {
                if (shareInfo.videoUri != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(shareInfo.videoUri);
                    startActivity(intent);
                } else if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    String storageDir = Environment.getExternalStorageDirectory() + "/drateno/";
                    File file = new File(storageDir);
                    // Creates only the last directory level under external storage; if that fails
                    // the generic failure toast is shown.
                    boolean fexists = file.exists();
                    if (!fexists) {
                        fexists = file.mkdir();
                    }
                    if (fexists) {
                        try {
                            String videoPath = storageDir + "video.mp4";
                            // The stream is closed in the finally block even when the write
                            // throws; any failure is only logged and no player is opened.
                            OutputStream out = new FileOutputStream(videoPath);
                            try {
                                out.write(shareInfo.videoData);
                                out.flush();
                            } finally {
                                out.close();
                            }
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(new File(videoPath)), "video/*");
                            startActivity(intent);
                        } catch (Exception e) {
                            Logger.error("Yodo1ShareActivity", "", e);
                        }
                    } else {
                        Toast.makeText(this, "video preview failed!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, UIUtils.getResString(this, "drateno_video_preview_failed"), Toast.LENGTH_SHORT).show();
                }
            } else {
                showImagePreview();
            }
        } else if (id == UIUtils.getResId(this, "drateno_share_at")) {
            reloadFriends();
        } else if (id == UIUtils.getResId(this, "drateno_share_setting")) {
            // Asks for confirmation before re-authorizing, because a new account makes the cached
            // friends invalid.
            UIUtils.showDialog(this,
                    getString(UIUtils.getResStringId(this, "drateno_change_sns_account_warning")),
                    getString(UIUtils.getResStringId(this, "drateno_ok")), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            snsUi.authorizeSns(activity, shareInfo.snsId, true, new Yodo1SnsAuthListener() {
                                @Override
                                public void onYodo1SnsAuthResult(int result) {
                                    // Result 0 is a successful switch and drops the cached friends
                                    // and adapter so the next @ view reloads for the new account;
                                    // result 2 shows the failure toast; any other result is
                                    // ignored.
                                    if (result == 0) {
                                        friendsAdapter = null;
                                        friends = null;
                                        int messageId = UIUtils.getResStringId(context, "drateno_sns_change_account_sucess");
                                        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
                                    } else if (result == 2) {
                                        int messageId = UIUtils.getResStringId(context, "drateno_sns_change_account_failed");
                                        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    },
                    getString(UIUtils.getResStringId(this, "drateno_cancel")), null);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                EditText text = (EditText) findViewById(UIUtils.getResId(this, "drateno_share_status"));
                int selectionEnd = text.getSelectionEnd();
                String content = text.getText().toString();
                String before = content.substring(0, selectionEnd);
                String after = content.substring(selectionEnd);
                // Acts only when the character just before the cursor is a space, which is how a
                // mention inserted by handleMessage ends.
                if (before.endsWith(" ") && before.length() > 0) {
                    int atIndex = before.lastIndexOf('@');
                    int previousSpace = before.substring(0, before.length() - 1).lastIndexOf(' ');
                    // The '@' must come after the last earlier space, so a plain word before the
                    // space, as in "hi @bob word ", is left alone.
                    if (atIndex != -1 && atIndex > previousSpace) {
                        text.setText(before.substring(0, atIndex + 1) + after);
                        text.setSelection(atIndex + 1);
                    }
                }
            }
        }
        // The key is always passed on, so the field's own delete handling still runs after the
        // text has been shortened.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (goBack()) {
                    return true;
                }
            // Reached both for other keys and, by falling through, for back when goBack did not
            // handle it.
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Back on the main layer ends the share as a failure; back on layers 1 or 2 returns to the
     * main layer. Any other child returns false, so the system handles the key.
     */
    private boolean goBack() {
        switch (viewFlipper.getDisplayedChild()) {
            case 0:
                finishWithResult(false);
                return true;
            case 1:
                showMainLayer();
                return true;
            case 2:
                showMainLayer();
                return true;
        }
        return false;
    }

    /**
     * Handles main-thread messages. 1 and 2 show thumbnails after background loads, 3 finishes
     * with success after a posted share, 4 and 5 follow a user, and the remaining code inserts a
     * mention. It returns false in every case.
     */
    @Override
    public boolean handleMessage(Message message) {
        // Messages that arrive after onDestroy has set the flag are dropped, so no view is touched
        // after teardown.
        if (!active) {
            switch (message.what) {
                case 1:
                    showPicThumbnail();
                    break;
                case 2:
                    showVideoThumbnail();
                    break;
                case 3:
                    finishWithResult(true);
                    break;
                // Expects a String array of service type then user id; code 5 expects just a user
                // id and uses the current service. Both follow with a listener that ignores the
                // result.
                case 4:
                    String[] args = (String[]) message.obj;
                    snsHelper.netCreateFriendships(args[0], args[1], null, createNoopListener());
                    break;
                case 5:
                    String uid = (String) message.obj;
                    snsHelper.netCreateFriendships(shareInfo.snsId, uid, null, createNoopListener());
                    break;
                // The message carries a Yodo1SnsUser chosen from the friends list. The main layer
                // is shown again and "@name " is appended, with a space first when the text does
                // not already end in one. For example "hi" becomes "hi @alice ".
                case -16709631:
                    showMainLayer();

                    // click at
                    Yodo1SnsUser user = (Yodo1SnsUser) message.obj;
                    EditText text = (EditText) findViewById(UIUtils.getResId(this, "drateno_share_status"));
                    String status = text.getText().toString();

                    // On Tencent the mention uses the user's uid, elsewhere the screen name.
                    boolean isTencent = Yodo1SNSType.SNSTYPE_TENCENT.getSnsType().equals(shareInfo.snsId);
                    if (status != null) {
                        if (status.length() > 0 && !status.endsWith(" ")) {
                            status += " ";
                        }
                    }
                    status += "@" + (isTencent ? user.uid : user.screenName) + " ";
                    text.setText(status);
                    text.setSelection(status.length());
                    break;
            }
        }
        return false;
    }

    /**
     * Reads a cached friend list from the fs.db file in the app's files directory. Type 0 reads
     * friends, 1 followers, 2 mutual_friends; callers here always pass 0. The row is found by
     * service id and the Codec-encoded uid. It returns null when the file, the row or its users
     * value is missing, when the entry has expired, or when decoding fails.
     */
    private ArrayList<Yodo1SnsUser> loadFriendsFromDb(String snsId, String uid, int type) {
        ArrayList<Yodo1SnsUser> ret = null;

        String table = "friends";
        if (type == 1) {
            table = "followers";
        } else if (type == 2) {
            table = "mutual_friends";
        }
        String hashedUid = Codec.encode(uid.getBytes());
        String dbPath = new File(getFilesDir(), "drateno/db/fs.db").getPath();
        // The file is checked first so a read never creates an empty database; only
        // saveFriendsToDb creates it.
        if (new File(dbPath).exists()) {
            FriendsDbHelper helper = new FriendsDbHelper(this, dbPath, null, 1);
            SQLiteDatabase db = helper.getWritableDatabase();
            Cursor cursor = db.query(table, new String[]{"users"}, "sns_id=? AND uid=?", new String[]{snsId, hashedUid}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String users = cursor.getString(cursor.getColumnIndex("users"));
                if (!TextUtils.isEmpty(users)) {
                    try {
                        String usersStr = new String(Codec.decode(users), "utf-8");
                        Logger.verbose("Yodo1ShareActivity", "usersStr = " + usersStr);
                        JSONObject obj = new JSONObject(usersStr);
                        long expirationData = obj.optLong("expirationData");
                        // Entries carry an absolute expiry in milliseconds; once passed, the cache
                        // counts as empty and callers fetch from the network.
                        if (System.currentTimeMillis() > expirationData) {
                            return null;
                        }
                        JSONArray friendarray = obj.optJSONArray("friendarray");
                        if (friendarray == null) {
                            return null;
                        }
                        ArrayList<Yodo1SnsUser> loaded = new ArrayList<Yodo1SnsUser>();
                        int length = friendarray.length();
                        for (int i = 0; i < length; i++) {
                            Yodo1SnsUser friend = Yodo1SnsUser.createFromJSON(friendarray.getJSONObject(i));
                            loaded.add(friend);
                        }
                        return loaded;
                    } catch (Exception e) {
                        Logger.error("Yodo1ShareActivity", "", e);
                    } finally {
                        cursor.close();
                        db.close();
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }

        return ret;
    }

    /**
     * Opens fs.db at an explicit path. At version 1 onCreate creates the three tables with the
     * same (sns_id, uid, users) columns, so either the read or the write path can create the file.
     */
    static class FriendsDbHelper extends SQLiteOpenHelper {

        public FriendsDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String sqlString = "CREATE TABLE IF NOT EXISTS friends (sns_id TEXT, uid TEXT, users TEXT);";
            db.execSQL(sqlString);
            sqlString = "CREATE TABLE IF NOT EXISTS followers (sns_id TEXT, uid TEXT, users TEXT);";
            db.execSQL(sqlString);
            sqlString = "CREATE TABLE IF NOT EXISTS mutual_friends (sns_id TEXT, uid TEXT, users TEXT);";
            db.execSQL(sqlString);
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        }
    }

    /**
     * Writes the list as an encoded JSON blob with a one-day expiry into the row for this service
     * and encoded uid, updating an existing row or inserting a new one. It returns false when the
     * directory cannot be created or any step throws.
     */
    private boolean saveFriendsToDb(final String snsId, final String uid, final ArrayList<Yodo1SnsUser> users, int type) {
        boolean ret = true;
        {
            try {
                String dbDir = new File(getFilesDir(), "drateno/db").getPath();
                File file = new File(dbDir);
                boolean exists = file.exists();
                if (!exists) {
                    // Plain mkdir fails when the parent drateno directory is missing, so mkdirs is
                    // tried next.
                    exists = file.mkdir();
                    if (!exists) {
                        exists = file.mkdirs();
                    }
                }
                if (exists) {
                    String dbPath = dbDir + "/fs.db";
                    String hashedUid = Codec.encode(uid.getBytes());

                    JSONArray friendarray = new JSONArray();
                    for (Yodo1SnsUser user : users) {
                        friendarray.put(user.toJSON());
                    }
                    JSONObject obj = new JSONObject();
                    // 24 * 3600 * 1000 = 86,400,000 ms, so an entry written at time T stays valid
                    // in loadFriendsFromDb until T plus one day.
                    obj.put("expirationData", System.currentTimeMillis() + 24 * 3600 * 1000L);
                    obj.put("friendarray", friendarray);
                    // The whole JSON document is encoded as UTF-8 bytes before storing, and
                    // loadFriendsFromDb decodes it the same way.
                    String outData = Codec.encode(obj.toString().getBytes("utf-8"));

                    ContentValues values = new ContentValues();
                    values.put("sns_id", snsId);
                    values.put("uid", hashedUid);
                    values.put("users", outData);
                    String table = "friends";
                    if (type == 1) {
                        table = "followers";
                    } else if (type == 2) {
                        table = "mutual_friends";
                    }
                    FriendsDbHelper helper = new FriendsDbHelper(this, dbPath, null, 1);
                    SQLiteDatabase db = helper.getWritableDatabase();
                    Cursor cursor = db.query(table, new String[]{"users"}, "sns_id=? AND uid=?", new String[]{snsId, hashedUid}, null, null, null);
                    // A matching row decides between update and insert, so each service and uid
                    // pair keeps a single row.
                    boolean waited = cursor != null && cursor.moveToFirst();
                    if (!waited) {
                        db.insert(table, null, values);
                    } else {
                        db.update(table, values, "sns_id=? AND uid=?", new String[]{snsId, hashedUid});
                    }
                    cursor.close();
                    db.close();
                } else {
                    ret = false;
                    Logger.verbose("Yodo1ShareActivity", "save friends failed,create db file failed!!!");
                }
            } catch (Exception e) {
                ret = false;
                Logger.error("Yodo1ShareActivity", "", e);
            }
        }
        return ret;
    }

    /**
     * Used for follow requests whose outcome is not shown to the user.
     */
    private Yodo1RequestListener createNoopListener() {
        return new Yodo1RequestListener() {
            @Override
            public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
            }
        };
    }

    /**
     * Handles a post's response on behalf of sharePost and always hides the loading dialog first.
     * On success it shows a toast, with video wording when the request type is 10103, and
     * schedules the finish. On failure ErrorToast gets the first chance; if it shows nothing,
     * known error codes get specific messages and any other gets the generic failure toast.
     */
    private Yodo1RequestListener createShareResultListener(final String snsId) {
        return new Yodo1RequestListener() {
            @Override
            public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
                final Context context = getApplicationContext();
                UIUtils.hideLoadingDialog();
                if (responseObject.isSuccess()) {
                    Toast.makeText(
                            context,
                            getString(responseObject.getRequestType() == 10103 ?
                                    UIUtils.getResStringId(context, "drateno_update_video_success") : UIUtils.getResStringId(context, "drateno_update_status_success")),
                            Toast.LENGTH_LONG).show();
                    // Disabling the right title button during the one-second delay keeps a second
                    // post from being sent.
                    View view = findViewById(UIUtils.getResId(activity, "drateno_title_rightbutton"));
                    if (view != null) {
                        view.setEnabled(false);
                    }
                    // The finish waits one second so the success toast is seen before the screen
                    // closes through handleMessage code 3.
                    handler.sendEmptyMessageDelayed(3, 1000l);
                } else {
                    if (!ErrorToast.showErrorToast(activity, responseObject)) {
                        int errorcode = responseObject.getErrorCode();
                        switch (errorcode) {
                            case 10003:
                                Toast.makeText(context, String.format(UIUtils.getResString(context, "drateno_imagesize_out_of_limit"), 1600, 1600), Toast.LENGTH_SHORT).show();
                                break;
                            case 40306:
                            case 40307:
                                // These two codes trigger a fresh authorization, and the post is
                                // sent again only when it reports success (0).
                                snsUi.authorizeSns(activity, snsId, true, new Yodo1SnsAuthListener() {
                                    @Override
                                    public void onYodo1SnsAuthResult(int result) {
                                        if (result == 0) {
                                            sharePost();
                                        }
                                    }
                                });
                                break;
                            case 40311:
                                Toast.makeText(context, UIUtils.getResString(context, "drateno_already_post"), Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                Toast.makeText(context, UIUtils.getResString(context, "drateno_share_failed"),
                                        Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        };
    }

    /**
     * Receives one page of mutual friends and, for a successful page, requests the next one with a
     * new listener until the last page, then saves the merged list to the cache. Only the first
     * request of a user-started load passes autoAuth true; that request hides the loading dialog
     * and may re-authorize on failure.
     */
    private Yodo1RequestListener createFriendsListener(final String mSelectedSNS, final boolean autoAuth) {
        return new Yodo1RequestListener() {
            @Override
            public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
                // A response after onDestroy is ignored, so no list or view is touched.
                if (active) {
                    return;
                }
                if (autoAuth) {
                    UIUtils.hideLoadingDialog();
                }
                if (responseObject.isSuccess()) {
                    Yodo1SnsUsersPagination fragment = null;
                    Object object = responseObject.getParseObj();
                    if (object != null) {
                        fragment = (Yodo1SnsUsersPagination) object;
                        ArrayList<Yodo1SnsUser> users = fragment.users;
                        if (users != null) {
                            if (friends == null) {
                                friends = new ArrayList<Yodo1SnsUser>();
                            }
                            // Each incoming user replaces any existing entry with the same uid,
                            // and users without a screen name are dropped. For example, friends
                            // [A(uid1)] merged with [A'(uid1), B(uid2, empty name)] becomes [A'].
                            for (Yodo1SnsUser user1 : users) {
                                for (Yodo1SnsUser user2 : friends) {
                                    if (user2.uid.equals(user1.uid)) {
                                        friends.remove(user2);
                                        break;
                                    }
                                }
                                if (!TextUtils.isEmpty(user1.screenName)) {
                                    friends.add(user1);
                                }
                            }
                            // When the friends layer is waiting, it opens as soon as the first
                            // page with users has merged, while later pages keep arriving.
                            if (waitingFriends) {
                                showFriendsLayer(false, false);
                            }
                        }

                        if (snsHelper == null) {
                            Logger.info("Yodo1ShareActivity", "mSNSHelper is null");
                        } else {
                            AccessToken token = snsHelper.getAccessToken(mSelectedSNS);
                            // Pages are fetched one after another with the returned cursor; the
                            // list is marked loaded and cached only after the last page, so a
                            // partial list is never saved.
                            if (fragment.hasMoreItems()) {
                                try {
                                    snsHelper.netGetMutualFriends(mSelectedSNS, token.getUid(), null,
                                            200, fragment.nextCursor, createFriendsListener(mSelectedSNS, false));
                                } catch (Exception e) {
                                    Logger.error("Yodo1ShareActivity", "", e);
                                }
                            } else {
                                friendsLoaded = true;
                                saveFriendsToDb(mSelectedSNS, token.getUid(), friends, 0);
                            }
                        }
                    }
                } else {
                    // Failures on later pages, or on requests without autoAuth, are silent. With
                    // autoAuth, the two authorization error codes start a new authorization and
                    // then open the friends layer with a loading dialog.
                    if (autoAuth) {
                        int errorCode = responseObject.getErrorCode();
                        switch (errorCode) {
                            case 40306:
                            case 40307:
                                snsUi.authorizeSns(activity, mSelectedSNS, true, new Yodo1SnsAuthListener() {
                                    @Override
                                    public void onYodo1SnsAuthResult(int result) {
                                        if (result == 0) {
                                            showFriendsLayer(true, false);
                                        }
                                    }
                                });
                                break;
                        }
                    }
                }
            }
        };
    }


    /**
     * Discards a partly loaded list when the network is available so the fetch restarts from the
     * first page; a fully loaded list, or any list while offline, is shown as is.
     */
    private void reloadFriends() {
        if (!friendsLoaded && AppInfo.isNetworkAvailable(activity)) {
            friends = null;
        }
        showFriendsLayer(true, true);
    }


    /**
     * Stores the same keys that onCreate reads back: the shown layer and whether the friend list
     * finished loading.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("layerindex", layerIndex);
        outState.putBoolean("isNetLoaded", friendsLoaded);
        super.onSaveInstanceState(outState);
    }

}
