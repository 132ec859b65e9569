package com.hg.dynamitefishing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.hg.android.Configuration;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCGLView;
import com.hg.android.cocos2d.CCScheduler;
import com.hg.android.mg.MoreGames;
import com.hg.dynamitefishing.analytics.IAnalytics;
import com.hg.dynamitefishing.dlc.IapHelper;
import com.hg.dynamitefishing.scenes.MenuScene;
import com.drateno.localization.Yodo1MoneyManage;
import com.drateno.localization.Yodo1Tools;
import com.drateno.localization.Yodo1UnlockMapManage;
import com.drateno.localization.Yodo1WindowFocusManage;
import com.drateno.sdk.game.Drateno4GameBasic;
import com.drateno.sdk.game.Drateno4GameSmsPay;
import com.drateno.sdk.game.Drateno4GameSmsPayListener;
import com.drateno.sdk.game.channel.YgIChannelConst;
import com.welrivel.ido155.dynamitefishing.R;

import java.util.HashMap;
import java.util.UUID;

/**
 * The game activity that MainGroup hosts: it shows the director's view, builds the game's global
 * state and runs the menu, the first scene. Scenes reach it through instance; its handler takes
 * their messages (purchases, the options, the exit and help dialogs), and it owns the sound and
 * option dialogs that write the "options" preferences.
 */
public class Main extends Activity implements IAnalytics, CCGLView.AppDelegate {
	public static Main instance;

	private static final int DIALOG_SOUND = 1;
	private static final int DIALOG_ACCELEROMETER = 2;

	private static final HashMap<String, Typeface> typefaces = new HashMap<String, Typeface>();

	public Handler handler;
	/** Set while the activity is paused, and through the first frame after it resumes. */
	public boolean isPaused;
	public IapHelper iapHelper;

	private View loader;
	private boolean canShowSettingMenu = true;
	private boolean hasAd = Config.ADMOB;
	private UUID uuid;
	private final Yodo1WindowFocusManage windowFocusManage = new Yodo1WindowFocusManage();
	private final Yodo1MoneyManage moneyManage = new Yodo1MoneyManage();
	private final Yodo1UnlockMapManage unlockMapManage = new Yodo1UnlockMapManage();

	public static Main getInstance() {
		return instance;
	}

