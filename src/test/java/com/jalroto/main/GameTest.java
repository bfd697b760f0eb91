package com.jalroto.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dordetor.platform.PlatformServer;
import com.dordetor.softstarsdk.InstantLogin;
import com.dordetor.softstarsdk.sdk_login;
import com.facebook.AccessToken;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Shared set-up: the server stand-in, the game's activity, and the game's side of a login. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

	protected ActivityController<TestActivity> gameController;
	protected TestActivity game;

	@Before
	public void startGame() throws Exception {
		PlatformServer.start();
		PlatformServer.addGame("NAF", "FB_NAF");
		UnityPlayer.messages.clear();
		AccessToken.setCurrentAccessToken(null);
		gameController = Robolectric.buildActivity(TestActivity.class).setup();
		game = gameController.get();
	}

	protected static void init(String gcid) {
		UAMain.init("{\"gcid\":\"" + gcid + "\",\"serverid\":\"1\",\"charactername\":\"勇者\"}");
	}

	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Preference", Context.MODE_PRIVATE);
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/** Waits for the next activity the code starts (the latest first). */
	protected static Intent next() throws Exception {
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits for the next activity the code starts, checks its class and creates it. */
	protected static <T extends Activity> T open(Class<T> page) throws Exception {
		return started(page).get();
	}

	/** As open, but returns the page's controller. */
	protected static <T extends Activity> ActivityController<T> started(Class<T> page) throws Exception {
		Intent intent = next();
		assertEquals(page.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(page, intent).setup();
	}

	protected static View view(Activity page, String id) {
		View view = page.findViewById(page.getResources().getIdentifier(id, "id", page.getPackageName()));
		assertNotNull(id, view);
		return view;
	}

	protected static void click(Activity page, String id) {
		assertTrue(id, view(page, id).performClick());
	}

	protected static String text(Activity page, String id) {
		return ((TextView) view(page, id)).getText().toString();
	}

	protected static void type(Activity page, String id, String text) {
		((TextView) view(page, id)).setText(text);
	}

	/** The view with this id among the window manager's views (the last one found), or null. */
	protected View shown(String id) {
		View found = null;
		for (View w : ((ShadowWindowManagerImpl) Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			View v = w.findViewById(game.getResources().getIdentifier(id, "id", game.getPackageName()));
			found = v == null ? found : v;
		}
		return found;
	}

	/** Waits for the latest dialog to show this message, and returns it. */
	protected static AlertDialog dialog(String message) throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The game's last message of this callbackType, waiting for it. */
	protected static JSONObject message(String callbackType) throws Exception {
		JSONObject[] found = new JSONObject[1];
		waitFor(() -> {
			for (String m : UnityPlayer.messages) {
				if (callbackType.equals(new JSONObject(m).optString("callbackType"))) {
					found[0] = new JSONObject(m);
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** The game's login entry past the first run's terms: the login screen. */
	protected static sdk_login loginScreen() throws Exception {
		prefs().edit().putBoolean("firstRun", false).commit();
		UAMain.login();
		return open(sdk_login.class);
	}

	/** A guest login from the game's call, as a player plays it, on game NAF_G. */
	protected static JSONObject guestLogin() throws Exception {
		init("NAF_G");
		click(loginScreen(), "btnSDKLogin");
		click(open(InstantLogin.class), "entergame");
		return message("login");
	}
}
