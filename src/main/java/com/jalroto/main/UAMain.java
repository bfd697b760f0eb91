/*
 * Static bridge that the game script calls: each entry forwards to the shared game manager or to
 * the payment object, and results go back to the game through dybCallback. init parses the JSON.
 * Only when the manager accepts it does init set up the manager and payment and set inited. The
 * activity hooks act only while inited is set, and onDestroy clears it.
 */
package com.jalroto.main;

import android.app.Activity;
import android.content.Intent;

import com.jalroto.interf.UAGameInterf;
import com.jalroto.interf.UAPayInterf;
import com.jalroto.sdks.DordeTor.DordetorManager;
import com.jalroto.sdks.DordeTor.DordetorPay;
import com.jalroto.util.UALog;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏脚本调用的桥接入口，SDK 的结果经 dybCallback 回传给游戏
 */
public class UAMain {

	private static final String GAME_OBJECT = "UAMain";
	private static final String GAME_METHOD = "dybCallback";

	public static Activity activity;

	private static UAGameInterf game = DordetorManager.shareManager();
	private static UAPayInterf payment = DordetorPay.sharePayInstance();
	// The activity lifecycle reaches the SDK only once init has created the kit.
	private static boolean inited = false;

	public static void dybCallback(JSONObject json) {
		UnityPlayer.UnitySendMessage(GAME_OBJECT, GAME_METHOD, json.toString());
	}

	public static void init(String json) {
		// Set before parsing, so activity is assigned even when the JSON is invalid.
		activity = UnityPlayer.currentActivity;
		try {
			JSONObject sJson = new JSONObject(json);
			if (game.initParams(sJson)) {
				game.init(sJson);
				// The payment's initParams result is not checked; inited depends only on the
				// manager's answer.
				payment.initParams(sJson);
				inited = true;
			}
		} catch (JSONException e) {
			UALog.D("init json error:" + e.getMessage());
		}
	}

	public static void login() {
		// Unlike the activity hooks, login and the entries below reach the manager whether or not
		// init succeeded.
		game.login(new JSONObject());
	}

	public static void logout() {
		game.logout();
	}

	public static void pay() {
		payment.pay();
	}

	public static void exit() {
		game.exit();
	}

	public static void lifeCycle(int status) {
		game.lifeCycle(status);
	}

	public static void upUserInfo(String json) {
		try {
			game.upUserInfo(new JSONObject(json));
		} catch (JSONException e) {
			UALog.D("upUserInfo json error:" + e.getMessage());
		}
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (inited) {
			game.onActivityResult(requestCode, resultCode, data);
		}
	}

	public static void onStop() {
		if (inited) {
			game.onStop();
		}
	}

	public static void onResume() {
		if (inited) {
			game.onResume();
		}
	}

	public static void onDestroy() {
		if (inited) {
			game.onDestroy();
			inited = false;
		}
	}
}
