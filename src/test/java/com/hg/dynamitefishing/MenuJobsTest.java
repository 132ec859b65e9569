/*
 * Drives the game through GameHost under Robolectric and checks what the main menu and its dialogs
 * do: the first-launch warning, starting a level, paying through the SMS pay SDK, the sound,
 * vibration and tilt settings, exiting, the more-games page and the menu's music and explosions.
 * Most tests begin with menu(), which launches and clears the warning. They then touch items by
 * name and advance game time with GameHost.run. Pay flags and the channel factory's fields are
 * static, so unpay resets them after each test, and the settings tests relaunch with
 * GameHost.start to show their values were kept.
 */
package com.hg.dynamitefishing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.SeekBar;

import com.drateno.sdk.game.Drateno4GameSmsPay;
import com.drateno.sdk.game.Drateno4GameSmsPayListener;
import com.drateno.sdk.game.channel.YgChannelAdapterFactory;
import com.drateno.sdk.game.channel.YgChannelAdapterTencent;
import com.drateno.sdk.game.channel.YgIChannelConst;
import com.hg.android.cocos2d.CCMenu;
import com.hg.android.cocos2d.CCNode;
import com.hg.dynamitefishing.scenes.GameScene;
import com.hg.dynamitefishing.scenes.MapScene;
import com.hg.dynamitefishing.scenes.MenuScene;
import com.welrivel.ido155.dynamitefishing.R;

