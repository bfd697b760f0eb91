/*
 * Sends a payment request for the signed-in account to the platform and reports the platform's
 * answer by broadcast. Account values come from OrderRecords and order values from the intent
 * extras. A loading dialog covers the request until the callback dismisses it, broadcasts the
 * result, sets RESULT_OK and finishes.
 */
package com.dordetor.softstarsdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.net.URLEncoder;

import org.json.JSONObject;

// 付款頁面：向平台送出訂單，結果以 SDK_PAYMENT_RESULT broadcast 回傳
public class dordetorPayment extends Activity {

	private static final String MSG_SOFTSTARSDK_SDK_PAYMENT_RESULT = "com.dordetorSDK.SDK_PAYMENT_RESULT";
	private ProgressDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle bundle = getIntent().getExtras();
		loadingDialog = ProgressDialog.show(dordetorPayment.this,
				"讀取中", "請稍候");

		payment(bundle);
	}

	/**
	 * Back does nothing, so the page closes only when the request's callback runs.
	 */
	@Override
	public void onBackPressed() {
		// DO NOT CALL super.onBackPressed()
	}

	private void payment(Bundle bundle) {
		String Uid = OrderRecords.GetUID(this);
		String AccID = OrderRecords.GetAccID(this);
		String Token = OrderRecords.GetToken(this);
		long unixTime = System.currentTimeMillis() / 1000L;
		// The URL-encoded AccID is used both in the sign and in the body, so the two always match.
		AccID = URLEncoder.encode(AccID);
		// The sign input joins AccID, Uid, the key, the Unix time in seconds and Token in that
		// order, with no separators; timecall must carry this same time.
		String s = AccID + Uid + "YOUR_SIGN_KEY" + String.valueOf(unixTime) + Token;
		String sign = OrderRecords.md5(s);
		Builders.Any.U request = Ion.with(this)
		.load("http://mpay.gamesdk.example/auth_sdk/payment/")
		.setBodyParameter("AccID", AccID)
		.setBodyParameter("Uid", Uid)
		.setBodyParameter("Token", Token)
		.setBodyParameter("timecall", String.valueOf(unixTime))
		.setBodyParameter("sign", sign)
		.setBodyParameter("GameID", bundle.getString("GAME_ID"))
		.setBodyParameter("server_id", bundle.getString("server_id"))
		.setBodyParameter("chaname", bundle.getString("chaname"))
		.setBodyParameter("CardID", OrderRecords.getCardID(bundle.getString("PayTag", "")));
		// item_id is added only when the extras hold it, so plain payments omit the field.
		if (bundle.getString("item_id") != null) {
			request.setBodyParameter("item_id", bundle.getString("item_id"));
		}
		request.asString()
		.setCallback(new FutureCallback<String>() {
			@Override
			public void onCompleted(Exception Error, String data_string) {
				loadingDialog.dismiss();
				String Result;
				try{
					JSONObject json = new JSONObject(data_string);
					Result = json.getString("desc");
				}catch (Exception ex){
					Log.d("","Error:"+ex.getLocalizedMessage());
					// Any failure, including an unreadable reply, still broadcasts a result, using
					// a fixed error text as RESULT.
					Result = "錯誤:付款出現錯誤";
				}
				Intent intent = new Intent();
				intent.putExtra("RESULT", Result);
				intent.setAction(MSG_SOFTSTARSDK_SDK_PAYMENT_RESULT);
				//送broadcast
				sendBroadcast(intent);
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
