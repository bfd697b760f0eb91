/*
 * Binds the current SDK account to a Facebook identity. A button tap runs a Facebook login asking
 * for public_profile and email, and a Graph "me" request then fetches the Facebook id and email.
 * doFBSetup posts that id, together with the stored account credentials and an MD5 signature, to
 * the bind endpoint. The three Get* helpers choose which Uid, AccID and Token keys to read from
 * the "Preference" SharedPreferences according to the stored LoginType, and the bind result
 * (SGAccID, AccWSGFlag) is written back into that same store. onActivityResult must forward
 * results to callbackManager, because the login callbacks only fire through it.
 */
package com.dordetor.softstarsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collection;

import org.json.JSONObject;

public class AccountBind extends Activity {
	private SharedPreferences settings;
	private Button close,btnFBbind,btnPhonebind;
	private int layout;
	private String GameID;
	private LoginManager loginManager;
	/**
	 * Stays null until the Facebook button is first tapped; onActivityResult checks it, so results
	 * that arrive before then go only to super.
	 */
	private CallbackManager callbackManager = null; 
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);//隱藏標題  
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//顯示全屏 
  
        // Layout and view ids are looked up by name at runtime, so the "accountbind" layout must
        // define views with the ids btnFBbind, btnPhonebind and close for findViewById to find
        // them.
        layout = getResources().getIdentifier("accountbind","layout", getPackageName());
		setContentView(layout);
		int FBbind = getResources().getIdentifier("btnFBbind","id", getPackageName());
		int Phonebind = getResources().getIdentifier("btnPhonebind","id", getPackageName());
		int btnclose = getResources().getIdentifier("close","id", getPackageName());

        btnFBbind=(Button)findViewById(FBbind);
        btnPhonebind=(Button)findViewById(Phonebind);
        close=(Button)findViewById(btnclose);
        settings = getSharedPreferences("Preference", MODE_PRIVATE);
        GameID=settings.getString("GameID", "");
        // Only GameID NAF changes the phone-bind button here; for any other GameID it keeps the
        // visibility the layout gives it.
        if(GameID.equals("NAF"))btnPhonebind.setVisibility(View.VISIBLE);

		
		btnFBbind.setOnClickListener(new Button.OnClickListener() {
	         public void onClick( View view) {
	        	SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);
	     		// PartID is committed before the login starts, so it stays stored even if the
	     		// login is later cancelled or fails.
	     		settings.edit().putString("PartID","FaceBook").commit();
   	    		// With an empty APP_FB_ID, a tap only saves PartID and starts no login.
   	    		if (dordetorCoreKit.APP_FB_ID.length() != 0){

   		    		// Each tap creates a new CallbackManager and registers a new callback, and
   		    		// that new manager replaces the one onActivityResult forwards to.
   		    		callbackManager = CallbackManager.Factory.create();
   		        	loginManager = LoginManager.getInstance();
   		    		loginManager.registerCallback(callbackManager,
   		    	            new FacebookCallback<LoginResult>() {
   		    	            @Override
   		    	            public void onSuccess(LoginResult loginResult) {
   		    	                //成功登入要作的事
   		    					GraphRequest request = GraphRequest.newMeRequest(
   		    					    loginResult.getAccessToken(),
   		    					    new GraphRequest.GraphJSONObjectCallback() {
   		    					    
   		    					        @Override
   		    					        public void onCompleted(JSONObject me, GraphResponse response) {
   		    					            // A Graph error is shown as its error code, sub-code
   		    					            // and message, and no bind request is sent.
   		    					            if (response.getError() != null) {
   		    					                Log.e("SDK_BIND", "response.getError()");
   		    					                int errorCode = response.getError().getErrorCode();
   		    					                int subErrorCode = response.getError().getSubErrorCode();
   		    					                String errorMessage = response.getError().getErrorMessage();
   		    					                String errorDesc = "錯誤:CC:" + String.valueOf(errorCode) + ",SC:"
   		    					                        + String.valueOf(subErrorCode) + ",Message:" + errorMessage;
   		    					                AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(AccountBind.this);
   		    					                MyAlertDialog.setTitle("Facebook登入");
   		    					                MyAlertDialog.setMessage(errorDesc);
   		    					                DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener(){
   		    					                	public void onClick(DialogInterface dialog, int which){
   		    					                	}
   		    					                };
   		    					                MyAlertDialog.setNeutralButton("OK", OkClick);
   		    					                MyAlertDialog.show();
   		    					            } else {
   		    					            	Log.d("SDK_BIND", "onCompleted FBID");
   		    					                // optString returns an empty string instead of
   		    					                // throwing when a field is missing, for example when
   		    					                // the email permission was declined, so binding
   		    					                // still goes ahead with the id.
   		    					                String email = me.optString("email");
   		    					                String id = me.optString("id");
   			    					        	SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);
   			    					    		// Each value is committed on its own, so FBID and
   			    					    		// FBEmail stay stored even if the bind request below
   			    					    		// fails.
   			    					    		settings.edit().putString("FBID",id).commit();
   			    					    		settings.edit().putString("FBEmail",email).commit();
   								    	        	// Binding starts only after the Graph call has
   								    	        	// returned the id, which doFBSetup sends as BindUid.
   								    	        	doFBSetup(id,"FaceBook");
   		    					            }
   		    					        }
   		    					    });
   		    					// executeAsync returns at once; onCompleted above runs later with
   		    					// the Graph result.
   		    					request.executeAsync();
   		    					
   		    					}
   		    	            @Override
   		    	            public void onCancel() {
   		    	                //使用者取消要作的事
   		    	            	Log.d("SDK_BIND", "FB Login onCancel");
   		    					String errorDesc = "取消";
   		    					AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(AccountBind.this);
   		    					MyAlertDialog.setTitle("Facebook登入");
   		    					MyAlertDialog.setMessage(errorDesc);
   		    					DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener(){
   		    						public void onClick(DialogInterface dialog, int which){
   		    							return;
   		    							}
   		    						};
   		    					MyAlertDialog.setNeutralButton("OK", OkClick);
   		    					MyAlertDialog.show();
   		    
   		    	            }
   		    	            @Override
   		    	            public void onError(FacebookException exception) {
   		    	                
   		    	            	Log.d("SDK_BIND", "FB Login onError");
   		    	            // On an authorization failure while a token is still cached, that
   		    	            // session is logged out, so the next tap starts a fresh login; the
   		    	            // dialog asks the user to tap the button again.
   		    	            if (exception instanceof FacebookAuthorizationException) {
   		                        if (AccessToken.getCurrentAccessToken() != null) {
   		                            LoginManager.getInstance().logOut();
   		                        }
   		                    }
   		    	            
   		    					String errorDesc="您已登入不同facebook帳號，請再按一次FB帳號綁定。";
   		    					AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(AccountBind.this);
   		    					MyAlertDialog.setTitle("Facebook登入");
   		    					MyAlertDialog.setMessage(errorDesc);
   		    					DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener(){
   		    				               public void onClick(DialogInterface dialog, int which){
   		    				            	return;
   		    				               }
   		    				            };
   		    				    MyAlertDialog.setNeutralButton("OK", OkClick);
   		    				    MyAlertDialog.show();
   		    				  
   		    	        	}
   		    	        	});
   		    		// The login starts only after the callback is registered. Its result comes
   		    		// back through onActivityResult into callbackManager, which then calls
   		    		// onSuccess, onCancel or onError.
   		    		Collection<String> permissions = Arrays.asList("public_profile", "email");
   		    		loginManager.logInWithReadPermissions(AccountBind.this, permissions);
   		        }
   	        }
       });

		btnPhonebind.setOnClickListener(new Button.OnClickListener() {
	         public void onClick( View view) {
	     		Intent intent = new Intent();
	     		intent.putExtra("GameID", GameID);
	     		intent.putExtra("Bind", true);
	     		intent.setClass(AccountBind.this,PhoneLogin.class);
	     		startActivity(intent);
	        }
       });
       
		close.setOnClickListener(new Button.OnClickListener() {
	         public void onClick( View view) {
	     		finish();
	        }
       });
        
     }

	/**
	 * Posts a bind request for fbid under PartID and shows the outcome in a dialog. The sign is
	 * the md5 of URL-encoded AccID + Uid + key + unix seconds + Token, in that order. The encoded
	 * AccID is also the value sent, so the server hashes the same string. Example: AccID "a b",
	 * Uid "u1", Token "t" and time 1000 give md5("a+bu1" + key + "1000t").
	 */
	private void doFBSetup(String fbid,String PartID){
		String Uid = GetUID();
		String AccID = GetAccID();
		String Token = GetToken();
		// Seconds since the epoch; the same value is sent as timecall and hashed into sign, so
		// both must come from this one reading.
		long unixTime = System.currentTimeMillis() / 1000L;
	    final String NEW_KEY="YOUR_SIGN_KEY";
		
		AccID=URLEncoder.encode(AccID);
		String sign=AccID+Uid+NEW_KEY+String.valueOf(unixTime)+Token;
		String strMD5=md5(sign);
		
		Ion.with(this)
		.load("https://api.gamesdk.example/auth_sdk/accBind/").setBodyParameter("AccID",AccID).setBodyParameter("Uid",Uid)
		.setBodyParameter("Token",Token).setBodyParameter("timecall",String.valueOf(unixTime))
		.setBodyParameter("GameID",GameID).setBodyParameter("BindUid",fbid).setBodyParameter("PartID",PartID)
		.setBodyParameter("sign", strMD5)
				
		.asString()
		.setCallback(new FutureCallback<String>() {
		    @Override
		    public void onCompleted(Exception e, String result) {
		    	try{
		    		// A null result (the request failed and e is set) or a body that is not JSON
		    		// raises an exception here, and the catch shows a generic bind error.
		    		JSONObject obj=new JSONObject(result); 
		    		String auth=obj.getString("auth");
		    		// desc is first read as a string even on success; getString turns a nested
		    		// object into its JSON text, and the success branch then reads it again as an
		    		// object.
		    		String desc=obj.getString("desc");
		    		// auth arrives as a string. The value 1 means the bind succeeded; any other
		    		// number shows the server's desc, and a non-numeric auth raises an exception
		    		// that the catch handles.
		    		if(Integer.valueOf(auth)==1)
		    		{
		    			JSONObject json2=obj.getJSONObject("desc");
		    			String AccWSGFlag=json2.getString("AccWSGFlag");
		    			String SGAccID=json2.getString("SGAccID");
			    		SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);
			    		// AccountManager reads AccWSGFlag on resume, and the value 1 hides its
			    		// bind and password buttons.
			    		settings.edit().putString("SGAccID",json2.getString("SGAccID")).commit();
			    		settings.edit().putString("AccWSGFlag",json2.getString("AccWSGFlag")).commit();
		    			desc="Facebook綁定成功";
		    			AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(AccountBind.this);
		    			MyAlertDialog.setTitle("帳號綁定");
		    			MyAlertDialog.setMessage(desc);
		    			DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener(){
		    			               public void onClick(DialogInterface dialog, int which){
		    			                  }
		    			               };
		    			MyAlertDialog.setNeutralButton("OK", OkClick);
		    			MyAlertDialog.show();
		    		}
		    		else
		    		{
		    			AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(AccountBind.this);
		    			MyAlertDialog.setTitle("帳號綁定");
		    			MyAlertDialog.setMessage(desc);
		    			DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener(){
		    			               public void onClick(DialogInterface dialog, int which){
		    			            	   // After a failed bind, the Facebook session is logged
		    			            	   // out when the user dismisses the dialog, so a retry
		    			            	   // can use a different Facebook account.
		    			            	   LoginManager.getInstance().logOut();
		    			                  }
		    			               };
		    			MyAlertDialog.setNeutralButton("OK", OkClick);
		    			MyAlertDialog.show();
		    		}
		    	}
		    	catch(Exception ex){
		    		Log.d("", "Error:"+ex.getLocalizedMessage());
		    		String errorDesc = "錯誤:帳號綁定出現錯誤";
		    		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(AccountBind.this);
		    		MyAlertDialog.setTitle("帳號綁定");
		    		MyAlertDialog.setMessage(errorDesc);
		    		DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener(){
		    		               public void onClick(DialogInterface dialog, int which){
		    		               }
		    		            };
		    		MyAlertDialog.setNeutralButton("OK", OkClick);
		    		MyAlertDialog.show();
		    	}
		    }
		});
	}
	/**
	 * Picks the Uid key by LoginType: 4 reads Uid, 7 reads Uid_7, and any other value, including
	 * the default 0, reads Uid_0. GetAccID and GetToken use the same mapping, so all three values
	 * come from one login. A missing key returns an empty string.
	 */
	private String GetUID()
	{
		String guid;
		SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);
		int LoginType=settings.getInt("LoginType", 0);
		if(LoginType==4)
		{
			guid=settings.getString("Uid", "");
		}
		else if(LoginType==7)
		{
			guid=settings.getString("Uid_7", "");
		}
		else
		{
			guid=settings.getString("Uid_0", "");
		}
		return guid;
	}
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
     * Hex-encodes the MD5 digest of the string's default-charset bytes with two digits per byte,
     * then lowercases the result, giving 32 characters; for example, a byte 0x0A becomes "0a".
     * Returns an empty string if the digest cannot be computed.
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


    //FB: 將登入結果交給 Facebook 的 callbackManager
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
         
        // callbackManager is null until the Facebook button has been tapped; until then, results
        // go only to super.
        if(callbackManager != null){
        	callbackManager.onActivityResult(requestCode, resultCode, data);
        }
         
    }
}
