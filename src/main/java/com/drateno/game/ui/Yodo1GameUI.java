/*
 * Drives two flows from the main thread: showing the more-games screen and checking for an app
 * update. Each public call throttles repeat taps and fails fast with a toast and a result code
 * when there is no network. Otherwise it may show a cancelable loading dialog, builds the launch
 * intent in a shared field, then fetches data through Yodo1GameHelper. More-games data is served
 * from a saved response until it expires, otherwise fetched and saved. App-update requests race a
 * background timeout, and a CancelState shared by the dialog, the response callback and the timer
 * decides which one reports.
 */
package com.drateno.game.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.widget.Toast;

import com.drateno.common.auth.Destroyable;
import com.drateno.common.state.CancelState;
import com.drateno.common.ui.ErrorToast;
import com.drateno.game.GameVersionInfo;
import com.drateno.game.Yodo1GameHelper;
import com.drateno.sdk.MessageListener;
import com.drateno.sdk.SDKUtils;
import com.drateno.sdk.UIUtils;
import com.drateno.sdk.YoSDKFinalBase;
import com.drateno.sdk.YoSDKManage;
import com.drateno.sdk.Yodo1RequestListener;
import com.drateno.sdk.Yodo1SDKResponse;
import com.drateno.util.AppInfo;
import com.drateno.util.Logger;

import org.json.JSONObject;

public class Yodo1GameUI implements Destroyable, YoSDKFinalBase {
    /**
     * Single shared instance, created lazily by getInstance and cleared by destroy.
     */
    private static Yodo1GameUI instance;
    /**
     * Epoch milliseconds of the last accepted showMoreGames call, used for the one-second
     * throttle; static, so it spans instances.
     */
    private static long lastMoreGamesClick;
    /**
     * Same throttle mark for checkAppUpdate, kept apart so the two flows do not block each other.
     */
    private static long lastAppUpdateClick;
    private Context context;
    private Yodo1GameHelper gameHelper;
    /**
     * Intent for the more-games activity, built in showMoreGames and cleared after each launch; a
     * newer call replaces it, so callbacks keep their own copy.
     */
    private Intent moreGamesIntent;
    /**
     * Intent for the update activity, handled the same way by checkAppUpdate and
     * requestAppVersion.
     */
    private Intent appUpdateIntent;

    public static final Yodo1GameUI getInstance() {
        if (instance == null) {
            instance = new Yodo1GameUI();
        }
        return instance;
    }

    /**
     * Takes the context from YoSDKManage and registers itself with that manager under this class's
     * name.
     */
    private Yodo1GameUI() {
        this.context = YoSDKManage.getInstance().getContext();

        gameHelper = Yodo1GameHelper.getInstance();
        YoSDKManage.getInstance().addManage(Yodo1GameUI.class.getName(), this);
    }

