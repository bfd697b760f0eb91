/*
 * Checks the core kit, reached through the shared DordetorManager, against PlatformServer, which
 * each test can stop, start or configure. Results are read from the dialogs, toasts and activities
 * the app produces, from Robolectric's captured log, and from the messages the game receives.
 * Replies arrive later, so checks on them use waitFor.
 */
package com.dordetor.softstarsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.dordetor.platform.PlatformServer;
import com.facebook.AccessToken;
import com.jalroto.main.GameTest;
import com.jalroto.main.UAMain;
import com.jalroto.sdks.DordeTor.DordetorManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class CoreKitTest extends GameTest {

	private static dordetorCoreKit kit() {
		return DordetorManager.shareManager().getCoreKit();
	}

	/**
	 * Joins every captured message for one tag, each followed by a newline, so a whole sequence
	 * can be matched with one string.
	 */
	private static String log(String tag) {
		StringBuilder sb = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			sb.append(item.msg).append('\n');
		}
		return sb.toString();
	}

	/**
	 * Counts the game's received messages that contain the quoted word login.
	 */
	private static long logins() {
		return UnityPlayer.messages.stream().filter(m -> m.contains("\"login\"")).count();
	}

	@Test
	public void versionCheck() throws Exception {
		// An init with NAZ_G gets the not-found dialog; with the server stopped, the check shows
		// the failure dialog instead.
		init("NAZ_G");
		kit().sdk_versioncheck();
		dialog("查無此遊戲版本資訊，還請至粉絲團私訊中心進行諮詢，謝謝。");
		init("NAF_G");
		PlatformServer.stop();
		kit().sdk_versioncheck();
		dialog("版本檢查失敗");
		PlatformServer.start();
		// The installed version code is 2: the same number on the server passes, a higher one asks to update.
		PlatformServer.setGameVersion("NAF", 2);
		kit().sdk_versioncheck();
		waitFor(() -> log("UALog").contains("OnVersionEvent:Version Check OK"));
		PlatformServer.setGameVersion("NAF", 3);
		kit().sdk_versioncheck();
		AlertDialog update = dialog("目前版本需要更新，將至Google Play下載更新版");
		assertEquals("版本檢查", shadowOf(update).getTitle());
		// The update dialog's neutral button opens the store page for the app's own package and
		// finishes the game activity.
		update.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Intent store = next();
		assertEquals(Intent.ACTION_VIEW + " market://details?id=com.jalroto.main", store.getAction() + " " + store.getDataString());
		assertTrue(game.isFinishing());
	}

	@Test
	public void fanpage() throws Exception {
		init("NAF_G");
		kit().sdk_fanpage();
		assertEquals("http://sdk.example/fans/NAF", next().getDataString());
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		shadowOf(game.getPackageManager()).installPackage(facebook);
		kit().sdk_fanpage();
		assertEquals("fb://facewebmodal/f?href=http://sdk.example/fans/NAF", next().getDataString());
		init("NAZ_G");
		kit().sdk_fanpage();
		// These failures come back as toasts: one for an unknown game and one for a stopped
		// server.
		waitFor(() -> "查無此遊戲".equals(ShadowToast.getTextOfLatestToast()));
		PlatformServer.stop();
		kit().sdk_fanpage();
		waitFor(() -> "讀取粉絲團頁面失敗".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void serverListHasTheServersPlayed() throws Exception {
		String guid = guestLogin().getString("guid");
		// Waits until the server has logged this login; the server list then holds one server,
		// "1".
		waitFor(() -> PlatformServer.loginLog().toString().contains(guid));
		kit().getServerList();
		waitFor(() -> log("UALog").contains("Server List:{\"auth\":1,\"desc\":[\"1\"]}"));
	}

	@Test
	public void fbAppIdFromTheServer() throws Exception {
		init("NAF_G");
		kit().doGetFBAppID();
		// The ID is stored in the static APP_FB_ID and is also broadcast as the ID extra of
		// GET_FBAPP_ID.
		waitFor(() -> "FB_NAF".equals(dordetorCoreKit.APP_FB_ID));
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.dordetorSDK.GET_FBAPP_ID".equals(i.getAction())).findFirst().get();
		assertEquals("FB_NAF", sent.getStringExtra("ID"));
	}

	@Test
	public void analyticsAndLevelEvents() throws Exception {
		init("NAF_G");
		kit().setGAscreenName(game, "Main");
		kit().setGAevent(game, "c", "a", "l", 5);
		kit().setGAevent(game, "c", "a", "l");
		kit().setGAevent(game, "c", "a");
		kit().trackFBLevel("3");
		// Expected order: setting the screen name logs one screenview. Each setGAevent then logs
		// another screenview followed by its event. The five-argument form adds &ev=5, the
		// four-argument form drops &ev, and the three-argument form also drops &el.
		String hit = "send tid=UA-XXXXXXXX-8 screen=Main {&t=";
		String view = hit + "screenview}\n";
		assertEquals(view + view + hit + "event, &ec=c, &ea=a, &el=l, &ev=5}\n" + view + hit + "event, &ec=c, &ea=a, &el=l}\n"
				+ view + hit + "event, &ec=c, &ea=a}\n", log("GoogleAnalytics"));
		assertTrue(log("AppEventsLogger").contains("logEvent fb_mobile_level_achieved {fb_level=3}\n"));
	}

	@Test
	public void loginTypeAndLogout() throws Exception {
		guestLogin();
		// A guest login gives type 0, a Facebook login gives type 4, and each logout gives -1.
		assertEquals(0, kit().sdk_getLoginType());
		UAMain.logout();
		assertEquals(-1, kit().sdk_getLoginType());
		// The next login shows the login screen instead of logging in by itself.
		UAMain.login();
		sdk_login screen = open(sdk_login.class);
		AccessToken.setCurrentAccessToken(new AccessToken("fbid", "a@b.c"));
		click(screen, "btnFBLogin");
		waitFor(() -> kit().sdk_getLoginType() == 4 && screen.isFinishing());
		// Two login messages in all: the guest one and the Facebook one.
		assertEquals(2, logins());
		UAMain.logout();
		assertEquals(-1, kit().sdk_getLoginType());
		assertNull(AccessToken.getCurrentAccessToken());
	}

	private boolean ball() {
		return shown("easy_touch_view_imageview") != null;
	}

	/**
	 * Sends a login-success broadcast straight to the app and checks that the game gets no new
	 * login message, which shows that nothing is listening at that point.
	 */
	private static void loginUnheard() {
		long before = logins();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.dordetorSDK.SDK_LOGIN_SUCCESS").putExtra("Guid", "g"));
		// Runs the main looper so that any registered receiver would already have the broadcast
		// before the count.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before, logins());
	}

	@Test
	public void lifeCycleMovesTheBall() throws Exception {
		guestLogin();
		assertTrue(ball());
		// Status 4 hides the ball and status 1 shows it again; stopping and restarting the
		// activity do the same.
		UAMain.lifeCycle(4);
		assertFalse(ball());
		UAMain.lifeCycle(1);
		assertTrue(ball());
		gameController.pause().stop();
		assertFalse(ball());
		gameController.restart().resume();
		assertTrue(ball());
		UAMain.pay();
		// The ball, hidden during payment, comes back once the game receives the payment page's
		// result.
		UAMain.lifeCycle(4);
		shadowOf(game).receiveResult(next(), Activity.RESULT_OK, null);
		assertTrue(ball());
		UAMain.lifeCycle(5);
		assertFalse(ball());
		// After status 5, and again after onDestroy, a login broadcast no longer reaches the game;
		// a new init plus status 1 brings the ball back.
		loginUnheard();
		init("NAF_G");
		UAMain.lifeCycle(1);
		assertTrue(ball());
		gameController.destroy();
		assertFalse(ball());
		loginUnheard();
	}

	@Test
	public void pagesGetTheGame() throws Exception {
		init("NAF_G");
		// upUserInfo replaces the server and the character that the pages then receive.
		UAMain.upUserInfo("{\"serverid\":\"7\",\"charactername\":\"劍士\"}");
		kit().sdk_account();
		kit().sdk_newspage();
		kit().sdk_service();
		kit().sdk_reward();
		String started = "";
		for (int i = 0; i < 4; i++) {
			Intent page = next();
			started += page.getComponent().getClassName() + " " + page.getStringExtra("GAME_ID") + " "
					+ page.getStringExtra("server_id") + " " + page.getStringExtra("chaname") + "\n";
		}
		// The last started comes first.
		assertEquals("com.dordetor.softstarsdk.RewardPage NAF 7 null\n"
				+ "com.dordetor.softstarsdk.sdk_service NAF 7 劍士\n"
				+ "com.dordetor.softstarsdk.NewsPage NAF null null\n"
				+ "com.dordetor.softstarsdk.AccountManager null null null\n", started);
	}
}
