/*
 * Shows the signed-in account's Uid, creation date and last login from the "Preference"
 * SharedPreferences, and offers account binding (AccountBind), password change (ChangePwd) and
 * logout. onResume reads the store again each time the screen comes back, so values AccountBind
 * writes, such as AccWSGFlag, show up once that screen closes. When AccWSGFlag is 1, only logout
 * is shown; otherwise bind and password change are shown and logout is hidden. Logout finishes
 * with RESULT_CANCELED, while close and back finish with RESULT_OK.
 */
package com.dordetor.softstarsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import java.security.MessageDigest;

public class AccountManager extends Activity {
	private SharedPreferences settings;
	private int layout;
	private TextView uid,createdate,lastlogin,logintype;
	private Button changepwd,logout,close,bindaccount;
	private EditText typePwd,typePwdconfirm;
	private String uID;
	private String GameID;
	/**
	 * This is the action of the broadcast sent on logout; receivers must register for exactly this
	 * string.
	 */
	private static final String MSG_SOFTSTARSDK_SDK_LOGOUT = "com.dordetorSDK.SDK_LOOUT";

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);//隱藏標題  
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//顯示全屏 
		
        // Views are looked up by name at runtime, so the "accountmanager" layout must define every
        // id resolved below.
        layout = getResources().getIdentifier("accountmanager","layout", getPackageName());
		setContentView(layout);
		int btnbindaccount = getResources().getIdentifier("bindaccount","id", getPackageName());
		int btnchangepwd = getResources().getIdentifier("changepwd","id", getPackageName());
		int btnlogout = getResources().getIdentifier("logout","id", getPackageName());
        int textuid=getResources().getIdentifier("UID","id", getPackageName());
        int textcreatedate=getResources().getIdentifier("createdate","id", getPackageName());
        int textlastlogin=getResources().getIdentifier("lastlogin","id", getPackageName());
        int textlogintype=getResources().getIdentifier("logintype","id", getPackageName());
        int btnclose=getResources().getIdentifier("close","id", getPackageName());
        uid=(TextView)findViewById(textuid);
        createdate=(TextView)findViewById(textcreatedate);
        lastlogin=(TextView)findViewById(textlastlogin);
        logintype=(TextView)findViewById(textlogintype);
        bindaccount=(Button)findViewById(btnbindaccount);
        changepwd=(Button)findViewById(btnchangepwd);
        logout=(Button)findViewById(btnlogout);
        close=(Button)findViewById(btnclose);
        
        
        bindaccount.setOnClickListener(new Button.OnClickListener() {
   	         public void onClick( View view) {
       			Intent intent = new Intent();
       			intent.setClass(AccountManager.this,AccountBind.class);
       			startActivity(intent);
   		     }
        });
        changepwd.setOnClickListener(new Button.OnClickListener() {
   	         public void onClick( View view) {
    			Intent intent = new Intent();
    			intent.setClass(AccountManager.this,ChangePwd.class);
    			startActivity(intent);
	        }
        });

        logout.setOnClickListener(new Button.OnClickListener() {
	         // The order of steps matters: SDK_LOGIN is committed before the broadcast, so a
	         // receiver that reads the store already sees the logged-out state. The same intent,
	         // carrying LogOut=Success, is both broadcast and returned as the activity result.
	         public void onClick( View view) {
        		//登出SDK
               	if(AccessToken.getCurrentAccessToken() !=null)
               	{
               		//FB登出
               		LoginManager.getInstance().logOut();
               	}
    			SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);
    			settings.edit().putBoolean("SDK_LOGIN", false).commit();
    			Intent intent = new Intent();
    	    	intent.putExtra("LogOut", "Success");
    	    	intent.setAction(MSG_SOFTSTARSDK_SDK_LOGOUT);
    	    	sendBroadcast(intent);
    	    	// RESULT_CANCELED tells the caller a logout happened; close and back return
    	    	// RESULT_OK instead.
    	    	setResult(RESULT_CANCELED,intent);
    	    	finish();
	        }
       });
        
       close.setOnClickListener(new Button.OnClickListener() {
	         public void onClick(View view) {
	     		setResult(RESULT_OK);
	     		finish();
	     }
       });
        
     }
	   @Override
	    protected void onResume() {
	       super.onResume();

	       			// This runs on every return to the screen, not only after onCreate, so a bind
	       			// finished in AccountBind is shown the next time this screen resumes.
	       			settings = getSharedPreferences("Preference", MODE_PRIVATE);
	   				GameID=settings.getString("GameID", "");
	       			// LoginType 4 reads keys with no suffix, 7 reads keys ending in _7, and 0, 3
	       			// or 6 read keys ending in _0. Any other type leaves the three text fields as
	       			// the layout sets them.
	       			if(settings.getInt("LoginType", 0)==4||settings.getInt("LoginType", 0)==7)
	       			{
	       				if(settings.getInt("LoginType", 0)==4)
	       				{
	       					uID=settings.getString("Uid", "");
	       					uid.setText(uID);
	       					createdate.setText(settings.getString("CreateDate", ""));
	       					lastlogin.setText(settings.getString("LastLogin", ""));
	       				}
	       				else if(settings.getInt("LoginType", 0)==7)
	       				{
		       				uID=settings.getString("Uid_7", "");
	       					uid.setText(uID);
	       					createdate.setText(settings.getString("CreateDate_7", ""));
	       					lastlogin.setText(settings.getString("LastLogin_7", ""));
	       				}
	       			}
	       			else
	       			{
	       				if(settings.getInt("LoginType", 0)==0||settings.getInt("LoginType", 0)==3||settings.getInt("LoginType", 0)==6)
		       			{
		       				uID=settings.getString("Uid_0", "");
		       				uid.setText(uID);
		       				createdate.setText(settings.getString("CreateDate_0", ""));
		       				lastlogin.setText(settings.getString("LastLogin_0", ""));
		       			}
	       			}
	       			// AccountBind writes AccWSGFlag after a successful bind; the stored string is
	       			// parsed as an integer, and 1 counts as bound.
	       			if(Integer.valueOf(settings.getString("AccWSGFlag", ""))==1)//已綁定
	       			{
	       				bindaccount.setVisibility(View.INVISIBLE);
	       				changepwd.setVisibility(View.INVISIBLE);
	       				logout.setVisibility(View.VISIBLE);
		       			logintype.setText("已綁定");
	       			}
	       			else
	       			{
	       				bindaccount.setVisibility(View.VISIBLE);
	       				changepwd.setVisibility(View.VISIBLE);
	       				logout.setVisibility(View.INVISIBLE);
		       			logintype.setText("未綁定");
	       			}
	      
 	    }

	   @Override
	   public void onBackPressed() {
			setResult(RESULT_OK);
			finish();
		}
    /**
     * Uses the same LoginType-to-key mapping as AccountBind: 4 reads the key with no suffix, 7
     * reads the _7 key, and any other type reads the _0 key.
     */
    private String GetAccID()
   	{
   		String AccID;
   		SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);
   		int LoginType=settings.getInt("LoginType", 0);
   		if(LoginType==4)
   		{
   			AccID=settings.getString("AccID", "");
   		}
   		else if(LoginType==7)
   		{
   			AccID=settings.getString("AccID_7", "");
   		}
   		else
   		{
   			AccID=settings.getString("AccID_0", "");
   		}
   		return AccID;
   	}
   	private String GetToken()
   	{
   		String token;
   		SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);
   		int LoginType=settings.getInt("LoginType", 0);
   		if(LoginType==4)
   		{
   			token=settings.getString("Token", "");
   		}
   		else if(LoginType==7)
   		{
   			token=settings.getString("Token_7", "");
   		}
   		else
   		{
   			token=settings.getString("Token_0", "");
   		}
   		return token;
   	}
	/**
	 * Builds a dialog that cannot be cancelled, so it closes only through its OK button, and that
	 * button does nothing else.
	 */
	private void showDialog(String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("修改密碼")
		.setMessage(message)
		.setCancelable(false)
		.setNegativeButton("OK",
		new DialogInterface.OnClickListener()
		{
		   public void onClick(DialogInterface dialog, int id)
		   {
		   }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
    /**
     * Same MD5 routine as in AccountBind: it returns 32 lowercase hex characters, or an empty
     * string if the digest cannot be computed.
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
