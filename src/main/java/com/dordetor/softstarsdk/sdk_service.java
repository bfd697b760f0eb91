/*
 * Serves the same page as RewardPage, but the request uses the service path and adds the
 * URL-encoded character name after the server ID.
 */
package com.dordetor.softstarsdk;

import android.net.Uri;
import android.os.Bundle;

// 客服中心：與獎勵中心相同的頁面，顯示該遊戲、伺服器與角色的客服網址
public class sdk_service extends RewardPage {

	@Override
	protected String pageAddress(Bundle bundle) {
		return "http://sdk.example/auth_sdk/SDK_ServiceUrl/" + bundle.getString("GAME_ID")
				+ "?server_id=" + Uri.encode(bundle.getString("server_id"))
				+ "&chaname=" + Uri.encode(bundle.getString("chaname"));
	}
}
