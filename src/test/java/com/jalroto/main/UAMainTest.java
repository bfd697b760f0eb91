package com.jalroto.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalroto.sdks.DordeTor.DordetorManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;

public class UAMainTest extends GameTest {

	@Test
	public void initSendsTheGameItsParams() throws Exception {
		init("NAF_G");
		JSONObject init = message("init");
		assertEquals("NAF_G", init.getString("gcid"));
		assertEquals("1", init.getString("serverid"));
		assertEquals("勇者", init.getString("charactername"));
		assertEquals(game, DordetorManager.shareManager().getActivity());
	}

	@Test
	public void initWithAMissingKeyCreatesNothing() {
		DordetorManager.shareManager().setGcid(null);
		UAMain.init("{\"gcid\":\"NAF_G\",\"serverid\":\"1\"}");
		assertTrue(UnityPlayer.messages.isEmpty());
		assertNull(prefs().getString("GameID", null));
	}
}
