/*
 * Drives the floating ball and the table of page buttons it opens, using synthetic touch events on
 * the ball's window and reading its position from the window layout params. To open a page, a
 * helper taps the ball, clicks a table button and builds the activity that starts. Returning from
 * a page replays the game's stop, restart, result and resume. PlatformServer flags decide which
 * buttons show and what each page loads.
 */
package com.dordetor.softstarsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.dordetor.platform.PlatformServer;
import com.facebook.AccessToken;
import com.jalroto.main.GameTest;
import com.jalroto.main.UAMain;
import com.jalroto.sdks.DordeTor.DordetorManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FloatingBallTest extends GameTest {

	private static final String BALL = "easy_touch_view_imageview";
	@Test
	public void ballSnapsToTheNearEdgeAndATapOpensTheTable() throws Exception {
		guestLogin();
		// Screen 320 x 470, pressed 5 px inside the ball: released above y 200 it goes to the top
		// (x under the finger), down to y 270 to the nearer side, below that to the bottom.
		assertEquals("105,0", drag(10, 10, 110, 150));
		// Release at (50, 220): y becomes 215, inside the middle band, and x lies in the left
		// half, so x snaps to 0.
		assertEquals("0,215", drag(110, 5, 50, 220));
		// Release at (250, 250): this is in the right half, so x becomes the screen width 320 and
		// y becomes 245.
		assertEquals("320,245", drag(5, 220, 250, 250));
		// Release at (100, 400): this is below the band, so y becomes the screen height 470 and x
		// becomes 95.
		assertEquals("95,470", drag(300, 250, 100, 400));
		// A 19 px sideways move opens the table instead of moving the ball, and the ball is hidden
		// while the table is open.
		drag(100, 460, 119, 460);
		assertNull(shown(BALL));
		assertTrue(shown("show_accountmanager_button").isShown());
		// A touch outside the table closes it and puts the ball back at the press point.
		touchOutside();
		assertNull(shown("show_accountmanager_button"));
		assertEquals("100,460", at(ball()));
	}

	@Test
	public void floatFlagsHideTheirButtons() throws Exception {
		// Float flags set to "0" hide the account manager and news buttons; INVISIBLE keeps their
		// space in the table.
		PlatformServer.setFloat("Float_Acc", "0");
		PlatformServer.setFloat("Float_News", "0");
		try {
			guestLogin();
			drag(50, 50, 50, 50);
			for (String b : new String[] {"accountmanager", "orderrecords", "service", "fanspage", "newspage", "rewardspage"}) {
				boolean hidden = b.equals("accountmanager") || b.equals("newspage");
				assertEquals(b, hidden ? View.INVISIBLE : View.VISIBLE, shown("show_" + b + "_button").getVisibility());
			}
			touchOutside();
		} finally {
			// Restored in finally so later tests see the buttons again even if an assertion fails.
			PlatformServer.setFloat("Float_Acc", "1");
			PlatformServer.setFloat("Float_News", "1");
		}
	}

	@Test
	public void accountManagerShowsTheBindingAndLogsOut() throws Exception {
		guestLogin();
		ActivityController<AccountManager> c = page("show_accountmanager_button", AccountManager.class);
		AccountManager a = c.get();
		assertEquals(prefs().getString("Uid_0", "?"), text(a, "UID"));
		assertEquals(prefs().getString("CreateDate_0", "?"), text(a, "createdate"));
		assertEquals(prefs().getString("LastLogin_0", "?"), text(a, "lastlogin"));
		// With VISIBLE as 0 and INVISIBLE as 4: when unbound, bind and change-password show and
		// logout is hidden. After the Facebook bind, all three flip.
		assertEquals("未綁定 0 0 4", state(a));
		click(a, "bindaccount");
		// The account manager is stopped while the bind page is in front, then restarted after the
		// bind page closes.
		c.pause().stop();
		AccountBind b = open(AccountBind.class);
		// The Facebook ID is built from the UID, so this bind uses an ID tied to this account.
		AccessToken.setCurrentAccessToken(new AccessToken("FB" + text(a, "UID"), "a@b.c"));
		click(b, "btnFBbind");
		dialog("Facebook綁定成功");
		click(b, "close");
		c.restart().resume();
		assertEquals("已綁定 4 4 0", state(a));
		click(a, "logout");
		// Logout clears the login flag, sets the gcid to an empty string and removes the Facebook
		// token.
		waitFor(() -> !DordetorManager.shareManager().isHasLogin());
		assertEquals("", DordetorManager.shareManager().getGcid());
		assertNull(AccessToken.getCurrentAccessToken());
	}

	@Test
	public void phoneBindingChecksTheCode() throws Exception {
		guestLogin();
		click(page("show_accountmanager_button", AccountManager.class).get(), "bindaccount");
		AccountBind b = open(AccountBind.class);
		assertEquals(View.VISIBLE, view(b, "btnPhonebind").getVisibility());
		click(b, "btnPhonebind");
		PhoneLogin p = open(PhoneLogin.class);
		// Prefixing the UID gives a phone number that belongs to this account alone.
		String phone = "08" + prefs().getString("Uid_0", "");
		type(p, "phonefield", phone);
		click(p, "verify");
		// The SMS code can be read only after the server has received the verify request.
		waitFor(() -> PlatformServer.lastCode(phone) != null);
		type(p, "typeverification", "x");
		click(p, "phonelogin");
		dialog("驗證碼錯誤");
		type(p, "typeverification", PlatformServer.lastCode(phone));
		click(p, "phonelogin");
		dialog("手機門號綁定成功");
	}

	@Test
	public void changePasswordChecksTheEntries() throws Exception {
		guestLogin();
		click(page("show_accountmanager_button", AccountManager.class).get(), "changepwd");
		ChangePwd p = open(ChangePwd.class);
		// Five and thirteen characters fail the length check, and a mismatch fails the
		// confirmation; each case shows its own toast.
		String[][] cases = {{"abcde", "abcde", "請確認密碼長度正確"}, {"abcdef", "abcdeg", "請確認密碼輸入正確"},
				{"abcdefghijklm", "abcdefghijklm", "請確認密碼長度正確"}};
		for (String[] c : cases) {
			type(p, "typePwd", c[0]);
			type(p, "typePwdconfirm", c[1]);
			click(p, "changebtn");
			assertEquals(c[0] + "/" + c[1], c[2], ShadowToast.getTextOfLatestToast());
		}
		type(p, "typePwd", "abcdef");
		type(p, "typePwdconfirm", "abcdef");
		click(p, "changebtn");
		dialog("密碼修改成功");
		// With the server stopped, the same valid entries get the failure dialog.
		PlatformServer.stop();
		click(p, "changebtn");
		dialog("密碼修改失敗");
	}

	@Test
	public void orderRecordsWithoutOrdersSayIt() throws Exception {
		guestLogin();
		OrderRecords p = page("show_orderrecords_button", OrderRecords.class).get();
		// With no orders, a dialog appears, and its neutral button closes the page.
		dialog("查無訂單紀錄").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		waitFor(p::isFinishing);
	}

	@Test
	public void newsAndFansPagesLoadTheirAddresses() throws Exception {
		guestLogin();
		assertEquals("http://sdk.example/news/NAF", url(page("show_newspage_button", NewsPage.class).get()));
		// The fans button also opens NewsPage, here showing the fans address.
		assertEquals("http://sdk.example/fans/NAF", url(page("show_fanspage_button", NewsPage.class).get()));
	}

	@Test
	public void newsAndFansPagesSayWhenTheServerIsDown() throws Exception {
		PlatformServer.stop();
		// Both a null flag and the fansflag extra end in the same fans-page failure toast.
		for (String flag : new String[] {null, "fansflag"}) {
			// Cleared each round so the previous round's toast cannot satisfy the check.
			ShadowToast.reset();
			Robolectric.buildActivity(NewsPage.class, new Intent().putExtra("GAME_ID", "NAF").putExtra("fansflag", flag)).setup();
			Dialog loading = ShadowDialog.getLatestDialog();
			// The toast is read only after the loading dialog has closed.
			waitFor(() -> !loading.isShowing());
			assertEquals("讀取粉絲團頁面失敗", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void rewardAndServicePagesLoadTheirAddresses() throws Exception {
		guestLogin();
		// After init the kit holds the server and character given to init; the game's upUserInfo changes them.
		UAMain.upUserInfo("{\"serverid\":\"2\",\"charactername\":\"勇者\"}");
		assertEquals("http://sdk.example/reward/NAF?server_id=2", url(page("show_rewardspage_button", RewardPage.class).get()));
		assertEquals("http://sdk.example/service/NAF?server_id=2&chaname=勇者",
				url(page("show_service_button", sdk_service.class).get()));
	}

	@Test
	public void theBallComesBackWithThePageResult() throws Exception {
		guestLogin();
		AccountManager a = page("show_accountmanager_button", AccountManager.class).get();
		// As Android runs it: the game stops behind the page, restarts, gets its result, resumes.
		gameController.pause().stop();
		assertNull(shown(BALL));
		click(a, "close");
		gameController.restart();
		// The game receives the result before resume, and the ball must already be shown then, and
		// again after resume.
		shadowOf(game).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), null);
		ball();
		gameController.resume();
		ball();
	}

	private View ball() {
		// The image sits inside the view that carries the window layout params, so its parent is
		// what moves and is measured.
		View ball = (View) shown(BALL).getParent();
		assertTrue(ball.isShown());
		return ball;
	}

	private static void touch(View ball, int action, float rawX, float rawY) {
		// obtain sets both local and raw coordinates to the given point; setLocation then moves
		// only the local ones to (5, 5), giving a press 5 px inside the ball at that screen point.
		MotionEvent event = MotionEvent.obtain(0, 0, action, rawX, rawY, 0);
		event.setLocation(5, 5);
		ball.dispatchTouchEvent(event);
	}

	/** Presses the ball (5 px inside it) at raw (x, y), moves to (x2, y2), releases there; returns the ball's x,y. */
	private String drag(float x, float y, float x2, float y2) {
		View ball = ball();
		touch(ball, MotionEvent.ACTION_DOWN, x, y);
		touch(ball, MotionEvent.ACTION_MOVE, x2, y2);
		touch(ball, MotionEvent.ACTION_UP, x2, y2);
		return at(ball);
	}

	/** The ball's window position x,y (the last one it was given). */
	private static String at(View ball) {
		WindowManager.LayoutParams p = (WindowManager.LayoutParams) ball.getLayoutParams();
		return p.x + "," + p.y;
	}

	private void touchOutside() {
		// ACTION_OUTSIDE sent to the table's root view acts as a touch outside its window.
		shown("show_accountmanager_button").getRootView()
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
	}

	/** Taps the ball, clicks this button of the table and builds the page it starts. */
	private <T extends Activity> ActivityController<T> page(String button, Class<T> page) throws Exception {
		// Pressing and releasing at the same point is a tap, which opens the table.
		drag(50, 50, 50, 50);
		assertTrue(shown(button).performClick());
		return started(page);
	}

	/** The page's web view's address once loaded; then the page is closed with Back and the game comes back. */
	private String url(Activity page) throws Exception {
		WebView web = (WebView) view(page, "webViewpage");
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		page.onBackPressed();
		// The result code passed on is the page's own, as left by its Back handling.
		gameController.pause().stop().restart();
		shadowOf(game).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), null);
		gameController.resume();
		return shadowOf(web).getLastLoadedUrl();
	}

	/** The account manager's binding text and the visibility of bindaccount, changepwd and logout. */
	private static String state(Activity a) {
		return text(a, "logintype") + " " + view(a, "bindaccount").getVisibility() + " "
				+ view(a, "changepwd").getVisibility() + " " + view(a, "logout").getVisibility();
	}
}
