/*
 * Shows a guest account's Uid and RecoveryID taken from the starting intent's extras. When the
 * enter button is pressed, it broadcasts a login-success intent carrying the Guid and Token extras
 * and closes.
 */
package com.dordetor.softstarsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

// 遊客登入頁面：顯示帳號的 Uid 與 RecoveryID，按下按鈕後進入遊戲
public class InstantLogin extends Activity {

	private static final String MSG_SOFTSTARSDK_SDK_LOGIN_SUCCESS = "com.dordetorSDK.SDK_LOGIN_SUCCESS";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Layout and view ids are looked up by name at run time, so they must exist in the host
		// app's resources; getIdentifier gives 0 for a name it cannot find.
		int layout = getResources().getIdentifier("instantlogin", "layout", getPackageName());
		setContentView(layout);

		int uid = getResources().getIdentifier("uid", "id", getPackageName());
		int recoveryid = getResources().getIdentifier("recoveryid", "id", getPackageName());
		int entergame = getResources().getIdentifier("entergame", "id", getPackageName());

		// Kept final so the click listener can read Guid and Token later; the intent must carry
		// extras, since getExtras gives null when there are none.
		final Bundle extras = getIntent().getExtras();
		((TextView) findViewById(uid)).setText(extras.getString("Uid"));
		((TextView) findViewById(recoveryid)).setText(extras.getString("RecoveryID"));

		Button btnenter = (Button) findViewById(entergame);
		btnenter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("Guid", extras.getString("Guid"));
				intent.putExtra("Token", extras.getString("Token"));
				intent.setAction(MSG_SOFTSTARSDK_SDK_LOGIN_SUCCESS);
				//送broadcast
				sendBroadcast(intent);
				finish();
			}
		});
	}

	/**
	 * Back does nothing, so the enter button is the only way off this page.
	 */
	@Override
	public void onBackPressed() {
		// DO NOT CALL super.onBackPressed()
	}
}
