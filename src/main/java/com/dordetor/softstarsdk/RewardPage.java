/*
 * Asks the platform for a page address built from the intent's game ID and server ID, then shows
 * the returned address in a WebView. Subclasses change only the request address, by overriding
 * pageAddress.
 */
package com.dordetor.softstarsdk;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import org.json.JSONObject;

// 獎勵中心：向平台取得該遊戲的頁面網址並以 WebView 顯示
public class RewardPage extends Activity {

	private WebView page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getResources().getIdentifier("newspage", "layout", getPackageName()));
		page = (WebView) findViewById(getResources().getIdentifier("webViewpage", "id", getPackageName()));
		showPage(pageAddress(getIntent().getExtras()));
	}

	@Override
	public void onBackPressed() {
		this.setResult(RESULT_OK);
		this.finish();
	}

	/**
	 * Example: GAME_ID "NAF" and server_id "2" give .../SDK_RewardUrl/NAF?server_id=2.
	 */
	protected String pageAddress(Bundle bundle) {
		return "http://sdk.example/auth_sdk/SDK_RewardUrl/" + bundle.getString("GAME_ID")
				+ "?server_id=" + Uri.encode(bundle.getString("server_id"));
	}

	private void showPage(String address) {
		Ion.with(getApplicationContext())
		.load(address)
		.asString()
		.setCallback(new FutureCallback<String>() {
			@Override
			public void onCompleted(Exception Error, String data_string) {
				try{
					JSONObject jsonObject = new JSONObject(data_string);
					// Only auth 1 loads the address given in desc; any other auth shows desc as a
					// toast. A reply that is not a JSON object with both fields lands in the
					// catch, and nothing is loaded.
					if ( Integer.valueOf(jsonObject.getString("auth")) == 1 ){
						page.loadUrl(jsonObject.getString("desc"));
					}else{
						Toast.makeText(RewardPage.this, jsonObject.getString("desc"), Toast.LENGTH_LONG).show();
					}
				}catch (Exception ex){
					Log.d("","Error:"+ex.getLocalizedMessage());
				}
			}
		});
	}
}
