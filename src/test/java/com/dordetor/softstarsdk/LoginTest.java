package com.dordetor.softstarsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalroto.main.GameTest;
import com.jalroto.sdks.DordeTor.DordetorManager;

import org.json.JSONObject;
import org.junit.Test;

public class LoginTest extends GameTest {

	@Test
	public void guestLoginReachesTheGame() throws Exception {
		JSONObject login = guestLogin();
		assertEquals(prefs().getString("Guid_0", ""), login.getString("guid"));
		assertEquals(prefs().getString("Token_0", ""), login.getString("token"));
		assertTrue(DordetorManager.shareManager().isHasLogin());
	}
}
