package com.dordetor.softstarsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.dordetor.platform.PlatformServer;
import com.jalroto.main.GameTest;
import com.jalroto.main.UAMain;
import com.jalroto.sdks.DordeTor.DordetorManager;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class PaymentTest extends GameTest {

	/** Pays through the page of this class and returns the order the game is told of. */
	private static JSONObject paid(Class<? extends dordetorPayment> page) throws Exception {
		PlatformServer.setPaid(prefs().getString("Uid_0", ""), 500);
		open(page);
		return new JSONObject(message("payOnCompleted").getString("result"));
	}

	@Test
	public void unpaidPaymentTellsTheGame() throws Exception {
		guestLogin();
		UAMain.pay();
		dordetorPayment page = open(dordetorPayment.class);
		assertEquals("尚未完成付款", message("payOnCompleted").getString("result"));
		waitFor(page::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
	}

	@Test
	public void paidOrderReachesTheGameAndTheRecords() throws Exception {
		guestLogin();
		UAMain.pay();
		JSONObject order = paid(dordetorPayment.class);
		assertEquals("500", order.getString("Point"));
		DordetorManager.shareManager().getCoreKit().sdk_order();
		ListView list = (ListView) view(open(OrderRecords.class), "orderList");
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		TextView number = (TextView) list.getAdapter().getView(0, null, list).findViewById(
				list.getResources().getIdentifier("orderNumber", "id", list.getContext().getPackageName()));
		assertEquals(order.getString("OrderID"), number.getText().toString());
	}

	@Test
	public void itemBuySendsTheItem() throws Exception {
		guestLogin();
		DordetorManager.shareManager().getCoreKit().sdk_buy("gem_01");
		assertEquals("gem_01", paid(IngamePayment.class).getString("item_id"));
	}

	@Test
	public void userInfoGoesWithLoginLogAndPayment() throws Exception {
		init("NAF_G");
		UAMain.upUserInfo("{\"serverid\":\"7\",\"charactername\":\"劍士\"}");
		click(loginScreen(), "btnSDKLogin");
		click(open(InstantLogin.class), "entergame");
		String guid = message("login").getString("guid");
		waitFor(() -> PlatformServer.loginLog().toString().contains(guid));
		List<JSONObject> log = PlatformServer.loginLog();
		assertEquals("7", log.get(log.size() - 1).getString("ServerID"));
		UAMain.pay();
		JSONObject order = paid(dordetorPayment.class);
		assertEquals("7 劍士", order.getString("ServerID") + " " + order.getString("chaname"));
	}
}