	/**
	 * The font of that name from the assets' fonts folder, loaded once; the default font for none.
	 */
	public static Typeface getTypeface(String fontName) {
		if (fontName == null || fontName.length() == 0)
			return Typeface.DEFAULT;
		Typeface typeface = typefaces.get(fontName);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(ResHandler.getContext().getAssets(), "fonts/" + fontName + ".ttf");
			typefaces.put(fontName, typeface);
		}
		return typeface;
	}

	/**
	 * Whether the game is published on the mobile operator's channels.
	 */
	public static boolean publishChannelIsCmccGroup() {
		String channel = Drateno4GameBasic.getInstance().getPublishChannelName(ResHandler.getContext());
		return channel.equals(YgIChannelConst.GAME_CHANNEL_NAME_CMCC) || channel.equals(YgIChannelConst.GAME_CHANNEL_NAME_CMCC_MM);
	}

	/**
	 * The order matters: the game's state reads instance, the resources and the director's view,
	 * and the menu needs that state.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;

		CCDirector director = CCDirector.sharedDirector();
		View view = director.createOpenGLView(this);
		ResHandler.setup(this, director.winSize());
		setContentView(R.layout.main);
		((ViewGroup) findViewById(R.id.rootView)).addView(view, 0);
		view.requestFocus();
		director.openGLView().app = this;
		loader = findViewById(R.id.IngameLoaderLayout);

		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				onMessage(msg.what);
			}
		};
		iapHelper = new IapHelper(this);
		iapHelper.onCreate();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (!prefs.contains("uuid"))
			prefs.edit().putString("uuid", UUID.randomUUID().toString()).commit();
		uuid = UUID.fromString(prefs.getString("uuid", null));

		Globals.sharedInstance();
		director.runWithScene(MenuScene.scene());

		MoreGames.init(MainGroup.getInstance());
	}

	@Override
	protected void onStart() {
		super.onStart();
		iapHelper.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		iapHelper.onConnect();
	}

	@Override
	protected void onStop() {
		iapHelper.onDisconnect();
		iapHelper.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		iapHelper.purge();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isPaused = true;
		if (gameRuns())
			Globals.gameScene.pauseGameUpdate();
		else
			Globals.audiobundle.pause();
		CCDirector.sharedDirector().pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CCDirector.sharedDirector().resume();
		if (gameRuns())
			Globals.gameScene.resumeGameUpdate();
		else
			Globals.audiobundle.resume();
		CCScheduler.sharedScheduler().scheduleSelector("pauseSeen", this, 0, false);
	}

	/**
	 * Runs after the first frame's scene update, so a running game has seen isPaused by then.
	 */
	public void pauseSeen(float dt) {
		isPaused = false;
		CCScheduler.sharedScheduler().unscheduleSelector("pauseSeen", this);
	}

	private boolean gameRuns() {
		return Globals.gameScene != null && CCDirector.sharedDirector().runningScene() == Globals.gameScene;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		windowFocusManage.notifyWindowFocusChanged(hasFocus);
	}

	/**
	 * The Menu key goes to the window, which opens the options menu; the director's view, whose
	 * scenes take every key, gets the others.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return event.getKeyCode() != KeyEvent.KEYCODE_MENU && super.dispatchKeyEvent(event);
	}

	/** Keys the director's view did not get (it has lost the focus) go to it here. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		CCGLView view = CCDirector.sharedDirector().openGLView();
		return !view.hasFocus() && view.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		CCGLView view = CCDirector.sharedDirector().openGLView();
		return !view.hasFocus() && view.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
	}

	@Override
	public void setLoaderVisibility(boolean visible) {
		setIngameLoaderVisibility(visible);
	}

	public void setIngameLoaderVisibility(final boolean visible) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loader.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		});
	}

	/** The messages scenes send through handler. */
	private void onMessage(int what) {
		switch (what) {
		case 10:
			openOptionsMenu();
			break;
		case 11:
			startPay(this, "product_unlock");
			break;
		case 12:
			startPay(this, "product_money3000");
			break;
		case 13:
			startPay(this, "product_money1500_3");
			break;
		case 14:
			startPay(this, "product_bomb_5");
			break;
		case 15:
			startPay(this, "product_boat");
			break;
		case 16:
			startPay(this, "product_double");
			break;
		case 18:
			Drateno4GameBasic.getInstance().exitGame(this, new Drateno4GameBasic.Drateno4GameExitListener() {
				@Override
				public void onGameExit(boolean exit) {
					if (exit)
						MainGroup.getInstance().finish();
				}
			});
			break;
		case 41:
			startPay(this, "product_money2000");
			break;
		case 42:
			startPay(this, "product_money5000");
			break;
		case 43:
			startPay(this, "product_unlock_map");
			break;
		case 66:
			showHelp();
			break;
		}
	}

	/** The in-game help: the tutorial's hints on the controls. */
	private void showHelp() {
		int[] hints = { R.string.T_HELP_FIRST_START_MOVE_02, R.string.T_HELP_FIRST_START_SHOOT_03,
				R.string.T_HELP_FIRST_START_THROW_04, R.string.T_HELP_FIRST_START_COLLECT_05,
				R.string.T_HELP_FIRST_START_TIME_07 };
		StringBuilder text = new StringBuilder();
		for (int hint : hints)
			text.append(getString(hint)).append('\n');
		new AlertDialog.Builder(this).setTitle(R.string.T_INGAME_MENU_HELP).setMessage(text.toString().trim())
				.setPositiveButton(R.string.T_MENU_OK, null).show();
	}

	/** Buys the product; on success what it is for is granted. */
	public void startPay(Context ctx, String productId) {
		startPay(ctx, productId, null);
	}

	/** Buys the product; the listener, when given, hears the end instead and grants the product. */
	public void startPay(final Context ctx, final String productId, final Drateno4GameSmsPayListener listener) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Drateno4GameSmsPay.getInstance().pay((Activity) ctx, productId, listener != null ? listener : new Drateno4GameSmsPayListener() {
					@Override
					public void onSuccess() {
						grant(productId);
					}

					@Override
					public void onFailed() {
					}

					@Override
					public void onCanceled() {
					}
				});
			}
		});
	}

	private void grant(String productId) {
		switch (productId) {
		case "product_unlock":
			unLockSuccess();
			break;
		case "product_bomb_5":
			Globals.addBombWeaponNum(5);
			break;
		case "product_boat":
			Globals.purchasedBoats.add(Globals.getRMBBoat());
			Globals.saveGame();
			break;
		case "product_double":
			Globals.setBuyedDouble();
			break;
		case "product_unlock_map":
			unlockMapManage.notifyMapUnlockChanged();
			break;
		case "product_money2000":
			addMoney(2000);
			break;
		case "product_money3000":
			addMoney(3000);
			break;
		case "product_money5000":
			addMoney(5000);
			break;
		case "product_money1500_3":
			addMoney(1500);
			break;
		}
	}

	private void addMoney(int amount) {
		Globals.curMoney += amount;
		Globals.addMoneyToSavegames(amount);
		moneyManage.notifyMoneyChanged();
	}

	/** The full game is bought. */
	public void unLockSuccess() {
		Globals.setBuyedGame();
		Globals.saveGame();
	}

	public void trackPageView(String page, boolean flag) {
		if (MainGroup.useGoogleAnalytics == MainGroup.GOOGLE_ANALYTICS_ON)
			GoogleAnalyticsTracker.getInstance().trackPageView(page);
	}

	public void trackEvent(String category, String action, String label, int value) {
		if (MainGroup.useGoogleAnalytics == MainGroup.GOOGLE_ANALYTICS_ON)
			GoogleAnalyticsTracker.getInstance().trackEvent(category, action, label, value);
	}

	/** In-app purchases are configured and the host allows them. */
	public boolean isIapAllowed() {
		return Configuration.getFeature(IapHelper.FEATURE_INAPP_PURCHASE) != null && MainGroup.getInstance().inappBillingAllowed();
	}

	public boolean canDisplayBilling() {
		return isIapAllowed();
	}

	/** Ad removal can still be bought. */
	public boolean canDisplayPurchaseIap() {
		return Config.ADMOB && isIapAllowed() && !iapHelper.isItemPurchased("remove_ads");
	}

	/** This build carries no offer wall. */
	public boolean hasSponsorPay() {
		return false;
	}

	/** Without an offer wall no currency is earned there. */
	public void checkSponsorPay() {
	}

	public boolean hasAd() {
		return hasAd && !Globals.hasRemovedAds;
	}

	public void setHasAd(boolean hasAd) {
		this.hasAd = hasAd;
	}

	/** Ads are off in this build (Config.ADMOB): there is no ad to show. */
	public void showAd() {
	}

	/** Whether the options menu may open (not while the start warning shows). */
	public void setCanShowSettingMenu(boolean canShow) {
		canShowSettingMenu = canShow;
	}

	/** This install's user id, kept in this activity's preferences. */
	public UUID getUuid() {
		return uuid;
	}

	public Yodo1WindowFocusManage getWindowFocusManage() {
		return windowFocusManage;
	}

	public Yodo1MoneyManage getMoneyManage() {
		return moneyManage;
	}

	public Yodo1UnlockMapManage getUnlockMapManage() {
		return unlockMapManage;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.options_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.vibra).setChecked(Globals.vibrate);
		return canShowSettingMenu;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.settings_sound:
			showDialog(DIALOG_SOUND);
			return true;
		case R.id.vibra:
			Globals.vibrate = !Globals.vibrate;
			options().putBoolean("vibrate", Globals.vibrate).commit();
			return true;
		case R.id.accelerometer:
			showDialog(DIALOG_ACCELEROMETER);
			return true;
		case R.id.info:
			Yodo1Tools.getInstance().showAbout();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private SharedPreferences.Editor options() {
		return getSharedPreferences("options", Context.MODE_PRIVATE).edit();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		final Dialog dialog = new Dialog(this);
		switch (id) {
		case DIALOG_SOUND:
			dialog.setTitle(R.string.T_MENU_OPTIONS_SOUND);
			dialog.setContentView(R.layout.sound_settings);
			((SeekBar) dialog.findViewById(R.id.seekbar_music)).setOnSeekBarChangeListener(new Volume() {
				@Override
				void set(float volume) {
					Globals.audiobundle.setMusic(volume > 0);
					Globals.audiobundle.setVolumeMusic(volume);
					Globals.audiobundle.playLastLoop();
					options().putBoolean("music", volume > 0).putFloat("volumeMusic", volume).commit();
				}
			});
			((SeekBar) dialog.findViewById(R.id.seekbar_sfx)).setOnSeekBarChangeListener(new Volume() {
				@Override
				void set(float volume) {
					Globals.audiobundle.setSfx(volume > 0);
					Globals.audiobundle.setVolumeSfx(volume);
					options().putBoolean("sfx", volume > 0).putFloat("volumeSfx", volume).commit();
				}
			});
			closeWith(dialog, R.id.button_audio_back);
			// The home scene hid its buttons for the dialog.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface d) {
					if (Globals.homeScene != null)
						Globals.homeScene.buttonMenu.setVisible(true);
				}
			});
			return dialog;
		case DIALOG_ACCELEROMETER:
			dialog.setTitle(R.string.T_MENU_OPTIONS_ACCELEROMETER);
			dialog.setContentView(R.layout.accl_settings);
			((CheckBox) dialog.findViewById(R.id.checkbox_accelerometer)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton button, boolean checked) {
					Globals.hasAccelerometer = checked;
					options().putBoolean("hasAccelerometer", checked).commit();
				}
			});
			((SeekBar) dialog.findViewById(R.id.seekbar_accelerometer)).setOnSeekBarChangeListener(new Volume() {
				@Override
				void set(float value) {
					Globals.acclSensibility = value * 100;
					options().putFloat("acclSensibility", Globals.acclSensibility).commit();
				}
			});
			closeWith(dialog, R.id.button_accl_back);
			return dialog;
		}
		return super.onCreateDialog(id);
	}

	/** Each showing starts from the current settings. */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_SOUND:
			AudioBundle audio = Globals.audiobundle;
			((SeekBar) dialog.findViewById(R.id.seekbar_music)).setProgress(audio.music() ? (int) (audio.volumeMusic() * 100) : 0);
			((SeekBar) dialog.findViewById(R.id.seekbar_sfx)).setProgress(audio.sound() ? (int) (audio.volumeSfx() * 100) : 0);
			break;
		case DIALOG_ACCELEROMETER:
			((CheckBox) dialog.findViewById(R.id.checkbox_accelerometer)).setChecked(Globals.hasAccelerometer);
			((SeekBar) dialog.findViewById(R.id.seekbar_accelerometer)).setProgress((int) Globals.acclSensibility);
			break;
		}
	}

	private static void closeWith(final Dialog dialog, int buttonId) {
		dialog.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/** A 0 to 100 bar the player moves, as a value from 0 to 1. */
	private abstract static class Volume implements SeekBar.OnSeekBarChangeListener {
		abstract void set(float value);

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			if (fromUser)
				set(progress / 100f);
		}

		@Override
		public void onStartTrackingTouch(SeekBar bar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
		}
	}
}
