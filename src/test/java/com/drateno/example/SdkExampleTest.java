package com.drateno.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.drateno.common.auth.AuthManager;
import com.drateno.game.Yodo1GameHelper;
import com.drateno.game.ui.Yodo1AppUpdateActivity;
import com.drateno.game.ui.Yodo1GameUI;
import com.drateno.game.ui.Yodo1MoreGamesActivity;
import com.drateno.sdk.Build;
import com.drateno.sdk.UIUtils;
import com.drateno.sdk.Yodo1SDK;
import com.drateno.sdk.Yodo1SDKResponse;
import com.drateno.server.SdkServer;
import com.drateno.util.AesCipher;
import com.drateno.util.AppInfo;
import com.drateno.util.Codec;
import com.drateno.widget.WorkSpace;

import java.net.URI;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Example of a caller of the SDK: starts the stand-in server at the address Build was pointed to,
 * initialises the SDK with its app key and secret, shows the more-games list, checks for an update
 * and likes the app. Each test shows one of these jobs against the server.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExampleTest {

	static final String APP_KEY = "example_app";
	static final String APP_SECRET = "example_secret";
	static SdkServer server;

	Activity activity;

	@Before
	public void initSdk() throws Exception {
		if (server == null) {
			server = SdkServer.start(URI.create(Build.API_SERVER_URL).getPort());
			server.addApp(APP_KEY, APP_SECRET);
			server.addGame("Harbor Race", server.getUrl() + "icons/race.png", "https://example.com/race");
			server.addGame("Deep Sea", server.getUrl() + "icons/sea.png", "https://example.com/sea");
		}
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Yodo1SDK.init(activity, APP_KEY, APP_SECRET);
		waitFor(() -> AuthManager.getInstance().getAccessToken() != null);
	}

	/** Runs the main thread until the condition holds, while the SDK's requests come back. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1000 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertTrue(condition.call());
	}

	/** The screen the SDK started, created from its intent. */
	<T extends Activity> T startedActivity(Class<T> type) throws Exception {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void initStoresTheTokenEncrypted() throws Exception {
		String stored = activity.getSharedPreferences("yodo1auth", 0)
				.getString(Codec.digest(APP_KEY.getBytes()), null);
		JSONObject token = new JSONObject(AesCipher.decrypt(AppInfo.getKey(), stored));
		assertEquals(AuthManager.getInstance().getAccessToken(), token.getString("access_token"));
	}

	@Test
	public void moreGamesListsTheServersGames() throws Exception {
		Yodo1GameUI.getInstance().showMoreGames(activity, true, null);
		Yodo1MoreGamesActivity screen = startedActivity(Yodo1MoreGamesActivity.class);

		WorkSpace pages = screen.findViewById(UIUtils.getResId(screen, "drateno_moregames_content"));
		GridView page = (GridView) pages.getChildAt(0);
		assertEquals(2, page.getAdapter().getCount());
		TextView title = page.getAdapter().getView(1, null, page)
				.findViewById(UIUtils.getResId(screen, "drateno_moregames_item_title"));
		assertEquals("Deep Sea", title.getText().toString());
	}

	@Test
	public void updateCheckOffersOnlyANewerVersion() throws Exception {
		server.setVersion("2.0", 2, "1.0", 1, "Bigger boats", "https://example.com/app");
		Yodo1GameUI.getInstance().checkAppUpdate(activity, "155", false, false, null);
		Yodo1AppUpdateActivity screen = startedActivity(Yodo1AppUpdateActivity.class);
		TextView text = screen.findViewById(UIUtils.getResId(screen, "drateno_appupdate_description"));
		assertTrue(text.getText().toString().contains("2.0"));

		// the SDK takes one check a second
		Thread.sleep(1000);
		server.setVersion("1.0", 1, "1.0", 1, "Same boats", "https://example.com/app");
		Yodo1GameUI.getInstance().checkAppUpdate(activity, "155", false, true, null);
		screen = startedActivity(Yodo1AppUpdateActivity.class);
		text = screen.findViewById(UIUtils.getResId(screen, "drateno_appupdate_description"));
		assertEquals(UIUtils.getResString(screen, "drateno_newest_version_already_installed"), text.getText().toString());
	}

	@Test
	public void likeRaisesTheCount() throws Exception {
		int before = likeCounts();
		final Yodo1SDKResponse[] like = new Yodo1SDKResponse[1];
		Yodo1GameHelper.getInstance().netLike(response -> like[0] = response);
		waitFor(() -> like[0] != null);
		assertTrue(like[0].isSuccess());
		assertEquals(before + 1, likeCounts());
	}

	int likeCounts() throws Exception {
		final Yodo1SDKResponse[] counts = new Yodo1SDKResponse[1];
		Yodo1GameHelper.getInstance().netGetLikeCounts(response -> counts[0] = response);
		waitFor(() -> counts[0] != null);
		return counts[0].getResponse().getInt("counts");
	}
}
