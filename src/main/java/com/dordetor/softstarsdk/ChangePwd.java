/*
 * Lets the logged-in user set a new password from a screen whose layout and views are looked up by
 * resource name. onCreate reads the game id and a login type from the "Preference" shared
 * preferences, picks the matching uid to display, and wires the change and close buttons. The
 * change handler checks the two entries, signs a POST request with an md5 digest of account fields
 * and the current time, sends it with Ion, and shows the server's reply in a dialog. GetAccID and
 * GetToken choose their preference keys from the same login type.
 */
package com.dordetor.softstarsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.net.URLEncoder;
import java.security.MessageDigest;

import org.json.JSONObject;

public class ChangePwd extends Activity {

	private EditText typePwd, typePwdconfirm;
	private Button changebtn, closebtn;
	private String uID, GameID;
	private SharedPreferences settings;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Resources are resolved by name at runtime; getIdentifier returns 0 when no resource of
		// that name and type exists.
		int id = getResources().getIdentifier("changepwd", "layout", getPackageName());		
		setContentView(id);

		// get view id
		int accountInfo_id = getResources().getIdentifier("accountInfo", "id", getPackageName());
		int typePwd_id = getResources().getIdentifier("typePwd", "id", getPackageName());
		int typePwdconfirm_id = getResources().getIdentifier("typePwdconfirm", "id", getPackageName());
		int changebtn_id = getResources().getIdentifier("changebtn", "id", getPackageName());
		int close_id = getResources().getIdentifier("close", "id", getPackageName());

		settings = getSharedPreferences("Preference", MODE_PRIVATE);
		GameID = settings.getString("GameID", "");

		// Login type 4 reads "Uid", 7 reads "Uid_7", and 0, 3 or 6 read "Uid_0"; any other type
		// leaves uID null.
		if(settings.getInt("LoginType", 0) == 4 || settings.getInt("LoginType", 0) == 7){
			if(settings.getInt("LoginType", 0) == 4){
				uID = settings.getString("Uid", "");
            }else if(settings.getInt("LoginType", 0) == 7){
				uID = settings.getString("Uid_7", "");
            }
		}else if(settings.getInt("LoginType", 0) == 0 ||settings.getInt("LoginType", 0) == 3 ||settings.getInt("LoginType", 0) == 6){
			uID = settings.getString("Uid_0", "");
		}
		
		// set account
		TextView accountInfo = (TextView) findViewById(accountInfo_id);
		accountInfo.setText(uID);

		typePwd = (EditText) findViewById(typePwd_id);
		typePwdconfirm = (EditText) findViewById(typePwdconfirm_id);
		changebtn = (Button) findViewById(changebtn_id);
		closebtn = (Button) findViewById(close_id);

		changebtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Mismatch is checked before length, so two different entries get the mismatch
				// toast even if both are too short.
				if(!(typePwdconfirm.getText().toString().equals(typePwd.getText().toString()))){
					Toast.makeText(ChangePwd.this, "請確認密碼輸入正確", Toast.LENGTH_LONG).show();
				}else if(!(typePwdconfirm.getText().length() < 6 || typePwd.getText().length() < 6 || typePwdconfirm.getText().length() > 12 || typePwd.getText().length() > 12)){
				
					String Uid = uID;
					String AccID = GetAccID();
					String Token = GetToken();
					// Unix time in whole seconds, sent as timecall and also mixed into the sign.
					long timecall = System.currentTimeMillis() / 1000;
					
					// The account id is URL-encoded before signing, so the sign covers the encoded
					// form, and that same form is sent.
					AccID =	URLEncoder.encode(AccID);
					// The fields are joined with no separators in the order AccID, Uid, secret,
					// timecall, Token, so the receiving side must join them in the same order to
					// check the sign.
					String mixtext = AccID + Uid + "YOUR_SIGN_SECRET" + String.valueOf(timecall) + Token;			
					String sign = md5(mixtext);
				
					Ion.with(ChangePwd.this)
					.load("https://auth.example/auth_sdk/change_Pwd/"+GameID+"/")
					.setBodyParameter("AccID", AccID)
					.setBodyParameter("Uid", Uid)
					.setBodyParameter("Token", Token)
					.setBodyParameter("timecall", String.valueOf(timecall))
					.setBodyParameter("sign", sign)
					.setBodyParameter("New_pwd", typePwd.getText().toString())
					.setBodyParameter("Re_pwd", typePwdconfirm.getText().toString())
					.asString()
					.setCallback(new FutureCallback<String>() {
						@Override
						public void onCompleted(Exception e, String result) {
							try {
								// A null or non-JSON result, or a missing auth or desc key, throws
								// here and lands in the catch below.
								JSONObject json_data = new JSONObject(result);
								String auth = json_data.getString("auth");
								String desc = json_data.getString("desc");
								
								Log.d("", "auth="+auth);
								
								// The server's desc is shown whatever auth says, and the activity
								// stays open afterwards.
								showDialog(desc);								
							} catch (Exception err) {
								Log.d("","Error:" + err.getLocalizedMessage());
								showDialog("密碼修改失敗");
							}
						}
					});
				
				}else {
					Toast.makeText(ChangePwd.this, "請確認密碼長度正確", Toast.LENGTH_LONG).show();
				}
			}
		});

		closebtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The dialog cannot be cancelled by back or outside touches, and its OK button only dismisses
	 * it.
	 */
	private void showDialog(String desc) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("修改密碼")
			.setMessage(desc)
			.setCancelable(false)			
			.setNegativeButton("OK",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
		AlertDialog alert = builder.create();
		alert.show();		
	}
	
	private String GetAccID(){
    	String str = "";
    	SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);
    	int LoginType = settings.getInt("LoginType", 0);
    	// Types other than 4 and 7 fall back to the "_0" key, a wider set than onCreate's 0, 3 and
    	// 6, so an unmapped type still yields an AccID.
    	if(LoginType==4){
    		str = settings.getString("AccID", "");
    	}else if(LoginType==7){
    		str = settings.getString("AccID_7", "");
    	}else{
    		str = settings.getString("AccID_0", "");
    	}    	
    	return str;
    }
	
	private String GetToken(){
    	String str = "";
    	SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);
    	int LoginType = settings.getInt("LoginType", 0);
    	if(LoginType==4){
    		str = settings.getString("Token", "");
    	}else if(LoginType==7){
    		str = settings.getString("Token_7", "");
    	}else{
    		str = settings.getString("Token_0", "");
    	}    	
    	return str;
    }
	
    /**
     * Each digest byte is formatted as two uppercase hex digits and then lowercased, giving 32
     * characters (byte 0x0A becomes "0a"); getBytes uses the platform default charset, and any
     * failure returns an empty string.
     */
    private final static String md5(final String toEncrypt) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("md5");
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
