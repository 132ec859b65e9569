/*
 * Drives the SDK end to end under Robolectric against a local SdkServer. The first setup seeds
 * that server with one app, the app's SNS key, two games, three SNS users and two follows. Before
 * each test a fresh activity is built and the SDK is initialised, and the test waits until an
 * access token is held. Helpers pump the main looper until a callback's result arrives, take the
 * screen the SDK asked to start and build it from that intent, and walk the SNS sign-in through
 * the auth page's redirect. The server is static, so its data and posts carry over from test to
 * test.
 */
package com.drateno.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.drateno.common.auth.AuthManager;
import com.drateno.common.config.AppKeyEntry;
import com.drateno.common.config.ThirdPartyKeys;
import com.drateno.game.Yodo1GameHelper;
import com.drateno.game.ui.Yodo1AppUpdateActivity;
import com.drateno.game.ui.Yodo1GameUI;
import com.drateno.game.ui.Yodo1MoreGamesActivity;
import com.drateno.sdk.Build;
import com.drateno.sdk.UIUtils;
import com.drateno.sdk.Yodo1SDK;
import com.drateno.sdk.Yodo1SDKResponse;
import com.drateno.server.SdkServer;
import com.drateno.sns.AccessToken;
import com.drateno.sns.Yodo1SnsHelper;
import com.drateno.sns.Yodo1SnsStatusesPagination;
import com.drateno.sns.Yodo1SnsUsersPagination;
import com.drateno.sns.ui.Yodo1AuthActivity;
import com.drateno.sns.ui.Yodo1ShareActivity;
import com.drateno.sns.ui.Yodo1ShareListener;
import com.drateno.sns.ui.Yodo1SnsUI;
import com.drateno.util.AesCipher;
import com.drateno.util.AppInfo;
import com.drateno.util.Codec;
import com.drateno.widget.WorkSpace;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Example of a caller of the SDK: starts the stand-in server at the address Build was pointed to,
 * initialises the SDK with its app key and secret, shows the more-games list, checks for an update,
 * likes the app, and signs in to an SNS to share a text and a picture there. Each test shows one of
 * these jobs against the server.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExampleTest {

	/**
	 * The key and secret both seed the server and initialise the SDK; the text-sharing test checks
	 * that they reach the share screen as extras.
	 */
	static final String APP_KEY = "example_app";
	static final String APP_SECRET = "example_secret";
	/**
	 * One id names both the third-party key's type and the SNS on the server.
	 */
	static final String SNS = "sina_weibo";
	/**
	 * Static, so every test in the class shares one server; initSdk starts it only while this is
	 * still null.
	 */
	static SdkServer server;

	/**
	 * A plain activity, built anew before each test; the screens the SDK starts are read from its
	 * shadow.
	 */
	Activity activity;

	@Before
	public void initSdk() throws Exception {
		// Seeding happens once, so later tests see the same games and users plus whatever earlier
		// tests posted or liked.
		if (server == null) {
			// The port comes from Build.API_SERVER_URL, so the SDK's requests reach this server
			// with no further setup.
			server = SdkServer.start(URI.create(Build.API_SERVER_URL).getPort());
			server.addApp(APP_KEY, APP_SECRET);
			// initFetchesTheThirdPartyKeys expects this entry back as the first key of the list.
			server.addThirdPartyKey(APP_KEY, new JSONObject().put("type", SNS).put("os", "android")
					.put("app_key", "weibo_key").put("app_secret", "weibo_secret"));
			// The order matters: moreGamesListsTheServersGames expects the second game, at index
			// 1, to be Deep Sea.
			server.addGame("Harbor Race", server.getUrl() + "icons/race.png", "https://example.com/race");
			server.addGame("Deep Sea", server.getUrl() + "icons/sea.png", "https://example.com/sea");
			server.addSns(SNS, "Weibo", 140);
			server.addSnsUser(SNS, new JSONObject().put("uid", "u1").put("screen_name", "angler"));
			server.addSnsUser(SNS, new JSONObject().put("uid", "u2").put("screen_name", "skipper"));
			server.addSnsUser(SNS, new JSONObject().put("uid", "u3").put("screen_name", "deckhand"));
			// u1 follows u2 and u3, so u1's friends list holds skipper, then deckhand.
			server.addFollow(SNS, "u1", "u2");
			server.addFollow(SNS, "u1", "u3");
		}
		// setup() takes the activity through create, start and resume before the SDK is given it.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Yodo1SDK.init(activity, APP_KEY, APP_SECRET);
		// Init answers asynchronously; waiting for the token makes every test start after the
		// sign-in round trip.
		waitFor(() -> AuthManager.getInstance().getAccessToken() != null);
	}

	/** Runs the main thread until the condition holds, while the SDK's requests come back. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// At most 1000 rounds, each giving the looper 10 ms and background threads 5 ms of real
		// time, which is about 10 s of looper time.
		for (int i = 0; i < 1000 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(5);
		}
		// The condition is checked once more, so a timeout fails here instead of hanging the test.
		assertTrue(condition.call());
	}

	/** The screen the SDK started, created from its intent. */
	<T extends Activity> T startedActivity(Class<T> type) throws Exception {
		// Peeking does not consume the intent, so the get below removes exactly one start; two
		// calls in a row read two starts in order.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Fails the test when the SDK started some other screen.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Built from the intent with full setup, so the screen's extras and views are as the SDK
		// would give them.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void initStoresTheTokenEncrypted() throws Exception {
		// The token is stored under a digest of the app key and encrypted with AppInfo's key;
		// decrypting it must yield JSON whose access_token matches the one held in memory.
		String stored = activity.getSharedPreferences("yodo1auth", 0)
				.getString(Codec.digest(APP_KEY.getBytes()), null);
		JSONObject token = new JSONObject(AesCipher.decrypt(AppInfo.getKey(), stored));
		assertEquals(AuthManager.getInstance().getAccessToken(), token.getString("access_token"));
	}

	@Test
	public void initFetchesTheThirdPartyKeys() throws Exception {
		// The key list arrives on its own request after the token, so the test waits for the list
		// itself.
		waitFor(() -> ThirdPartyKeys.getInstance().getKeyList() != null);
		AppKeyEntry key = ThirdPartyKeys.getInstance().getKeyList().get(0);
		assertEquals(SNS, key.getType());
		assertEquals("weibo_key", key.getAppKey());
		assertEquals("weibo_secret", key.getAppSecret());
	}

	@Test
	public void moreGamesListsTheServersGames() throws Exception {
		Yodo1GameUI.getInstance().showMoreGames(activity, true, null);
		Yodo1MoreGamesActivity screen = startedActivity(Yodo1MoreGamesActivity.class);

		// The games are paged in a WorkSpace; both seeded games fit on the first page's grid.
		WorkSpace pages = screen.findViewById(UIUtils.getResId(screen, "drateno_moregames_content"));
		GridView page = (GridView) pages.getChildAt(0);
		assertEquals(2, page.getAdapter().getCount());
		// Position 1 builds the second game's cell, whose title comes from the second seeded
		// entry.
		TextView title = page.getAdapter().getView(1, null, page)
				.findViewById(UIUtils.getResId(screen, "drateno_moregames_item_title"));
		assertEquals("Deep Sea", title.getText().toString());
	}

	@Test
	public void twoMoreGamesRequestsInFlightBothOpenTheList() throws Exception {
		// two taps, each taken as a new one rather than a double tap; the second comes before the
		// first list has arrived
		for (int i = 0; i < 2; i++) {
			new Handler(Looper.getMainLooper()).post(() -> ReflectionHelpers.setStaticField(Yodo1GameUI.class, "lastMoreGamesClick", 0L));
			// The two calls are made back to back with no looper time in between, so the second is
			// issued before the first list can come back.
			Yodo1GameUI.getInstance().showMoreGames(activity, true, null);
		}
		// Both starts must appear: each call takes one intent, so a single start fails the second
		// wait.
		startedActivity(Yodo1MoreGamesActivity.class);
		startedActivity(Yodo1MoreGamesActivity.class);
	}

	@Test
	public void updateCheckOffersOnlyANewerVersion() throws Exception {
		// The server offers 2.0 here, so the update screen's description must name it.
		server.setVersion("2.0", 2, "1.0", 1, "Bigger boats", "https://example.com/app");
		Yodo1GameUI.getInstance().checkAppUpdate(activity, "155", false, false, null);
		Yodo1AppUpdateActivity screen = startedActivity(Yodo1AppUpdateActivity.class);
		TextView text = screen.findViewById(UIUtils.getResId(screen, "drateno_appupdate_description"));
		assertTrue(text.getText().toString().contains("2.0"));

		// the SDK takes one check a second
		Thread.sleep(1000);
		// With equal versions the screen still opens, now showing the already-installed text.
		server.setVersion("1.0", 1, "1.0", 1, "Same boats", "https://example.com/app");
		Yodo1GameUI.getInstance().checkAppUpdate(activity, "155", false, true, null);
		screen = startedActivity(Yodo1AppUpdateActivity.class);
		text = screen.findViewById(UIUtils.getResId(screen, "drateno_appupdate_description"));
		assertEquals(UIUtils.getResString(screen, "drateno_newest_version_already_installed"), text.getText().toString());
	}

	@Test
	public void likeRaisesTheCount() throws Exception {
		int before = likeCounts();
		// the token held has run out by the like, which gets a new one
		ReflectionHelpers.setField(AuthManager.getInstance(), "tokenExpiration", System.currentTimeMillis() - 1000);
		final Yodo1SDKResponse[] like = new Yodo1SDKResponse[1];
		// One-element arrays let the lambdas hand their results out to the waiting test.
		Yodo1GameHelper.getInstance().netLike(response -> like[0] = response);
		waitFor(() -> like[0] != null);
		assertTrue(like[0].isSuccess());
		// before is read within this test because like counts persist on the shared server.
		assertEquals(before + 1, likeCounts());
	}

	int likeCounts() throws Exception {
		final Yodo1SDKResponse[] counts = new Yodo1SDKResponse[1];
		Yodo1GameHelper.getInstance().netGetLikeCounts(response -> counts[0] = response);
		waitFor(() -> counts[0] != null);
		return counts[0].getResponse().getInt("counts");
	}

	/** Authorizes the SNS as the user would: the auth screen's page leads to the SNS's redirect. */
	Uri authorizeSns() throws Exception {
		// -1 means no result yet; the wait below needs the listener to set 0.
		final int[] result = { -1 };
		Yodo1SnsUI.getInstance().authorize(activity, SNS, r -> result[0] = r);
		Yodo1AuthActivity page = startedActivity(Yodo1AuthActivity.class);
		WebView web = page.findViewById(UIUtils.getResId(page, "drateno_webview"));
		// The WebView does no networking under Robolectric, so the test opens the last loaded URL
		// itself, with redirects off, to read the Location header the sign-in answers with.
		HttpURLConnection signIn = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		signIn.setInstanceFollowRedirects(false);
		String redirect = signIn.getHeaderField("Location");
		// The page's WebViewClient must claim the redirect by returning true.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
		waitFor(() -> result[0] == 0);
		// The redirect comes back so callers can compare its access_token parameter.
		return Uri.parse(redirect);
	}

	/** Shares on the share screen by its post button; the share listener's result. */
	int share(Yodo1ShareActivity screen, int[] result) throws Exception {
		// The title bar's right button posts; since the result starts at -1, any listener result
		// ends the wait.
		screen.findViewById(UIUtils.getResId(screen, "drateno_title_rightbutton")).performClick();
		waitFor(() -> result[0] != -1);
		return result[0];
	}

	JSONObject latestStatus() throws Exception {
		final Yodo1SDKResponse[] timeline = new Yodo1SDKResponse[1];
		// Up to 20 statuses from offset 0; the first one is taken as the newest.
		Yodo1SnsHelper.getInstance().netGetUserStatuses(SNS, 20, 0, response -> timeline[0] = response);
		waitFor(() -> timeline[0] != null);
		return ((Yodo1SnsStatusesPagination) timeline[0].getParseObj()).statuses.get(0);
	}

	@Test
	public void authorizingStoresTheRedirectsToken() throws Exception {
		Uri redirect = authorizeSns();
		// The token is read after destroy(), so it must still be found once the helper's state is
		// torn down.
		Yodo1SnsHelper.getInstance().destroy();
		AccessToken token = Yodo1SnsHelper.getInstance().getAccessToken(SNS);
		assertEquals(redirect.getQueryParameter("access_token"), token.getToken());
		// u1 is the user the server's sign-in resolves to.
		assertEquals("u1", token.getUid());
	}

	@Test
	public void sharingATextPostsItAndReportsSuccess() throws Exception {
		authorizeSns();
		final int[] result = { -1 };
		// The ampersand checks that the text comes through the request's encoding unchanged.
		Yodo1SnsUI.getInstance().shareText(activity, "Caught a pike & a perch", 0, 0, r -> result[0] = r);
		Yodo1ShareActivity screen = startedActivity(Yodo1ShareActivity.class);
		// the share screen is handed the app's key and secret
		assertEquals(APP_KEY, screen.getIntent().getStringExtra("app_key"));
		assertEquals(APP_SECRET, screen.getIntent().getStringExtra("app_secret"));
		assertEquals(Yodo1ShareListener.YODO1SHARE_RESULT_SUCCESS, share(screen, result));
		assertEquals("Caught a pike & a perch", latestStatus().getString("text"));
	}

	@Test
	public void anEmptyTextIsRefused() throws Exception {
		authorizeSns();
		// No listener is given: the refusal shows only as a toast.
		Yodo1SnsUI.getInstance().shareText(activity, "", 0, 0, null);
		Yodo1ShareActivity screen = startedActivity(Yodo1ShareActivity.class);
		// The assertion follows the click with no wait, so the toast must be shown at once,
		// without a request.
		screen.findViewById(UIUtils.getResId(screen, "drateno_title_rightbutton")).performClick();
		assertEquals(UIUtils.getResString(screen, "drateno_share_content_empty"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sharingAPicturePostsThePicture() throws Exception {
		authorizeSns();
		final int[] result = { -1 };
		// ARGB_8888 carries alpha, which is why PNG is expected below.
		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		Yodo1SnsUI.getInstance().shareImage(activity, "My boat", picture, 0, 0, r -> result[0] = r);
		assertEquals(Yodo1ShareListener.YODO1SHARE_RESULT_SUCCESS, share(startedActivity(Yodo1ShareActivity.class), result));
		JSONObject status = latestStatus();
		assertEquals("My boat", status.getString("text"));
		// A size above 0 shows that the picture's bytes reached the server.
		assertTrue(status.getInt("pic_size") > 0);
		// a picture with alpha goes as PNG and is labelled so
		assertEquals("image/png", status.getString("pic_type"));
	}

	@Test
	public void friendsListsTheServersFriends() throws Exception {
		authorizeSns();
		final Yodo1SDKResponse[] friends = new Yodo1SDKResponse[1];
		// 20 per page from offset 0: both of u1's follows fit on one page, in the order they were
		// added.
		Yodo1SnsHelper.getInstance().netGetFriends(SNS, 20, 0, response -> friends[0] = response);
		waitFor(() -> friends[0] != null);
		Yodo1SnsUsersPagination page = (Yodo1SnsUsersPagination) friends[0].getParseObj();
		assertEquals(2, page.users.size());
		assertEquals("skipper", page.users.get(0).screenName);
		assertEquals("deckhand", page.users.get(1).screenName);
	}
}
