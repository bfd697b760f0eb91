/*
 * Sends purchase requests through the same dordetorCoreKit that DordetorManager built. initParams
 * takes the activity from UAMain and fetches the manager's kit. setDordetorCoreKit registers a buy
 * listener on that kit, and pay starts a purchase. Each completed purchase is reported to
 * UAMain.dybCallback.
 */
package com.jalroto.sdks.DordeTor;

import android.app.Activity;

import com.dordetor.softstarsdk.dordetorCoreKit;
import com.jalroto.interf.UAPayInterf;
import com.jalroto.main.UAMain;
import com.jalroto.util.UALog;

import org.json.JSONException;
import org.json.JSONObject;

public class DordetorPay implements UAPayInterf {

	/**
	 * Single shared instance, created on the first sharePayInstance call.
	 */
	private static DordetorPay softstarPay = null;

	public static DordetorPay sharePayInstance() {
		if (softstarPay == null) {
			softstarPay = new DordetorPay();
		}
		return softstarPay;
	}

	private Activity activity;
	private dordetorCoreKit msoftstarCoreKit;

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public dordetorCoreKit getDordetorCoreKit() {
		return msoftstarCoreKit;
	}

	public void setDordetorCoreKit(dordetorCoreKit coreKit) {
		// The listener wraps each purchase result string with callbackType "payOnCompleted" and
		// passes it to UAMain.dybCallback.
		msoftstarCoreKit = coreKit;
		msoftstarCoreKit.setOnBuyEvent(new dordetorCoreKit.OnBuyEvent() {

			@Override
			public void onCompleted(String result) {
				UALog.D("Buy onCompleted:" + result);
				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put("result", result);
					jsonObj.put("callbackType", "payOnCompleted");

					UAMain.dybCallback(jsonObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void pay() {
		// Relies on setDordetorCoreKit having stored a kit.
		msoftstarCoreKit.sdk_buy();
	}



	@Override
	public boolean initParams(JSONObject sJson) {
		setActivity(UAMain.activity);
		// Needs DordetorManager.init to have run first. Otherwise getCoreKit returns null and
		// attaching the listener fails.
		setDordetorCoreKit(DordetorManager.shareManager().getCoreKit());
		// Always reports success, because no JSON key is read here.
		return true;
	}

}