import cn.emagsoftware.gamebilling.api.GameInterface;
import com.tencent.webnet.WebNetInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The jobs of the main menu and of the option dialogs, tried from MainGroup as a player would. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {
	/**
	 * The pay flags, the activated set and the channel factory's cached adapter and pay channel id
	 * are static and outlive a test, so they are reset after each one; otherwise a paid flag set
	 * in one test would make the next test's purchases succeed.
	 */
	@After
	public void unpay() {
		GameInterface.paid = false;
		GameInterface.activated.clear();
		WebNetInterface.paid = false;
		ReflectionHelpers.setStaticField(YgChannelAdapterFactory.class, "currChannelAdapter", null);
		ReflectionHelpers.setField(YgChannelAdapterFactory.getInstance(), "specificPayChannelId", -1);
	}

	/** A launch, with the first-launch warning touched away and the menu's items slid in. */
	private static MenuScene menu() {
		GameHost.start();
		GameHost.touch(10, 10);
		GameHost.run(2);
		return (MenuScene) GameHost.scene();
	}

	/** Presses a key on the bar, as a player moving it does. */
	private static void press(SeekBar bar, int keyCode, int times) {
		// Each call is one key-down, and a SeekBar moves by its key increment per key-down, so
		// times counts the steps the bar moves.
		for (int i = 0; i < times; i++)
			bar.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	/** The warning covers the menu, whose items take no touch, or neither. */
	private static void assertWarning(boolean shown, MenuScene menu) {
		CCNode warning = ReflectionHelpers.getField(menu, "warningLayer");
		CCMenu items = ReflectionHelpers.getField(menu, "menu");
		// The warning counts as shown exactly while it is attached to a parent, and the menu's
		// items accept touches exactly while it is not.
		assertEquals(shown, warning.parent() != null);
		assertEquals(!shown, items.isTouchEnabled());
	}

	@Test
	public void theFirstLaunchWarningShowsUntilATouchTheBackKeyOrTheEndOfItsScroll() {
		GameHost.start();
		MenuScene menu = (MenuScene) GameHost.scene();
		assertWarning(true, menu);
		// While the warning shows, the menu key opens no options menu; after the touch dismisses
		// the warning, the same key does.
		GameHost.key(KeyEvent.KEYCODE_MENU);
		assertNull(GameHost.optionsMenu());
		GameHost.touch(10, 10);
		assertWarning(false, menu);
		GameHost.key(KeyEvent.KEYCODE_MENU);
		assertNotNull(GameHost.optionsMenu());

		GameHost.start();
		menu = (MenuScene) GameHost.scene();
		// The back key dismisses the warning without raising a dialog, although on the cleared
		// menu the same key asks to exit.
		GameHost.key(KeyEvent.KEYCODE_BACK);
		assertWarning(false, menu);
		assertNull(ShadowDialog.getLatestDialog());

		GameHost.start();
		menu = (MenuScene) GameHost.scene();
		// The warning still shows after 13 s of game time and is gone 1.5 s later, so its scroll
		// ends between 13 and 14.5 s after launch.
		GameHost.run(13);
		assertWarning(true, menu);
		GameHost.run(1.5f);
		assertWarning(false, menu);
	}

	@Test
	public void startBeginsTheTutorialLevel() {
		menu();
		GameHost.touchItem("startGame");
		assertTrue(GameHost.scene() instanceof GameScene);
		assertEquals(1, Globals.curLevel.type);
	}

	@Test
	public void afterTheTutorialStartAsksToPayAndUnpaidStaysOnTheMenu() {
		MenuScene menu = menu();
		// Once the tutorial is over, start asks to pay; with no paid flag the purchase does not go
		// through, so a second later the same menu scene is still current and the game is not
		// marked bought.
		Globals.tutorialLevel = false;
		GameHost.touchItem("startGame");
		GameHost.run(1);
		assertSame(menu, GameHost.scene());
		assertFalse(Globals.isBuyGame());
		assertFalse(Drateno4GameSmsPay.getInstance().isPaid(Main.instance, "product_unlock"));
	}

	@Test
	public void paidStartReachesTheMapWhereABoughtMoneyPackRaisesTheMoneyShown() {
		menu();
		Globals.tutorialLevel = false;
		// With the pay flag set, the first touch buys the game and the second one opens the map.
		GameInterface.paid = true;
		GameHost.touchItem("startGame");
		assertTrue(Globals.isBuyGame());
		GameHost.touchItem("startGame");
		assertTrue(GameHost.scene() instanceof MapScene);

		int money = Globals.curMoney;
		// What the bank's 2000 pack sends (channel 155's bank lists no item).
		Main.instance.handler.sendEmptyMessage(41);
		// The message is handled within this short run; for example, with 500 money before,
		// Globals then holds 2500 and the map's money label reads "2500;".
		GameHost.run(0.1f);
		assertEquals(money + 2000, Globals.curMoney);
		assertEquals(money + 2000 + ";", GameHost.text((CCNode) ReflectionHelpers.getField(GameHost.scene(), "money1")));
	}

	/** Buys a product as the SDK's caller does, continuing at the confirm tip; returns how it ended. */
	private static String pay(String productId) {
		// A one-element array lets the anonymous listener hand back its outcome; end[0] stays null
		// if no callback runs.
		final String[] end = new String[1];
		Drateno4GameSmsPay.getInstance().pay(Main.instance, productId, new Drateno4GameSmsPayListener() {
			public void onSuccess() { end[0] = "success"; }
			public void onFailed() { end[0] = "failed"; }
			public void onCanceled() { end[0] = "canceled"; }
		});
		// The SDK shows a confirm dialog before paying; pressing its positive button continues the
		// purchase, and the short run comes before the outcome is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GameHost.run(0.1f);
		return end[0];
	}

	@Test
	public void throughTheTencentChannelAPaidPurchaseSucceedsAndOnlyAOneTimeProductIsRecorded() {
		// What a common config naming the Tencent pay channel resolves to.
		ReflectionHelpers.setStaticField(YgChannelAdapterFactory.class, "currChannelAdapter", new YgChannelAdapterTencent());
		ReflectionHelpers.setField(YgChannelAdapterFactory.getInstance(), "specificPayChannelId", YgIChannelConst.CHANNEL_ID_tencent);
		GameHost.start();
		Drateno4GameSmsPay sms = Drateno4GameSmsPay.getInstance();
		// Without the channel's paid flag the purchase fails and nothing is recorded as paid.
		assertEquals("failed", pay("product_unlock"));
		assertFalse(sms.isPaid(Main.instance, "product_unlock"));

		// Once paid, both purchases succeed, but only the unlock is recorded as paid; the 2000
		// money pack is not.
		WebNetInterface.paid = true;
		assertEquals("success", pay("product_unlock"));
		assertTrue(sms.isPaid(Main.instance, "product_unlock"));
		assertEquals("success", pay("product_money2000"));
		assertFalse(sms.isPaid(Main.instance, "product_money2000"));
	}

	@Test
	public void theSoundDialogSetsTheVolumesAtOnceAndForTheNextStart() {
		menu();
		GameHost.touchItem("turnSound");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Five steps right leave the music at 0.3, which the playing loop takes at once; 75 steps
		// left on the effects bar turn sound off.
		press((SeekBar) dialog.findViewById(R.id.seekbar_music), KeyEvent.KEYCODE_DPAD_RIGHT, 5);
		press((SeekBar) dialog.findViewById(R.id.seekbar_sfx), KeyEvent.KEYCODE_DPAD_LEFT, 75);
		assertEquals(0.3f, shadowOf(Globals.audiobundle.loop).getLeftVolume(), 1e-6f);
		assertFalse(Globals.audiobundle.sound());
		dialog.findViewById(R.id.button_audio_back).performClick();
		assertFalse(dialog.isShowing());

		// A fresh launch reads the settings back: the music plays at 0.3 and sound stays off.
		GameHost.start();
		assertEquals(0.3f, Globals.audiobundle.volumeMusic(), 1e-6f);
		assertTrue(Globals.audiobundle.loop.isPlaying());
		assertEquals(0.3f, shadowOf(Globals.audiobundle.loop).getLeftVolume(), 1e-6f);
		assertTrue(Globals.audiobundle.music());
		assertFalse(Globals.audiobundle.sound());
	}

	@Test
	public void musicTurnedOffAndOnAgainInTheSoundDialogPlaysTheMenuMusicAtOnce() {
		// Back on the menu from the map, through its pause menu.
		GameHost.startOnMap();
		GameHost.touchItem("onBackKey");
		GameHost.run(2.5f);
		GameHost.touchItem("yodo1StartMainMenu");
		GameHost.run(1);
		GameHost.touchItem("yodo1OnConfirmDilalogOK");
		GameHost.run(2);
		assertTrue(Globals.audiobundle.loop.isPlaying());

		// The dialog takes the window's focus while it shows.
		GameHost.touchItem("turnSound");
		GameHost.focus(false);
		Dialog dialog = ShadowDialog.getLatestDialog();
		SeekBar music = (SeekBar) dialog.findViewById(R.id.seekbar_music);
		// Twenty-five steps left turn the music off. The dialog is then closed and shown again,
		// with focus given back in between, and 25 steps right must restart the menu music while
		// the window lacks focus.
		press(music, KeyEvent.KEYCODE_DPAD_LEFT, 25);
		dialog.findViewById(R.id.button_audio_back).performClick();
		GameHost.focus(true);
		GameHost.touchItem("turnSound");
		GameHost.focus(false);
		press(music, KeyEvent.KEYCODE_DPAD_RIGHT, 25);
		assertTrue(Globals.audiobundle.loop.isPlaying());
	}

	@Test
	public void theExtraItemOpensTheOptionsMenuWhoseVibrationAndTiltItemsSetTheOptions() {
		menu();
		// The starting values are saved, so the test can check that each option flipped whichever
		// way it began.
		boolean vibrate = Globals.vibrate;
		boolean tilt = Globals.hasAccelerometer;
		GameHost.touchItem("dialog");
		Menu options = GameHost.optionsMenu();
		assertNotNull(options);
		// Under Robolectric a closed options panel doesn't open again: both items from one showing.
		options.performIdentifierAction(R.id.vibra, Menu.FLAG_PERFORM_NO_CLOSE);
		options.performIdentifierAction(R.id.accelerometer, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Clicking the checkbox flips tilt, and five steps right leave the sensitivity at 55 once
		// the back button closes the dialog.
		dialog.findViewById(R.id.checkbox_accelerometer).performClick();
		press((SeekBar) dialog.findViewById(R.id.seekbar_accelerometer), KeyEvent.KEYCODE_DPAD_RIGHT, 5);
		dialog.findViewById(R.id.button_accl_back).performClick();
		assertEquals(!vibrate, Globals.vibrate);

		// After the relaunch all three values still hold, so they were saved and not only set in
		// Globals.
		GameHost.start();
		assertEquals(!vibrate, Globals.vibrate);
		assertEquals(!tilt, Globals.hasAccelerometer);
		assertEquals(55f, Globals.acclSensibility, 1e-3f);
	}

	@Test
	public void theExitItemAndTheBackKeyAskToExitAndTheConfirmFinishesTheGame() {
		menu();
		MainGroup group = MainGroup.getInstance();
		// On the menu the back key asks to exit, and the negative button leaves MainGroup running;
		// the exit item raises the same question, and its positive button finishes MainGroup.
		GameHost.key(KeyEvent.KEYCODE_BACK);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		GameHost.run(0.1f);
		assertFalse(group.isFinishing());

		GameHost.touchItem("ExitDialog");
		ask = (AlertDialog) ShadowDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GameHost.run(0.1f);
		assertTrue(group.isFinishing());
	}

	@Test
	public void moreGamesOpensTheCarriersPage() {
		MenuScene menu = menu();
		// The start item keeps its button image; the more-games item has its own.
		assertSame(GameHost.item("startGame"), ((CCNode) ReflectionHelpers.getField(menu, "menuButton1")).parent());
		assertSame(GameHost.item("showMoreGames"), ((CCNode) ReflectionHelpers.getField(menu, "menuButton7")).parent());
		GameHost.touchItem("showMoreGames");
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
	}

	@Test
	public void theMenuRainsFishFromExplosionsToItsMusicThatPausesWithoutTheFocus() {
		GameHost.start();
		MediaPlayer music = Globals.audiobundle.loop;
		assertTrue(music.isPlaying());
		assertEquals(R.raw.map_theme1, shadowOf(music).getSourceResId());

		GameHost.touch(10, 10);
		// Each explosion adds children to the background node; the loop counts every change from
		// empty to non-empty as one explosion and tracks the most children seen at once.
		CCNode background = ReflectionHelpers.getField(GameHost.scene(), "background");
		// The first explosion comes at once, the next 5 to 8 s later.
		int explosions = 0, most = 0;
		boolean raining = false;
		// 90 steps of 0.1 s cover 9 s. The first explosion comes at once and the second 5 to 8 s
		// later, while a third would need at least 10 s, so exactly 2 are counted; more than 10
		// children at one time shows the fish raining.
		for (int i = 0; i < 90; i++) {
			boolean now = !background.children().isEmpty();
			explosions += now && !raining ? 1 : 0;
			most = Math.max(most, background.children().size());
			raining = now;
			GameHost.run(0.1f);
		}
		assertEquals(2, explosions);
		assertTrue(most > 10);

		// Losing window focus pauses the menu music and regaining it resumes the music.
		GameHost.focus(false);
		assertFalse(music.isPlaying());
		GameHost.focus(true);
		assertTrue(music.isPlaying());
	}
}
