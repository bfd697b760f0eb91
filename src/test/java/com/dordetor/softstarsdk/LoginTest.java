/*
 * Covers each login route, from the bridge's login call to the login message the game receives:
 * guest, saved account, Facebook, recovery by UID and password, and phone with an SMS code. Each
 * test compares the guid sent to the game with the saved preferences and checks the LoginType
 * stored for that route.
 */
package com.dordetor.softstarsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;

import com.dordetor.platform.PlatformServer;
import com.facebook.AccessToken;
import com.jalroto.main.GameTest;
import com.jalroto.main.UAMain;
import com.jalroto.sdks.DordeTor.DordetorManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends GameTest {

	@Test
	public void guestLoginReachesTheGame() throws Exception {
		JSONObject login = guestLogin();
		// The guest account is saved under keys ending in _0, and the game gets the same guid and
		// token.
		assertEquals(prefs().getString("Guid_0", ""), login.getString("guid"));
		assertEquals(prefs().getString("Token_0", ""), login.getString("token"));
		assertTrue(DordetorManager.shareManager().isHasLogin());
	}

	@Test
	public void firstRunAsksForTheTermsBeforeTheLoginScreen() throws Exception {
		init("NAF_G");
		UAMain.login();
		sdk_login page = open(sdk_login.class);
		// On first run, login stays disabled until the terms page is opened; closing that page
		// ticks agree.
		assertFalse(view(page, "login").isEnabled());
		click(page, "memberrule");
		// Each pair names a button and the string resource that showcontent must then display.
		for (String[] b : new String[][] {{"privacy", "privacy"}, {"regulation", "user_regulations"}, {"contract", "contract"}}) {
			click(page, b[0]);
			assertEquals(page.getString(page.getResources().getIdentifier(b[1], "string", page.getPackageName())),
					text(page, "showcontent"));
		}
		click(page, "close");
		assertTrue(((CheckBox) view(page, "agree")).isChecked());
		assertTrue(view(page, "login").isEnabled());
		click(page, "login");
		assertTrue(page.isFinishing());
		// The next login screen offers the saved-account button.
		view(open(sdk_login.class), "btnSDKLogin");
	}

	@Test
	public void savedAccountLogsInAgainByClickAndOnResume() throws Exception {
		String guid = guestLogin().getString("guid");
		UAMain.logout();
		for (int i = 0; i < 2; i++) {
			UnityPlayer.messages.clear();
			UAMain.login();
			sdk_login page = open(sdk_login.class);
			// The first round logs in by clicking the saved account and the second with no click
			// at all; both store LoginType 3.
			if (i == 0) {
				click(page, "btnSDKLogin");
			}
			assertEquals(guid, message("login").getString("guid"));
			assertEquals(3, prefs().getInt("LoginType", 0));
		}
	}

	@Test
	public void facebookLoginOrCancel() throws Exception {
		init("NAF_G");
		sdk_login page = loginScreen();
		click(page, "btnFBLogin");
		assertEquals("Facebook登入", shadowOf(dialog("取消")).getTitle());
		// Without a current token, the attempt ends in a cancel dialog; a token with a fresh ID
		// each run logs in as a new Facebook account, type 4.
		AccessToken.setCurrentAccessToken(new AccessToken("fb" + System.nanoTime(), "a@b.c"));
		click(page, "btnFBLogin");
		String guid = message("login").getString("guid");
		assertEquals(prefs().getString("Guid", "?"), guid);
		assertEquals(4, prefs().getInt("LoginType", 0));
	}

	@Test
	public void recoveryWithThePasswordSetInChangePwd() throws Exception {
		String guid = guestLogin().getString("guid");
		String uid = prefs().getString("Uid_0", "");
		DordetorManager.shareManager().getCoreKit().sdk_account();
		click(open(AccountManager.class), "changepwd");
		ChangePwd change = open(ChangePwd.class);
		type(change, "typePwd", "secret1");
		type(change, "typePwdconfirm", "secret1");
		click(change, "changebtn");
		dialog("密碼修改成功");
		UAMain.logout();
		UnityPlayer.messages.clear();
		UAMain.login();
		sdk_login page = open(sdk_login.class);
		click(page, "btnRecover");
		type(page, "typeAccount", uid);
		// Counts login requests before trying the short password, to show that the length check
		// stops it before any request is sent.
		long sent = logs("", "SDK Login Start");
		type(page, "typePwd", "short");
		click(page, "findaccountlogin");
		assertEquals("請確認密碼長度正確", ShadowToast.getTextOfLatestToast());
		assertEquals(sent, logs("", "SDK Login Start"));
		type(page, "typePwd", "wrong12");
		click(page, "findaccountlogin");
		dialog("帳號或密碼錯誤");
		// The server's refusal is logged exactly once under UALog.
		assertEquals(1, logs("UALog", "Login error:帳號或密碼錯誤"));
		type(page, "typePwd", "secret1");
		click(page, "findaccountlogin");
		assertEquals(guid, message("login").getString("guid"));
		assertEquals(6, prefs().getInt("LoginType", 0));
	}

	@Test
	public void phoneLoginWithTheSmsCode() throws Exception {
		// nanoTime modulo 10^8 gives up to eight digits, so each run uses a new number.
		String phone = "09" + (System.nanoTime() % 100000000);
		init("NAF_G");
		click(loginScreen(), "btnPhoneLogin");
		// The back button returns to the login screen, which is checked by opening it again.
		click(open(PhoneLogin.class), "back");
		click(open(sdk_login.class), "btnPhoneLogin");
		PhoneLogin phonePage = open(PhoneLogin.class);
		type(phonePage, "phonefield", phone);
		click(phonePage, "verify");
		// After verify, the button counts down, first showing 119s.
		waitFor(() -> text(phonePage, "verify").equals("119s"));
		type(phonePage, "typeverification", "wrong");
		click(phonePage, "phonelogin");
		dialog("驗證碼錯誤");
		type(phonePage, "typeverification", PlatformServer.lastCode(phone));
		click(phonePage, "phonelogin");
		String guid = message("login").getString("guid");
		// The phone account is saved under keys ending in _7, with LoginType 7.
		assertEquals(prefs().getString("Guid_7", "?"), guid);
		assertEquals(7, prefs().getInt("LoginType", 0));
	}

	/**
	 * Counts the captured entries for the tag whose message equals msg exactly.
	 */
	private static long logs(String tag, String msg) {
		return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.equals(msg)).count();
	}

}