    public final void showMoreGames(final Activity activity,
                                    final boolean quietMode, final Yodo1MoreGamesListener listener) {

        // The work below, including the listener calls made directly in it, runs on the main
        // thread, where dialogs and toasts can be shown.
        YoSDKManage.getInstance().runOnMainThread(new MessageListener() {

            @Override
            public void handleMessage(Message msg) {

                long cdMillis = System.currentTimeMillis();
                // Drops a call that comes within 1000 ms of the last accepted one: with the last
                // accepted at 5000 ms, a call at 5600 ms returns here, while one at 6200 ms is
                // accepted and becomes the new mark.
                if (cdMillis - lastMoreGamesClick < 1000) {
                    if ((cdMillis - 1000) > lastMoreGamesClick) {
                        lastMoreGamesClick = cdMillis - 1000;
                    } else {
                        return;
                    }
                } else {
                    lastMoreGamesClick = cdMillis;
                }
                // Without a network nothing is requested; quiet mode only suppresses the toast,
                // and the listener still gets RESULT_NETWORK_UNAVALABLE.
                if (!AppInfo.isNetworkAvailable(context)) {

                    if (!quietMode) {
                        Toast.makeText(
                                context,
                                context.getString(UIUtils.getResStringId(context,
                                        "drateno_network_unavailable")),
                                Toast.LENGTH_SHORT).show();
                    }

                    if (listener != null) {
                        listener.onMoreGamesResult(Yodo1MoreGamesListener.RESULT_NETWORK_UNAVALABLE);
                    }
                    return;
                }

                // Shared between the dialog's cancel handler and the response callback; once set,
                // the pending response is ignored.
                final CancelState cancelState = new CancelState();

                if (!quietMode) {
                    UIUtils.showLoadingDialog(activity, new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {

                            // Marks the request abandoned before reporting RESULT_ERROR, so the
                            // later response neither hides a dialog nor opens the screen.
                            cancelState.setCancelled(true);

                            if (listener != null) {
                                listener.onMoreGamesResult(Yodo1MoreGamesListener.RESULT_ERROR);
                            }

                        }
                    });
                }

                moreGamesIntent = new Intent(context, Yodo1MoreGamesActivity.class);
                // The activity reads is_quiet_mode and listener back from these extras; the
                // listener travels as whatever SDKUtils.saveObject returns.
                moreGamesIntent.putExtra("is_quiet_mode", quietMode);
                if (listener != null) {
                    moreGamesIntent.putExtra("listener", SDKUtils.saveObject(listener));
                }

                // The intent must exist before this call, since loadMoreGames copies
                // moreGamesIntent on entry.
                loadMoreGames(cancelState, listener);

            }
        });

    }

    public final void checkAppUpdate(final Activity activity,
                                     final String channelId, final boolean showLoading,
                                     final boolean promptAllInfo, final long timeout,
                                     final Yodo1AppUpdateListener listener) {
        YoSDKManage.getInstance().runOnMainThread(new MessageListener() {

            @Override
            public void handleMessage(Message msg) {

                long cdMillis = System.currentTimeMillis();
                if (cdMillis - lastAppUpdateClick < 1000) {
                    if ((cdMillis - 1000) > lastAppUpdateClick) {
                        lastAppUpdateClick = cdMillis - 1000;
                    } else {
                        return;
                    }
                } else {
                    lastAppUpdateClick = cdMillis;
                }
                if (!AppInfo.isNetworkAvailable(context)) {

                    // Here showLoading also switches the toast; the listener gets 2 either way.
                    if (showLoading) {
                        Toast.makeText(
                                context,
                                context.getString(UIUtils.getResStringId(context,
                                        "drateno_network_unavailable")),
                                Toast.LENGTH_SHORT).show();
                    }

                    if (listener != null) {
                        listener.onAppUpdateResult(2);
                    }
                    return;
                }

                final CancelState cancelState = new CancelState();

                if (showLoading) {
                    UIUtils.showLoadingDialog(activity, new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {

                            cancelState.setCancelled(true);

                            if (listener != null) {
                                // Code 4 is the same value that the timeout and failed requests
                                // report.
                                listener.onAppUpdateResult(4);
                            }

                        }
                    });
                }

                appUpdateIntent = new Intent(context, Yodo1AppUpdateActivity.class);
                appUpdateIntent.putExtra("showLoading", showLoading);
                appUpdateIntent.putExtra("promptAllInfo", promptAllInfo);
                if (listener != null) {
                    appUpdateIntent.putExtra("listener", SDKUtils.saveObject(listener));
                }

                // The intent is built first for the same reason as in showMoreGames:
                // requestAppVersion copies it on entry.
                requestAppVersion(channelId, showLoading, promptAllInfo, timeout,
                        cancelState, listener);

            }
        });
    }

    public final void checkAppUpdate(final Activity activity,
                                     final String channelId, final boolean showLoading,
                                     final boolean promptAllInfo,
                                     final Yodo1AppUpdateListener listener) {
        // Uses a 6000 ms timeout, inside the 2000 to 60000 ms range that scheduleTimeout allows.
        checkAppUpdate(activity, channelId, showLoading, promptAllInfo,
                6 * 1000, listener);
    }

    private void loadMoreGames(final CancelState dialogState,
                               final Yodo1MoreGamesListener listener) {
        // Local copy for the network callback, because startMoreGamesActivity nulls the field and
        // another showMoreGames call may replace it before the response arrives.
        final Intent intent = moreGamesIntent;
        try {
            final String mgStr = SDKUtils.loadSavedResponse(context, "more_games");

            Logger.verbose("Yodo1Game", "mgStr = " + mgStr);

            // The saved response is reused only while its expiration stamp lies in the future; a
            // missing stamp reads as 0 through optLong and forces a refresh.
            boolean refreshMgData = (mgStr == null);
            if (!refreshMgData) {
                JSONObject obj = new JSONObject(mgStr);
                if (System.currentTimeMillis() > obj.optLong("expiration")) {
                    refreshMgData = true;
                } else {
                    startMoreGamesActivity(obj, dialogState);
                }
            }

            if (refreshMgData) {
                gameHelper.netGetMoreGames(new Yodo1RequestListener() {

                    @Override
                    public void onYodo1RequestComplete(
                            Yodo1SDKResponse responseObject) {

                        // After a dialog cancel the result has already been reported, so nothing
                        // more is done.
                        if (dialogState.isCancelled()) {
                            return;
                        }

                        UIUtils.hideLoadingDialog();
                        int result = MoreGamesResults.toResultCode(responseObject);
                        if (responseObject.isSuccess()) {
                            // A result of 0 is RESULT_OK from MoreGamesResults, meaning the game
                            // list is present and not empty.
                            if (result == 0) {
                                // success recv data
                                try {
                                    JSONObject obj = responseObject.getResponse();
                                    // Stamps the cached copy to expire 30 minutes (1,800,000 ms)
                                    // from now; a caching failure is ignored and the screen still
                                    // opens.
                                    obj.put("expiration", System.currentTimeMillis() + 30 * 60 * 1000);
                                    SDKUtils.saveResponse(context, "more_games", obj.toString());
                                } catch (Exception ex) {
                                }

                                // Puts back the intent built for this call, since the field may
                                // have been cleared or replaced while the request was pending.
                                moreGamesIntent = intent;
                                startMoreGamesActivity(responseObject.getResponse(), dialogState);
                            } else {
                                // http succ but bad datas

                                if (listener != null) {
                                    // Here result is RESULT_HAS_NO_DATA, and the screen is not
                                    // opened.
                                    listener.onMoreGamesResult(result);
                                }
                            }

                        } else {
                            // http failed
                            boolean isQuietMode = intent.getBooleanExtra("is_quiet_mode", false);
                            // Quiet mode is read back from the captured intent, because the flag
                            // itself is not kept on this object.
                            if (!isQuietMode) {
                                ErrorToast.showErrorToast(context, responseObject);
                            }

                            if (listener != null) {
                                // Here result is RESULT_NETWORK_UNAVALABLE for error code 10101
                                // and RESULT_ERROR otherwise.
                                listener.onMoreGamesResult(result);
                            }
                        }

                    }
                });
            }
        } catch (Exception ex) {
            // Failures such as an unparseable saved response end here as RESULT_ERROR; in that
            // case no network request is made.
            Logger.error("Yodo1Game", "", ex);
            if (listener != null) {
                listener.onMoreGamesResult(Yodo1MoreGamesListener.RESULT_ERROR);
            }
        }

    }

    private void startMoreGamesActivity(JSONObject obj, CancelState dialogState) {
        // A cancelled dialog means the result was already reported, so the launch is skipped; the
        // field is cleared either way.
        if (!dialogState.isCancelled()) {
            UIUtils.hideLoadingDialog();
            moreGamesIntent.putExtra("data", SDKUtils.saveObject(obj));
            context.startActivity(moreGamesIntent);
        }
        moreGamesIntent = null;
    }

    private void scheduleTimeout(final CancelState dialogState, long timeout, final Yodo1AppUpdateListener listener) {
        // Schedule a timeout task for the user. Only one callback will be
        // called.
        boolean isSetTimeOut = false;
        // Clamps a positive timeout to 2000 to 60000 ms: 6000 stays 6000, 500 becomes 2000, 90000
        // becomes 60000; zero or negative starts no timer.
        if (timeout <= 0) {// no timeout
            isSetTimeOut = false;
        } else {
            final long minTimeout = 2 * 1000;
            final long maxTimeout = 60 * 1000;
            isSetTimeOut = true;
            if (timeout < minTimeout) {
                timeout = minTimeout;
            }
            if (timeout > maxTimeout) {
                timeout = maxTimeout;
            }
        }

        // Local class, so its thread can read dialogState; fired records that this timer has
        // already reported.
        class TimeoutRecorder {
            boolean fired;
            long deadline;
            long startTime;
            Yodo1AppUpdateListener listener;

            TimeoutRecorder(long timeout,
                            Yodo1AppUpdateListener listener) {

                this.listener = listener;
                startTime = System.currentTimeMillis();
                deadline = startTime + timeout;
            }

            void start() {
                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        // Counts down in 100 ms sleeps by advancing startTime, so 6000 ms takes 60
                        // steps, and an interrupted sleep still counts as 100 ms; it stops early
                        // once fired or once the response or the dialog has set the cancel state.
                        while (startTime < deadline) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            startTime += 100;
                            if (fired) {
                                return;
                            }
                            if (dialogState.isCancelled()) {
                                return;
                            }
                        }

                        // Checks and sets the cancel state under the same lock the response
                        // callback uses, so the timer and the response never both report.
                        synchronized (dialogState) {
                            if (fired) {
                                return;
                            }
                            if (dialogState.isCancelled()) {
                                return;
                            }

                            fired = true;
                            dialogState.setCancelled(true);
                        }

                        // The dialog and the listener are handled on the main thread; the timeout
                        // reports 4, like a user cancel.
                        YoSDKManage.getInstance().runOnMainThread(new MessageListener() {

                            @Override
                            public void handleMessage(Message msg) {
                                UIUtils.hideLoadingDialog();
                                if (TimeoutRecorder.this.listener != null) {
                                    TimeoutRecorder.this.listener.onAppUpdateResult(4);
                                }
                            }
                        });

                        return;
                    }
                }).start();
            }
        }

        TimeoutRecorder recordTime = null;
        if (isSetTimeOut) {
            recordTime = new TimeoutRecorder(timeout, listener);
        }

        if (recordTime != null) {
            recordTime.start();
        }
    }

    private void requestAppVersion(final String channelId,
                                   final boolean showLoading,
                                   final boolean promptAllInfo, long timeout,
                                   final CancelState dialogState,
                                   final Yodo1AppUpdateListener listener) {
        // Captured for the callback, which restores it before launching, as in loadMoreGames.
        final Intent intent = appUpdateIntent;
        gameHelper.netGetAppVersionInfo(channelId, new Yodo1RequestListener() {

            @Override
            public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {

                // Claims the result for this response; if the dialog was cancelled or the timeout
                // fired first, the response is dropped.
                synchronized (dialogState) {
                    if (dialogState.isCancelled()) {
                        return;
                    }
                    dialogState.setCancelled(true);
                }

                UIUtils.hideLoadingDialog();
                if (responseObject.isSuccess()) {
                    final GameVersionInfo gameVersionInfo = (GameVersionInfo) responseObject.getParseObj();
                    int versionCode = AppInfo.getVersionCode(YoSDKManage.getInstance().getContext());
                    // Compares the installed version code with the server's: installed 5 against a
                    // latest of 7 and a minimum of 6 gives both hasUpdates and forceUpdate.
                    boolean hasUpdates = versionCode < gameVersionInfo.versionCode;
                    boolean forceUpdate = versionCode < gameVersionInfo.minVersionCode;

                    // The update screen opens when a newer version exists or when promptAllInfo
                    // asks for it anyway; only otherwise is the listener called here.
                    if (hasUpdates || promptAllInfo) {
                        appUpdateIntent = intent;
                        startAppUpdateActivity(responseObject.getResponse());
                    } else {
                        if (listener != null) {
                            // Starts at 1, becomes 0 when an update exists and 3 when the minimum
                            // is not met, with 3 overriding 0.
                            int result = 1;
                            if (hasUpdates) {
                                result = 0;
                            }
                            if (forceUpdate) {
                                result = 3;
                            }
                            listener.onAppUpdateResult(result);
                        }
                    }
                } else {
                    // A failed request reports 4; the error toast shows only when the loading UI
                    // was requested.
                    if (listener != null) {
                        listener.onAppUpdateResult(4);
                    }

                    if (showLoading) {
                        ErrorToast.showErrorToast(context, responseObject);
                    }
                }

            }
        });

        // Timing starts after the request is issued and races it through the shared cancel state.
        scheduleTimeout(dialogState, timeout, listener);

    }

    /**
     * Unlike startMoreGamesActivity it does not check the cancel state, because requestAppVersion
     * has already claimed it.
     */
    private void startAppUpdateActivity(JSONObject obj) {
        UIUtils.hideLoadingDialog();
        appUpdateIntent.putExtra("data", SDKUtils.saveObject(obj));
        context.startActivity(appUpdateIntent);
        appUpdateIntent = null;
    }

    @Override
    public void destroy() {
        // Only the static reference is dropped; the next getInstance builds and registers a new
        // instance.
        instance = null;
    }

}
