/*
 * Bridges the game to a single dordetorCoreKit instance. initParams takes the activity from UAMain
 * and reads gcid, serverid and charactername from JSON, then echoes them to UAMain.dybCallback
 * with callbackType "init". init builds the kit from those stored values and registers its
 * listeners; the login listener records the token, sets hasLogin and reports guid and token with
 * callbackType "login". login, logout and the activity and lifecycle hooks all call the kit, so
 * initParams and then init must run before them. hasLogin and pause decide when the floating touch
 * view is recreated.
 */
package com.jalroto.sdks.DordeTor;

import android.app.Activity;
import android.content.Intent;

import com.dordetor.softstarsdk.dordetorCoreKit;
import com.jalroto.interf.UAGameInterf;
import com.jalroto.main.UAMain;
import com.jalroto.util.UALog;

import org.json.JSONException;
import org.json.JSONObject;

public class DordetorManager implements UAGameInterf {
	/**
	 * Single shared instance, created on the first shareManager call.
	 */
	private static DordetorManager dordetorManager = null;
	private dordetorCoreKit msoftstarCoreKit;
	/**
	 * Set by onStop and cleared by onResume, so a resume without a preceding stop does nothing.
	 */
	private boolean pause = false;
	private boolean hasLogin = false;

	public static DordetorManager shareManager() {
		if (dordetorManager == null) {
			dordetorManager = new DordetorManager();
		}
		return dordetorManager;
	}

	private String accessToken;
	private String gcid;
	private String serverId;
	private String characterName;
	private Activity activity;

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public String getGcid() {
		return gcid;
	}

