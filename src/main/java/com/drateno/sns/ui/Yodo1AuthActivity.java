/*
 * Shows an authorization page in a WebView and reports the outcome to a listener kept in a static
 * field. A caller sets the listener with setAuthListener, then starts the activity with URL and
 * title extras. onCreate clears session cookies, configures the WebView and loads the URL. Each
 * redirect is passed with the listener to Yodo1SnsHelper.parseAuthResultFromUrl, and once that
 * reports it handled the URL, the screen closes.
 */
package com.drateno.sns.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.Yodo1WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateno.common.ui.Yodo1BaseActivity;
import com.drateno.sdk.UIUtils;
import com.drateno.sns.Yodo1SnsAuthListener;
import com.drateno.sns.Yodo1SnsHelper;
import com.drateno.util.Logger;

public class Yodo1AuthActivity extends Yodo1BaseActivity implements View.OnClickListener {

	public static final String EXTRA_URL = "url";

	public static final String EXTRA_TITLE = "title";

	/**
	 * Static so the launcher can set it before the activity exists; it is shared by all instances,
	 * and the most recent setAuthListener call wins.
	 */
	private static Yodo1SnsAuthListener authListener;

	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setContentView(UIUtils.getResLayout(this, "drateno_auth"));
		try {
			CookieSyncManager.createInstance(this);
		    CookieSyncManager.getInstance().startSync();
		    // Session cookies from earlier page loads are removed before the URL is loaded.
		    CookieManager.getInstance().removeSessionCookie();
		} catch (Exception e) {
			// cookie cleanup is best effort
		}
		
		Intent intent = getIntent();
		String url = intent.getStringExtra(EXTRA_URL);
		String title = intent.getStringExtra(EXTRA_TITLE);
		Log.v("Yodo1AuthActivity", "title=" + title);
		// The title view is shown only when a non-empty title was passed; otherwise it keeps its
		// layout visibility.
		if (!TextUtils.isEmpty(title)) {
			TextView titleText = (TextView) findViewById(UIUtils.getResId(this,
					"drateno_title"));
			titleText.setVisibility(View.VISIBLE);
			titleText.setText(title);
		}
		ImageView backBtn = (ImageView) findViewById(UIUtils.getResId(this,
				"drateno_title_back"));
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);

		if (webView == null) {
			webView = (WebView) findViewById(UIUtils.getResId(this,
					"drateno_webview"));
			
			WebChromeClient webClient = new WebChromeClient() {
				@Override
				public void onCloseWindow(WebView window) {
					Logger.info("Yodo1AuthActivity", "close window: " + window);
					super.onCloseWindow(window);
					// A page calling window.close() ends the activity without notifying the
					// listener.
					finish();
				}
			};
			webView.setWebChromeClient(webClient);
			Yodo1WebViewClient webViewClient = new Yodo1WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					Logger.info("Yodo1AuthActivity", "onPageStarted webview connect to: " + url);
					// Each page start shows the loading dialog; finish and error both hide it, so
					// a failed load does not leave it up.
					UIUtils.showLoadingDialog(Yodo1AuthActivity.this);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					Logger.info("Yodo1AuthActivity", "onPageFinished url: " + url);
					UIUtils.hideLoadingDialog();
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					Logger.info("Yodo1AuthActivity", "onReceivedError errorCode: " + errorCode + ",description=" + description + ",failingUrl=" + failingUrl);
					UIUtils.hideLoadingDialog();
				}
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView view,
						String url) {
					Logger.info("Yodo1AuthActivity", "shouldOverrideUrlLoading url: " + url);
					super.shouldOverrideUrlLoading(view, url);
					// the auth result arrives in a redirect url; once parsed the page is closed
					boolean isHandle = Yodo1SnsHelper.parseAuthResultFromUrl(url, authListener);
					Activity activity = Yodo1AuthActivity.this;
					// Returning true keeps the WebView from loading the redirect target; loading
					// stops and the dialog is hidden before finishing.
					if (isHandle) {
						view.stopLoading();
						UIUtils.hideLoadingDialog();
						activity.finish();
						return true;
					} else {
						// An unhandled URL is still blocked while the activity is finishing;
						// otherwise false lets the WebView load it normally.
						if (activity != null & activity.isFinishing()) {
							return true;
						} else {
							return false;
						}
					}
				}
				
				@Override
				public void onReceivedSslError(WebView view,
						SslErrorHandler handler, SslError error) {
					Logger.info("Yodo1AuthActivity", "onReceivedSslError:" + error);
					// Cancelling stops the load on any certificate error instead of proceeding.
					handler.cancel();
				}

			};
			webView.setWebViewClient(webViewClient);
			WebSettings settings = webView.getSettings();
			settings.setSaveFormData(true);
			settings.setJavaScriptEnabled(true);
			settings.setSupportZoom(false);
			settings.setJavaScriptCanOpenWindowsAutomatically(true);
			// LOAD_NO_CACHE makes every load go to the network rather than the cache.
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			settings.setSavePassword(false);
		}

		webView.loadUrl(url);
	}

	@Override
	public void onDestroy() {
		// The dialog may still be showing from a page start, so it is hidden before the WebView is
		// dropped.
		UIUtils.hideLoadingDialog();
		webView.stopLoading();
		webView = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Leaving with the back button counts as a cancel: result 1, which the share flow maps to
		// a canceled share.
		if (v.getId() == UIUtils.getResId(this, "drateno_title_back")) {
			finish();
			if (authListener != null) {
				authListener
						.onYodo1SnsAuthResult(1);
			}
		}
	}

	static void setAuthListener(Yodo1SnsAuthListener listener) {
		authListener = listener;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		resizeParentView();
	}

	/**
	 * Re-reads the window width and height dimension resources, which resolve for the current
	 * configuration, and applies them to the parent view if it exists.
	 */
	private void resizeParentView() {
		View parentview = findViewById(UIUtils.getResId(this, "drateno_auth_parentview"));
		if (parentview != null) {
			parentview.getLayoutParams().height = getResources().getDimensionPixelSize(UIUtils.getResDimension(this, "drateno_auth_window_height"));
			parentview.getLayoutParams().width = getResources().getDimensionPixelSize(UIUtils.getResDimension(this, "drateno_auth_window_width"));
			parentview.invalidate();
		}
	}
}
