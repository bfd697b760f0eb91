/*
 * Full-screen activity that fetches the signed-in player's payment history from a server and shows
 * it in a list. onCreate reads the game id from the intent and the payment tag from preferences,
 * opens a loading dialog, then calls payTracking. payTracking signs a request with an MD5 digest
 * built from stored account values and the current time. The reply's auth field decides between
 * filling the list through OrderAdapter and showing an alert. The static helpers choose account
 * values by the stored login type.
 */
package com.dordetor.softstarsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderRecords extends Activity {
	
	private ListView list;
	private int layout;
	private Button btnclose;
	/**
	 * OrderID, PayDate and Point are overwritten for each parsed order and only serve to build the
	 * next OrderData.
	 */
	private String OrderID;
	private String PayDate;
	private String Point;
	private List<OrderData> orderdatalist;
	private String PayTag;
	private String GameID;
	private SharedPreferences settings;
	private ProgressDialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(
		        WindowManager.LayoutParams.FLAG_FULLSCREEN,
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		layout = getResources().getIdentifier("orderrecords", "layout", getPackageName());
		setContentView(layout);
        Bundle bundle = getIntent().getExtras();
        GameID = bundle.getString("GAME_ID");

		settings = getSharedPreferences("Preference", MODE_PRIVATE);
		// An absent PayTag reads as the empty string, which getCardID turns into an empty CardID.
		PayTag = settings.getString("PayTag", "");		
		int order_list = getResources().getIdentifier("orderList", "id", getPackageName());
		int close = getResources().getIdentifier("close", "id", getPackageName());
		btnclose = (Button)findViewById(close);
		list = (ListView)findViewById(order_list);

		btnclose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OrderRecords.this.setResult(RESULT_OK);
				OrderRecords.this.finish();
			}
		});
		
		orderdatalist = new ArrayList<OrderData>();
		loadingDialog = ProgressDialog.show(OrderRecords.this,
				"讀取中", "請稍候");
		
		payTracking();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
    @Override
    public void onBackPressed() {
		this.setResult(RESULT_OK);
		this.finish();
    }
	
	private void payTracking(){
		
		String Uid = GetUID(this);
		String AccID = GetAccID(this);
		String Token = GetToken(this);
		// Seconds since the epoch, sent as timecall and also included in the signature.
		long unixTime = System.currentTimeMillis() / 1000L;
		// AccID is URL-encoded before both signing and sending, so the digest covers the encoded
		// form. Reordering or changing any concatenated part changes the digest.
		AccID = URLEncoder.encode(AccID);
		String s = AccID + Uid + "YOUR_SIGN_KEY" + String.valueOf(unixTime) + Token;
		String sign = md5(s);
		String CardID = getCardID(PayTag);
		Ion.with(this)
		.load("http://sdk.example/auth_sdk/payTracking/")
		.setBodyParameter("AccID", AccID)
		.setBodyParameter("Uid", Uid)
		.setBodyParameter("CardID", CardID)
		.setBodyParameter("Token", Token)
		.setBodyParameter("timecall", String.valueOf(unixTime))
		.setBodyParameter("GameID", GameID)
		.setBodyParameter("sign", sign)
		.asString()
		.setCallback(new FutureCallback<String>() {
			@Override
			public void onCompleted(Exception Error, String data_string) { 
				
			
			// Dismissed before parsing so the dialog closes on every outcome. A missing or
			// malformed body throws and reaches the catch.
			loadingDialog.dismiss();
			try{
				JSONObject json = new JSONObject(data_string);
				String auth = json.getString("auth");
				String desc = json.getString("desc");
				if ( Integer.valueOf(auth) == 1 ){
					// On success desc holds an array of orders rather than a message, so it is
					// read again as a JSONArray.
					JSONArray jArray= json.getJSONArray("desc");
					for(int i=0;i<jArray.length();i++)
					{
						JSONObject stringObject= jArray.getJSONObject(i);
						OrderID = stringObject.getString("OrderID");
						PayDate = stringObject.getString("PayDate");
						Point = stringObject.getString("Point");
						orderdatalist.add( new OrderData(OrderID, PayDate, Point));
						
					}
					 ColorDrawable divider = new ColorDrawable(Color.BLACK);
				     list.setDivider(divider);
				     list.setDividerHeight(1);
					// An empty array still sets an adapter, leaving a list with no rows.
					list.setAdapter( new OrderAdapter(OrderRecords.this, orderdatalist ));
				}
				else
				{
			    	AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(OrderRecords.this);  
				     
				    MyAlertDialog.setTitle("訂單查詢");  

					MyAlertDialog.setMessage(desc);

					MyAlertDialog.setCancelable(false);
				    
					// On refusal the OK button closes the activity, whereas the error dialog below
					// leaves it open with an empty list.
					DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() { 
					     public void onClick(DialogInterface dialog, int which) { 

							OrderRecords.this.finish();
					    	 
					}  
					};

				  //顯示訊息視窗  
					MyAlertDialog.setNeutralButton("OK", OkClick);
				  MyAlertDialog.show(); 
				}
			}catch (Exception ex){
				
				Log.d("","Error:"+ex.getLocalizedMessage());
				String errorDesc = "錯誤:訂單查詢出現錯誤";
				AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(OrderRecords.this);  
			    MyAlertDialog.setTitle("訂單查詢");  
				MyAlertDialog.setMessage(errorDesc);
		    	
		    	

				DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() { 
				     public void onClick(DialogInterface dialog, int which) {  

				    	 
				}  
				};

			  //顯示訊息視窗  
				MyAlertDialog.setNeutralButton("OK", OkClick);
			  MyAlertDialog.show(); 
				
			}
			
		}});
	}
	
	
	
	// 依 PayTag 對應付款方式
	static String getCardID(String PayTag){
		// Only "G" and "A" map to a name, and any other tag yields an empty string. PayTag must be
		// non-null, since equals is called on it.
		String CardID = "";
		if(PayTag.equals("G")){
			CardID = "Google";
		}
		else if(PayTag.equals("A")){
			CardID = "APK";
		}
		return CardID;
	}

	/**
	 * LoginType 4 reads the unsuffixed key, 7 reads the _7 key, and any other value reads the _0
	 * key, including the default 0 when none is stored. GetAccID and GetToken follow the same
	 * rule, and a missing key gives an empty string.
	 */
	static String GetUID(Context context){
		SharedPreferences settings = context.getSharedPreferences("Preference", Context.MODE_PRIVATE);
		int LoginType = settings.getInt("LoginType", 0);
		String guid;
		if(LoginType == 4){
			guid = settings.getString("Uid", "");
		}else if (LoginType == 7){
			guid = settings.getString("Uid_7", "");
		}else{
			guid = settings.getString("Uid_0", "");
		}
		return guid;
	}
	static String GetAccID(Context context){
        String AccID;
        SharedPreferences settings = context.getSharedPreferences("Preference", Context.MODE_PRIVATE);
		int LoginType = settings.getInt("LoginType", 0);
		if(LoginType == 4){
			AccID = settings.getString("AccID", "");
		}else if (LoginType == 7){
			AccID = settings.getString("AccID_7", "");
		}else{
			AccID = settings.getString("AccID_0", "");
		}
		return AccID;
	}
	static String GetToken(Context context){
        String token;
        SharedPreferences settings = context.getSharedPreferences("Preference", Context.MODE_PRIVATE);
		int LoginType = settings.getInt("LoginType", 0);
		if(LoginType == 4){
			token = settings.getString("Token", "");
		}else if (LoginType == 7){
			token = settings.getString("Token_7", "");
		}else{
			token = settings.getString("Token_0", "");
		}
		return token;
	}
	

	/**
	 * Hashes the string's bytes in the platform default charset and writes each of the 16 digest
	 * bytes as two hex digits. For example, byte 0x0A gives "0a" and byte -1 gives "ff", so the
	 * result is 32 lowercase characters. Any failure returns an empty string.
	 */
	static final String md5(final String toEncrypt) {
	    try {
	        final MessageDigest digest = java.security.MessageDigest.getInstance("md5");
	        digest.update(toEncrypt.getBytes());
	        final byte[] bytes = digest.digest();
	        final StringBuilder sb = new StringBuilder();
	        for (int i = 0; i < bytes.length; i++) {
	            sb.append(String.format("%02X", bytes[i]));
	        }
	        return sb.toString().toLowerCase();
	    } catch (Exception exc) {
	        return "";
	    }
	  }
}