	public void setGcid(String gcid) {
		this.gcid = gcid;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getServerId() {
		return serverId;
	}

	public String getCharacterName() {
		return characterName;
	}

	public void setCharacterName(String characterName) {
		this.characterName = characterName;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public dordetorCoreKit getCoreKit() {
		return msoftstarCoreKit;
	}


	@Override
	public void init(JSONObject sJson) {
		UALog.D("sdk init start.");

		// Uses the values initParams stored; the activity must already be set, since the log line
		// below calls toString on it.
		msoftstarCoreKit = new dordetorCoreKit(getActivity(), getGcid());
		msoftstarCoreKit.setServerID(getServerId());
		msoftstarCoreKit.setChaname(getCharacterName());

		UALog.D("sdk init step 1: new corekit. " + msoftstarCoreKit.toString() + ". activity:" + getActivity().toString());

		msoftstarCoreKit.setOnVersionEvent(new dordetorCoreKit.OnVersionEvent() {

			@Override
			public void onCompleted(String result) {
				UALog.D("OnVersionEvent:" + result);

			}
		});

		msoftstarCoreKit.setOnLoginEvent(new dordetorCoreKit.OnLoginEvent() {

			@Override
			public void onSuccess(String guid, String token) {
				// The token is kept for getAccessToken, and gcid is replaced by the login guid so
				// later getGcid calls return it.
				accessToken = token;
				hasLogin = true;
				UALog.D("Login onSuccess:" + guid);
				msoftstarCoreKit.doGameLog();
				msoftstarCoreKit.createEasyTouchView();

				JSONObject jsonObj = new JSONObject();

				try {
					jsonObj.put("guid", guid);
					jsonObj.put("token", token);
					jsonObj.put("type", 4);
					jsonObj.put("callbackType", "login");

					setGcid(guid);

					UAMain.dybCallback(jsonObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onError(String desc) {
				// A failed login leaves hasLogin unchanged and sends nothing to UAMain.
				UALog.D("Login error:" + desc);
			}
		});

		msoftstarCoreKit.setOnGetServerListEvent(new dordetorCoreKit.OnGetServerListEvent() {

			@Override
			public void onCompleted(String result) {
				UALog.D("Server List:" + result);
			}
		});

		msoftstarCoreKit.setOnLogoutEvent(new dordetorCoreKit.OnLogoutEvent() {

			@Override
			public void onCompleted(String result) {
				// Clearing hasLogin stops lifeCycle status 1 and onResume from recreating the
				// view.
				hasLogin = false;
				setGcid("");
				UALog.D("Logout onCompleted:" + result);
			}
		});
		UALog.D("SDK Verion:" + msoftstarCoreKit.sdk_version());

	}

	@Override
	public void login(JSONObject sJson) {
		UALog.I("dordetor sdk_login.");

		// msoftstarCoreKit is only assigned in init, so login needs init to have run.
		msoftstarCoreKit.sdk_login();

	}

	@Override
	public void logout() {
		UALog.I("dordetor sdk_logout.");

		msoftstarCoreKit.sdk_logout();
	}


	@Override
	public boolean initParams(JSONObject sJson) {
		boolean bret = true;

		// The activity is stored before any key is read, so it is set even when parsing fails.
		setActivity(UAMain.activity);
		try {
			// Keys are read in order and each field is set as soon as it is read: if serverid is
			// missing, gcid is already updated, serverId and characterName keep their old values,
			// and no init callback is sent.
			setGcid(sJson.getString("gcid"));
			setServerId(sJson.getString("serverid"));
			setCharacterName(sJson.getString("charactername"));

			UALog.I("dordetor sdk init params json end. gcid:" + getGcid()
							+ ", serverid:" + getServerId()
							+ ", chaName:" + getCharacterName()
			);

			JSONObject jsonObj = new JSONObject();
			try {

				jsonObj.put("gcid", getGcid());
				jsonObj.put("serverid", getServerId());
				jsonObj.put("charactername", getCharacterName());
				jsonObj.put("callbackType", "init");

				UAMain.dybCallback(jsonObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} catch (JSONException e) {
			bret = false;
			e.printStackTrace();
		}
		return bret;
	}

	@Override
	public void exit() {

	}

	/**
	 * 根据生命周期 做不同的操作
	 */
	@Override
	public void lifeCycle(int status) {
		// Status 1 closes and then recreates the view only when logged in, 4 closes it regardless
		// of login, 5 also unregisters the receiver, and any other value only logs. The kit calls
		// are posted to the UI thread, so the log lines run before the view changes.
		switch (status) {
			case 1:
				if (hasLogin) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							msoftstarCoreKit.closeEasyTouchView();
							msoftstarCoreKit.createEasyTouchView();
						}
					});
					UALog.I("createEasyTouchView status:" + status);
				}
				break;
			case 4:
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						msoftstarCoreKit.closeEasyTouchView();
					}
				});
				UALog.I("closeEasyTouchView status:" + status);
				break;
			case 5:
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						msoftstarCoreKit.unregisterReceiver();
						msoftstarCoreKit.closeEasyTouchView();
					}
				});
				break;
			default:
				break;
		}
		UALog.I("lifeCycle status:" + status);
	}

	@Override
	public void upUserInfo(JSONObject sJson) {
		try {
			// A missing charactername leaves serverId already updated in this object while the kit
			// keeps its old server ID, because the kit setters come after both reads.
			setServerId(sJson.getString("serverid"));
			setCharacterName(sJson.getString("charactername"));
			msoftstarCoreKit.setServerID(getServerId());
			msoftstarCoreKit.setChaname(getCharacterName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理过程中 Activity 的生命周期
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with RESULT_OK recreates the view; every other result is ignored.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			msoftstarCoreKit.createEasyTouchView();
		}
	}

	@Override
	public void onDestroy() {
		// Does the same kit calls as lifeCycle status 5, but on the calling thread.
		msoftstarCoreKit.unregisterReceiver();
		msoftstarCoreKit.closeEasyTouchView();
	}


	@Override
	public void onStop() {
		msoftstarCoreKit.closeEasyTouchView();
		// Marks the stop so the next onResume may recreate the view.
		pause = true;
	}


	@Override
	public void onResume() {
		// The view is recreated only after login, and only if onStop ran since the last resume.
		if (pause) {
			if (hasLogin) {
				msoftstarCoreKit.createEasyTouchView();//创建悬浮球
			}
			pause = false;
		}
	}

	public boolean isHasLogin() {
		return hasLogin;
	}

	/**
	 * Changing this from outside also changes whether lifeCycle status 1 and onResume recreate the
	 * view.
	 */
	public void setHasLogin(boolean hasLogin) {
		this.hasLogin = hasLogin;
	}
}
