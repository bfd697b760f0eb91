/*
 * Shows a full-screen login screen that signs a player in through Facebook, a stored or new guest
 * account, account recovery or phone login, then reports the outcome by broadcast. On the very
 * first run it shows an agreement screen instead, and the policy screen swaps the content view
 * back and forth with it, with waitPolicyAgree keeping the tick. Every login path ends in
 * SDKLogin, which posts an MD5-signed form to the login server and saves the returned account
 * fields in the "Preference" SharedPreferences. onResume reads the SDK_LOGIN flag and LoginType
 * saved there to log in again automatically, so those keys link earlier sessions to later ones.
 */
package com.dordetor.softstarsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.net.ConnectException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class sdk_login extends Activity {

	/**
	 * Request code that onActivityResult matches to restart this screen with the intent it was
	 * first started with.
	 */
	private static final int EDIT = 1;
	
	private Button btnFBLogin;
	private Button btnSDKLogin;
	private Button btnRecover;
	private Button btnclose;
	private Button btnregulation;
	private Button btnprivacy;
	private Button btncontract;
	private Button btnlogin;
	private Button btnPhoneLogin;
	
	
	private SharedPreferences settings;
	
	 private String GameID;
	 private String server_id;
	 private String chaname;

	
	private CallbackManager callbackManager = null; 
	private LoginManager loginManager;
	
	private EditText typeAccount;
    private EditText typePwd;
    private EditText typePwdconfirm;
    
    private CheckBox agreecheck;
    /**
     * Set when the policy screen is closed, so the rebuilt first-run screen starts with the agree
     * box already ticked.
     */
    private boolean waitPolicyAgree;
    
    private TextView showVersion;
    private String sdkVersion;
    private String apkVersion;
    private int layout;
    private int mainlayout;
    private TextView nullView;
	private ScrollView scrollview;
	private int contractstring;
	private int privacystring;
	private int regulationstring;
	private int nullview;
	private TextView tvshowcontent;
	/**
	 * The launching intent, kept so the back button of the recovery view and an EDIT result can
	 * start this screen again with the same extras.
	 */
	private Intent starterintent;
	
	 private static final String MSG_SOFTSTARSDK_SDK_GET_FBAPP_ID = "com.dordetorSDK.GET_FBAPP_ID";
     private static final String MSG_SOFTSTARSDK_FB_LOGIN_SUCCESS = "com.dordetorSDK.FB_LOGIN_SUCCESS";
	 private static final String MSG_SOFTSTARSDK_FB_LOGIN_CANCELED = "com.dordetorSDK.FB_LOGIN_CANCELED";
	 private static final String MSG_SOFTSTARSDK_FB_LOGIN_ERROR = "com.dordetorSDK.FB_LOGIN_ERROR";
	 /**
	  * Broadcast action sent with Guid and Token extras when a login of type 3, 4, 6 or 7
	  * succeeds.
	  */
	 private static final String MSG_SOFTSTARSDK_SDK_LOGIN_SUCCESS = "com.dordetorSDK.SDK_LOGIN_SUCCESS";
	 private static final String MSG_SOFTSTARSDK_SDK_PAYMENT_RESULT = "com.dordetorSDK.SDK_PAYMENT_RESULT";
	 /**
	  * Broadcast action sent with the server's "desc" text when the server answers with an auth
	  * value other than 1.
	  */
	 private static final String MSG_SOFTSTARSDK_SDK_LOGIN_ERROR = "com.dordetorSDK.SDK_LOGIN_ERROR";
	 private Tracker mTracker;
	 private AppEventsLogger logger;
	/**
	 * Picks the agreement screen on first run or the login screen otherwise, wires the buttons,
	 * and loads GameID, server_id, chaname, the tracker and the two version strings that SDKLogin
	 * posts.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        starterintent = this.getIntent();
		// Must come before any setContentView call, since Android rejects window features once
		// content exists.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		//set the layout to full screen
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		logger = AppEventsLogger.newLogger(this);
		settings = getSharedPreferences("Preference", MODE_PRIVATE);
		// A missing key counts as a first run, so a fresh install always sees the agreement screen
		// once.
		boolean firstRun = settings.getBoolean("firstRun", true);
		
		// Clearing SDK_LOGIN here keeps onResume from trying an automatic login while the
		// agreement screen is up; this branch skips loading GameID and the version strings.
		if(firstRun){
			SharedPreferences.Editor edit = settings.edit();
			edit.putBoolean("firstRun", false);	
			edit.putBoolean("SDK_LOGIN", false).commit();
			edit.commit();
			showFirstRunDialog();

		}else{
			layout=getResources().getIdentifier("logindialog", "layout", getPackageName());
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(layout);
	        this.setFinishOnTouchOutside(false); 
	        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	        
	        int btnfb=getResources().getIdentifier("btnFBLogin", "id", getPackageName());
	        int btnlg=getResources().getIdentifier("btnSDKLogin", "id", getPackageName());
	        int btnphonelg=getResources().getIdentifier("btnPhoneLogin", "id", getPackageName());
	        int version = getResources().getIdentifier("version", "id", getPackageName());
	        int recover = getResources().getIdentifier("btnRecover", "id", getPackageName());
	        
	        btnFBLogin = (Button)findViewById(btnfb);
	        btnSDKLogin = (Button)findViewById(btnlg);
	         btnPhoneLogin = (Button)findViewById(btnphonelg);
	         btnRecover = (Button)findViewById(recover);
	        
	      	// textView4 is looked up only in landscape, and the later setVisibility call uses the
	      	// same orientation test, so nullView is only used after it has been found.
	      	if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
	      		nullview = getResources().getIdentifier("textView4", "id", getPackageName());
	        	nullView=(TextView) findViewById(nullview);
	  	  	}
	      	btnFBLogin.setOnClickListener(new doFBLogin());//FB登入按鈕    
	    
		     // Shared Preferences
	  		Bundle extras = getIntent().getExtras();
	  		// Extras from the launching game take priority; without any extras the values come
	  		// from preferences, with "" for keys never saved.
	  		if(extras != null){
	  					
	  			GameID = extras.getString("GAME_ID");
	  			server_id = extras.getString("server_id");
	  			chaname = extras.getString("chaname");
	  		}else{
	  			    GameID = settings.getString("GameID","");
	  				server_id = settings.getString("server_id","");
	  				chaname = settings.getString("chaname","");
	  			
	  		}	
	        
	        // The application object must be an AnalyticsApplication or this cast throws; the
	        // tracker is chosen by GameID.
	        AnalyticsApplication application = (AnalyticsApplication) getApplication();
	        mTracker = application.getTracker(GameID);

	        // The phone login button is only shown for the game ID "NAF".
	        if(GameID.equals("NAF"))
	        {
	        	btnPhoneLogin.setVisibility(View.VISIBLE);

	        	if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
	        		nullView.setVisibility(View.VISIBLE);
	  	  	}
	        }	        
	        
			btnSDKLogin.setOnClickListener(new View.OnClickListener()//SDK註冊按鈕
			{   
			    public void onClick(View v)
			    {	  	
			    	SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);
	    			
					// With no saved guest Uid the server gets type 0 and creates an account;
					// otherwise the saved AccID_0 and Token_0 are sent as type 3, the token
					// standing in for the password.
					if(settings.getString("Uid_0","").isEmpty())
					{
						SDKLogin("",0,"","");
					}else
					{
						SDKLogin(settings.getString("AccID_0",""),3,settings.getString("Token_0",""),"");
					}     
				
				 	  
			    }
			});
			btnRecover.setOnClickListener(new View.OnClickListener()//找回帳號按鈕
			{
			   
			    public void onClick(View v)
			    {	    
			    	findaccountDialog();	    	 			    	
			    }
			});
			btnPhoneLogin.setOnClickListener(new View.OnClickListener()//手機登入按鈕
			{
			   
			    public void onClick(View v)
			    {	
			    	// Hands GameID to PhoneLogin and closes this screen, so the phone flow runs in
			    	// its own activity.
			    	Intent intent = new Intent();							    
					intent.putExtra("GameID",GameID);
					intent.setClass(sdk_login.this, PhoneLogin.class);
				    startActivity(intent);
					finish();
			    }
			});
		     //取得sdk版本資訊
	         sdkVersion = settings.getString("Version","");
			 // Expects the saved Version to look like "a:1.2_b", which gives "1.2": text before
			 // the first '_' and then after the first ':'. A value with no ':' makes index 1 throw
			 // here.
			 sdkVersion = sdkVersion.split("_")[0].split(":")[1];

			 //取得apk版本資訊
		     int appVersion = 0;
		     PackageManager manager = this.getPackageManager();
		     try {
				// If the package lookup fails the code stays 0, so apkVersion becomes "G_0"; a
				// versionCode of 15 gives "G_15".
				appVersion = manager.getPackageInfo(this.getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		     apkVersion="G_"+appVersion;
		}
		
		
    }


    /**
     * Ignoring the back key means this screen is only left through a finished login or one of its
     * own buttons.
     */
    @Override
    public void onBackPressed()
    {
    	// DO NOT CALL super.onBackPressed()
    }
    
	/**
	 * Logs in again without user input whenever SDK_LOGIN was saved as true, choosing the route
	 * from the saved LoginType.
	 */
	@Override
    public void onResume()
    {
    	super.onResume();
    	SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);
    	
    	if(settings.getBoolean("SDK_LOGIN", false))
    	{
    		// Types 0, 3 and 6 all save into the "_0" slot, so they resume the same way as the
    		// login button: type 0 if no Uid_0 exists yet, else type 3.
    		if(settings.getInt("LoginType", 0)==0||settings.getInt("LoginType", 0)==3||settings.getInt("LoginType", 0)==6)
    		{
    			if(settings.getString("Uid_0","").isEmpty())
    			{
    				SDKLogin("",0,"","");
    			}else
    			{
    				SDKLogin(settings.getString("AccID_0",""),3,settings.getString("Token_0",""),"");
    			}    			
    		}else if(settings.getInt("LoginType", 0)==4)
    		{
    			FBLogin();
    		}else if(settings.getInt("LoginType", 0)==7)
    		{
    			// Phone logins resume with the saved AccID_7 and Token_7 as type 7.
    			SDKLogin(settings.getString("AccID_7",""),7,settings.getString("Token_7",""),"");
    		}
    		
    		// The Facebook app-activation event is only sent when an automatic login was
    		// attempted, while onPause always sends the matching deactivation.
    		AppEventsLogger.activateApp(this);
    		
    	}
    }
    
    @Override
	protected void onPause() {
    	super.onPause();
		AppEventsLogger.deactivateApp(this);
	}
    
    /**
     * Forwards the result to the Facebook CallbackManager so the callbacks registered in FBLogin
     * fire; callbackManager stays null until FBLogin has run.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (callbackManager != null) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}

		if (resultCode == RESULT_OK && requestCode == EDIT) {
			this.startActivity(starterintent);
		}
	}
      
	
    /**
     * Starts a Facebook login, fetches the user's id and email through the Graph API, then calls
     * SDKLogin with the Facebook id as AccID and type 4.
     */
    private void FBLogin()
    {
    	// With an empty Facebook app ID the button does nothing at all.
    	if( dordetorCoreKit.APP_FB_ID.length() != 0 )//有FBID才允許FB登入
    	{
    	  callbackManager = CallbackManager.Factory.create();//取得callbackManager
    	  loginManager= LoginManager.getInstance();//取得loginManager
    	 
    	  SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);
    	  // Clearing the flag first means the onResume that follows Facebook's own login screen
    	  // does not start a second FBLogin from a saved type 4.
    	  settings.edit().putBoolean("SDK_LOGIN", false).commit();
    	  
	      	 loginManager.registerCallback(callbackManager, 
	              new FacebookCallback<LoginResult>() {
				  @Override
				  public void onSuccess(LoginResult loginResult) 
				  {
					  GraphRequest request = GraphRequest.newMeRequest(
							  
							  //取得FB資料
			                loginResult.getAccessToken(),
			                new GraphRequest.GraphJSONObjectCallback() 
			                {
								
								@Override
								public void onCompleted(JSONObject object, GraphResponse response) {
									// optString yields "" for a missing field, so a user who
									// shares no email still logs in, with an empty Email
									// parameter.
									if (response.getError() == null) { //取得FB資料成功
						                String email = object.optString("email");
						                String fbid = object.optString("id");
						                SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);
						                settings.edit().putString("FBID", fbid).commit();
						                settings.edit().putString("FBEmail", email).commit();
										Log.i("SDK", email);
						                SDKLogin(fbid,4,"",email);
						            } else {
						                alertDialog("Facebook登入", "錯誤:" + response.getError().getErrorMessage());
						            }
								}
			                });
			            // Only id, name and email are requested from the profile.
			            Bundle parms = new Bundle();
			            parms.putString("fields", "id,name,email");
			            request.setParameters(parms);
			            request.executeAsync();
			            
			            
				  }
	
			          @Override
			          public void onCancel() 
			          {
			        	  //按下取消後logout FB
				    	   LoginManager.getInstance().logOut();
				    	   // The OK button clears SDK_LOGIN again, so no automatic login follows a
				    	   // cancelled one.
				    	   String errorDesc = "取消";
				    	   AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(sdk_login.this);
				    	   MyAlertDialog.setTitle("Facebook登入");
				    	   MyAlertDialog.setMessage(errorDesc);
				    	   DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener(){
				    		   public void onClick(DialogInterface dialog, int which) 
				    		   {
				    			   SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);
				    			   settings.edit().putBoolean("SDK_LOGIN", false).commit();
				    		   }
				    	   };
				    	   MyAlertDialog.setNeutralButton("OK",OkClick);
				    	   MyAlertDialog.show();
			          }
			  
			          @Override
			          public void onError(FacebookException error) 
			          {
			        	   //如果有登入過的登出後重新登入
			        	 if (AccessToken.getCurrentAccessToken() != null)
			        	 {
			        		 loginManager.logOut();
			        	 }
			        	 
			        	 String errorDesc = "錯誤:" + error.getMessage();
			            // Messages containing "Invalid key hash" are replaced by one fixed text;
			            // every other error shows its own message.
			            if(error.getMessage().contains("Invalid key hash"))
			            {
			            	//key hash錯誤
			            	errorDesc = "錯誤: key hash 錯誤";
			            	alertDialog("Facebook登入",errorDesc);
			            	
			            }else
			        	{
			        		alertDialog("Facebook登入",errorDesc);
			        	}
			          }
			          
			      });            
    		      
        	   // Both read permissions are needed for the profile fields above; the result comes
        	   // back through onActivityResult.
        	   Collection<String> permissions = Arrays.asList("public_profile", "email");
        	   loginManager.logInWithReadPermissions ( this , permissions); 
        	   
    	}
    }
    
    /**
     * Posts one login request and handles the answer asynchronously. LoginType is 0 for a new
     * guest account, 3 for a saved guest, 4 for Facebook, 6 for account recovery and 7 for phone;
     * Pwd is a password or saved token.
     */
    private void SDKLogin(String AccID,int LoginType,String Pwd,String Email)
    {
    	Log.d("", "SDK Login Start");
    	int cookieLogintype = LoginType;
    	// When this check passes, type 7 goes to the server as LoginType 3, while the sign below
    	// is still built from 7.
    	if(LoginType == 7 && settings.getString("AccID_7","")!= null)
    	{
    		cookieLogintype = 3;
    	}
    	// Seconds since the epoch, e.g. 1234567890123 ms becomes 1234567890; it is sent as
    	// timecall and is part of the sign.
    	long unixTime = System.currentTimeMillis() / 1000L;
    	
    	String phoneModel=getDeviceName();
    	phoneModel=URLEncoder.encode(phoneModel);
    	// PhoneID holds the OS release string, URL-encoded, while OsVersion posts the same release
    	// text without encoding.
    	String PhoneID=android.os.Build.VERSION.RELEASE;
    	PhoneID=URLEncoder.encode(PhoneID);
		String OSVersion=android.os.Build.VERSION.RELEASE; 		 
		String Password= URLEncoder.encode(Pwd);
		// The sign joins AccID, the encoded password, the seconds, GameID, a fixed string and the
		// original LoginType in this order with no separators, then hashes them with md5.
		String s = AccID+Password+String.valueOf(unixTime)+GameID+"YOUR_SIGN_SECRET"+String.valueOf(LoginType);
        String strMD5 = md5(s);
    	// A request that takes longer than 15000 ms ends in a TimeoutException, which the catch
    	// below turns into the timeout dialog.
    	Ion.with(this)//設定連線
    	.load("https://login-server.example/auth_login/auth_game/")
    	.setTimeout(15000)
    	.setBodyParameter("LoginType",String.valueOf(cookieLogintype))//請求LoginType
    	.setBodyParameter("AccID", AccID)
	    .setBodyParameter("SdkNo", sdkVersion)//請求sdkVersion
    	.setBodyParameter("ApkNo",apkVersion )
    	.setBodyParameter("Pwd", Password)//請求Password
    	.setBodyParameter("GameID",GameID)//請求GameID
    	.setBodyParameter("timecall",String.valueOf(unixTime))//請求timecall
    	.setBodyParameter("Email", Email)
    	.setBodyParameter("sign",strMD5)//請求sign  		
        .setBodyParameter("PhoneID",PhoneID)//請求PhoneID
    	.setBodyParameter("PhoneModel",phoneModel)//請求PhoneModel
		.setBodyParameter("OsVersion", OSVersion)//請求OsVersion
    	.asString()//回傳字串
    	.setCallback(new FutureCallback<String>()
    	{
			@Override
			public void onCompleted(Exception e, String result) 
			{
				try {
					// 連線失敗時交由下方依例外類型處理
					if (e != null) {
						// Rethrowing the network error sends it to the catch blocks, which choose
						// a message by its type.
						throw e;
					}
					
					JSONObject obj = new JSONObject(result);//解析回傳值
					String auth=obj.getString("auth");//取得解析後的auth
					
					// A non-numeric auth string throws NumberFormatException and ends in the
					// generic error dialog.
					if(Integer.valueOf(auth)==1)//auth為1代表服務器請求正常
					{
						JSONObject data = obj.getJSONObject("desc");
						
						Log.d("","data="+data);
						SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);
			    		
						
			    		// Facebook logins save to unprefixed keys and broadcast success here, but
			    		// the code below still runs and saves the Float_ keys, SDK_LOGIN and
			    		// LoginType again.
			    		if(LoginType==4)//FB登入
			    		{
			    			//各種資料的設定
				    		settings.edit().putString("Guid",data.getString("Guid")).commit(); 
				    		settings.edit().putString("Uid",data.getString("Uid")).commit();
				    		settings.edit().putString("AccID",data.getString("AccID")).commit();
				    		settings.edit().putString("SGAccID",data.getString("SGAccID")).commit();
				    		settings.edit().putString("RecoveryID",data.getString("RecoveryID")).commit();
				    		settings.edit().putString("Token",data.getString("Token")).commit();
				    		settings.edit().putString("ProjectID",data.getString("ProjectID")).commit();					    		
				    		settings.edit().putString("CreateDate",data.getString("CreateDate")).commit(); 					    		
				    		settings.edit().putString("LastLogin",data.getString("LastLogin")).commit(); 					    		


				    		mTracker.setScreenName("SDKLogin start");
				    		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
				    		mTracker.send(new HitBuilders.EventBuilder().setCategory("登入").setAction("FB登入成功").build());
				    		mTracker.setScreenName(null);
				    		
				    		settings.edit().putString("AccWSGFlag",data.getString("AccWSGFlag")).commit(); 
				    		
				    		Log.d("","綁定:"+data.getString("AccWSGFlag"));

				    		settings.edit().putBoolean("SDK_LOGIN", true).commit();	
				    		settings.edit().putInt("LoginType", LoginType).commit();	
				    		
				    		Intent intent = new Intent();
							intent.putExtra("Guid", data.getString("Guid"));
							intent.putExtra("Token", data.getString("Token"));
							intent.setAction(MSG_SOFTSTARSDK_SDK_LOGIN_SUCCESS);
							//送broadcast
							sendBroadcast(intent);				    		
							finish();
				    		
				    		
			    		}
			    		// Types 0, 3 and 6 share the "_0" keys, so a recovered account replaces
			    		// the saved guest account.
			    		if(LoginType==0||LoginType==3||LoginType==6)//login類型為版本/登入/找回故號
			    		{
			    			//各種資料的設定
				    		settings.edit().putString("Uid_0",data.getString("Uid")).commit(); 
				    		settings.edit().putString("Guid_0",data.getString("Guid")).commit(); 
				    		settings.edit().putString("AccID_0",data.getString("AccID")).commit();
				    		settings.edit().putString("SGAccID_0",data.getString("SGAccID")).commit();
				    		settings.edit().putString("RecoveryID_0",data.getString("RecoveryID")).commit();
				    		settings.edit().putString("Token_0",data.getString("Token")).commit();
				    		settings.edit().putString("ProjectID_0",data.getString("ProjectID")).commit();					    		
				    		settings.edit().putString("CreateDate_0",data.getString("CreateDate")).commit(); 					    		
				    		settings.edit().putString("LastLogin_0",data.getString("LastLogin")).commit(); 
				    		settings.edit().putString("AccWSGFlag",data.getString("AccWSGFlag")).commit(); 
				    		
				    		mTracker.setScreenName("SDKLogin start");
				    		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
				    		mTracker.send(new HitBuilders.EventBuilder().setCategory("登入").setAction("馬上玩登入成功").build());
				    		mTracker.setScreenName(null);

			    		}				    		
			    		// Phone logins keep their own "_7" keys, so they never overwrite the guest
			    		// slot.
			    		if(LoginType==7)//電話登入
			    		{
			    			//各種資料的設定
				    		settings.edit().putString("Uid_7",data.getString("Uid")).commit(); 
				    		settings.edit().putString("Guid_7",data.getString("Guid")).commit(); 
				    		settings.edit().putString("AccID_7",data.getString("AccID")).commit();
				    		settings.edit().putString("SGAccID_7",data.getString("SGAccID")).commit();
				    		settings.edit().putString("RecoveryID_7",data.getString("RecoveryID")).commit();
				    		settings.edit().putString("Token_7",data.getString("Token")).commit();
				    		settings.edit().putString("ProjectID_7",data.getString("ProjectID")).commit();					    		
				    		settings.edit().putString("CreateDate_7",data.getString("CreateDate")).commit(); 					    		
				    		settings.edit().putString("LastLogin_7",data.getString("LastLogin")).commit(); 
				    		settings.edit().putString("AccWSGFlag",data.getString("AccWSGFlag")).commit(); 
				    		
				    		mTracker.setScreenName("SDKLogin start");
				    		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
				    		mTracker.send(new HitBuilders.EventBuilder().setCategory("登入").setAction("手機登入成功").build());
				    		mTracker.setScreenName(null);
			    		}
			    		
			    		// Runs after every successful login, whatever the type.
			    		mTracker.set("&uid", data.getString("Uid"));
			    		mTracker.send(new HitBuilders.EventBuilder().setCategory("Account").setAction("User Sign In").build());
			    		settings.edit().putString("Float_Acc",data.getString("Float_Acc")).commit(); 
			    		settings.edit().putString("Float_Order",data.getString("Float_Order")).commit(); 
			    		settings.edit().putString("Float_Service",data.getString("Float_Service")).commit(); 
			    		settings.edit().putString("Float_Fans",data.getString("Float_Fans")).commit(); 
			    		settings.edit().putString("Float_News",data.getString("Float_News")).commit(); 
			    		settings.edit().putString("Float_Award",data.getString("Float_Award")).commit(); 
			    		settings.edit().putBoolean("SDK_LOGIN", true).commit();	
			    		// Saving the type lets onResume repeat this login later.
			    		settings.edit().putInt("LoginType", LoginType).commit();	
			    		//若是登入類是為版本/登入/找回故號//會跳入遊客登入頁面
			    		if(LoginType==0)//login類型為版本
			    		{
				    		Intent intent = new Intent();
					    	intent.putExtra("Uid",data.getString("Uid"));
					    	intent.putExtra("RecoveryID", data.getString("RecoveryID"));
					    	intent.putExtra("Guid", data.getString("Guid"));
							intent.putExtra("Token", data.getString("Token"));
					    	intent.setClass(sdk_login.this,InstantLogin.class);//換成遊客登入頁面回到SDK
				     	 	startActivity(intent);				    		
				     	 	finish();
			    		}
			    		else if(LoginType==3||LoginType==6||LoginType==7)//登入類型為登入/找回故號
			    		{
			    			
			    				Intent intent = new Intent();
								intent.putExtra("Guid", data.getString("Guid"));
								intent.putExtra("Token", data.getString("Token"));
								intent.setAction(MSG_SOFTSTARSDK_SDK_LOGIN_SUCCESS);
								//送broadcast
								sendBroadcast(intent);				    		
								finish();
			
			    		}	
					}
						
				
					else{
						// auth error
						SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);
			    		// Clearing the flag stops onResume from retrying a login the server
			    		// refused.
			    		settings.edit().putBoolean("SDK_LOGIN", false).commit();
						String desc = obj.getString("desc");
						
						Intent intent = new Intent();
						intent.putExtra("desc", desc);
						intent.setAction(MSG_SOFTSTARSDK_SDK_LOGIN_ERROR);
						//送broadcast
						sendBroadcast(intent);
						
						alertDialog("平台登入", desc);
					}
				}catch (JSONException e1) {
					// JSONException
					alertDialog("平台登入","資料庫讀取資料錯誤");
				}catch (Exception ex) {
					
					if (ex instanceof TimeoutException) {
						Log.d("", "Error:"+ex.getLocalizedMessage());
						alertDialog("平台登入", "連線逾時，請確認您的網路狀態再重新嘗試");
					}
					else if(ex instanceof ConnectException){
						
						Log.d("", "Error:"+ex.getLocalizedMessage());
						alertDialog("平台登入", "連線失敗，請確認您的網路狀態再重新嘗試");
						
					}else{
						Log.d("", "Error:"+ex.getLocalizedMessage());
						alertDialog("平台登入", "平台登入錯誤");
						
					}
				}
			}
    		
    	});
    }
    /**
     * Returns the MD5 digest as 32 lowercase hex digits, two per byte: a byte 0x0A becomes "0A"
     * and then "0a". Any failure yields "", which is then sent as the sign.
     */
    private static final String md5(final String s)
    {
    	 final String MD5 = "md5";
         try {
             // Create MD5 Hash
             MessageDigest digest = java.security.MessageDigest
                     .getInstance(MD5);
             // getBytes uses the platform default charset, so non-ASCII input hashes to whatever
             // bytes that charset produces.
             digest.update(s.getBytes());
             byte messageDigest[] = digest.digest();

             // Create Hex String
             StringBuilder hexString = new StringBuilder();
             for (int i = 0; i < messageDigest.length; i++)
                 hexString.append(String.format("%02X", messageDigest[i]));
             return hexString.toString().toLowerCase();

         } catch (Exception e) {
         }
         return "";
    }
    /**
     * Builds the device model text sent as PhoneModel: manufacturer "abc" with model "X1" gives
     * "Abc X1", while model "abc x1" already starts with the manufacturer and gives "Abc x1".
     */
    private String getDeviceName() 
    {
		  String manufacturer = Build.MANUFACTURER;
		  String model = Build.MODEL;
		  if (model.startsWith(manufacturer)) 
		  {
		    return capitalize(model);
		  } else 
		  {
		    return capitalize(manufacturer) + " " + model;
		  }
    }
    /**
     * Upper-cases only the first character and returns "" for null or empty input, e.g. "abc"
     * becomes "Abc".
     */
    private String capitalize(String s) 
    {
		  if (s == null || s.length() == 0)
			  return "";
		  
		  char first = s.charAt(0);
		  if (Character.isUpperCase(first)) 
			  return s;
		  else 
			  return Character.toUpperCase(first) + s.substring(1);
    }
	/**
	 * Shows a dialog whose single OK button only dismisses it.
	 */
	private void alertDialog(String title,String message)
	{
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(sdk_login.this);
		MyAlertDialog.setTitle(title);
		MyAlertDialog.setMessage(message);
		DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) 
			{
		    
			}
		};
		MyAlertDialog.setNeutralButton("OK",OkClick);
		MyAlertDialog.show();
	}

//	###################################################################	
//			                 FB登入按鈕事件
//	###################################################################	
	class doFBLogin implements View.OnClickListener
    {
		@Override
		public void onClick(View v) 
		{			
			FBLogin();
		}	
    }
	
	/**
	 * Builds a recovery form as an AlertDialog from the same layout as findaccountDialog, with the
	 * same 6 to 12 character password check before a type 6 login.
	 */
	@SuppressLint("NewApi")
	private void showDialog() 
	{
		int customdialog=getResources().getIdentifier("customdialog", "layout", getPackageName());
		int account=getResources().getIdentifier("typeAccount", "id", getPackageName());
		int pwd=getResources().getIdentifier("typePwd", "id", getPackageName());
        LayoutInflater inflater = getLayoutInflater();
        View view=inflater.inflate(customdialog, null);
        this.typeAccount = ((EditText) view.findViewById(account));
        this.typePwd = ((EditText) view.findViewById(pwd));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
       
		builder.setTitle("找回帳號").setView(view)
		.setNegativeButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)//輸入密碼檢查登入
			{
				if (typePwd.getText().length() < 6 || typePwd.getText().length() > 12) 
				{
					Toast.makeText(sdk_login.this,"請確認密碼長度正確", Toast.LENGTH_LONG).show();
					
				}else
				{
					SDKLogin(typeAccount.getText().toString(),6,typePwd.getText().toString(),"");
				}
				   
		
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	 }
	/**
	 * Replaces this screen's content with the recovery form instead of opening a dialog, so the
	 * views wired in onCreate are no longer shown.
	 */
	private void findaccountDialog()
	{   
		int customdialog=getResources().getIdentifier("customdialog", "layout", getPackageName());
		int account=getResources().getIdentifier("typeAccount", "id", getPackageName());
		int pwd=getResources().getIdentifier("typePwd", "id", getPackageName());
		int login=getResources().getIdentifier("findaccountlogin", "id", getPackageName());
		int back=getResources().getIdentifier("back", "id", getPackageName());
			
		setContentView(customdialog);
		setFinishOnTouchOutside(false);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		typeAccount = (EditText)findViewById(account);
		typePwd = (EditText)findViewById(pwd);
		
		Button accountLogin = (Button)findViewById(login);
		Button backbtn =  (Button)findViewById(back);
		
		accountLogin.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)//輸入密碼檢查登入
			{
				// Only passwords of 6 to 12 characters, inclusive, reach the server: 5 characters
				// gets a toast, 12 goes on as a type 6 login.
				if (typePwd.getText().length() < 6 || typePwd.getText().length() > 12) 
				{
					Toast.makeText(sdk_login.this,"請確認密碼長度正確", Toast.LENGTH_LONG).show();
					
				}else
				{
					SDKLogin(typeAccount.getText().toString(),6,typePwd.getText().toString(),"");
				}
				   
		
			}
		});
		backbtn.setOnClickListener(new View.OnClickListener()
		{
			
			public void onClick(View v)
			{
				// Leaves the recovery form by finishing and restarting with the original intent,
				// which rebuilds the normal login screen.
				finish();
				sdk_login.this.startActivity(starterintent);
				
			}
		});
		
	 }
    /**
     * Shows the agreement screen, where the login button follows the agree checkbox and restarts
     * this activity once the box is ticked.
     */
    private void showFirstRunDialog() 
    {
    	int layout=getResources().getIdentifier("firstrun_dialog", "layout", getPackageName());   	
 		setContentView(layout);
 		setFinishOnTouchOutside(false);
 		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
 		int agree=getResources().getIdentifier("agree", "id", getPackageName());
 		int memberrule=getResources().getIdentifier("memberrule", "id", getPackageName());
 		int login=getResources().getIdentifier("login", "id", getPackageName());
 		
 		TextView rule= (TextView)findViewById(memberrule);
 		agreecheck = (CheckBox)findViewById(agree);
 		btnlogin= (Button)findViewById(login);
 		
 		agreecheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
 		{		
 			public void onCheckedChanged(CompoundButton buttonView,
 					boolean isChecked) {
 					// Enables the button only while the box is ticked.
 					if(agreecheck.isChecked())
		    		{
 						btnlogin.setEnabled(true);
 						
		    		}else{
	    				btnlogin.setEnabled(false);
		    		}

 				
 			}
 		});
 		// Ticking the box here fires the listener above, so the login button is enabled again
 		// after a return from the policy screen.
 		if(waitPolicyAgree){
 			agreecheck.setChecked(true);
 		}
 		rule.setOnClickListener(new View.OnClickListener()
		{
		   
		    public void onClick(View v)
		    {
		    	showPolicyDialog();
		    }
		 });
 		
 		btnlogin.setOnClickListener(new View.OnClickListener()
		{
		   
		    public void onClick(View v)
		    {
		    	// The tick is checked again on click, so an untouched box does nothing; restarting
		    	// works because onCreate already saved firstRun as false, so the next start shows
		    	// the login screen.
		    	if(agreecheck.isChecked())
	    		{
		    		waitPolicyAgree=false;
					finish();
					startActivity(sdk_login.this.getIntent());
	    		}
		    }

		 });
		 
	}
    /**
     * Replaces the content with the policy screen, where three buttons swap the contract, privacy
     * and regulation texts in one TextView.
     */
    private void showPolicyDialog() 
    {
    
    	int layout=getResources().getIdentifier("policiesdialog", "layout", getPackageName());   	
 		setContentView(layout);
 		
 		setFinishOnTouchOutside(false);
 		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
 		int contract=getResources().getIdentifier("contract", "id", getPackageName());
 		int privacy=getResources().getIdentifier("privacy", "id", getPackageName());
 		int showcontent=getResources().getIdentifier("showcontent", "id", getPackageName());
 		int regulation=getResources().getIdentifier("regulation", "id", getPackageName());
 		int close=getResources().getIdentifier("close", "id", getPackageName());
 		int scroll=getResources().getIdentifier("scrollView1", "id", getPackageName());
 		
 		privacystring=getResources().getIdentifier("privacy", "string", getPackageName());
 		contractstring=getResources().getIdentifier("contract", "string", getPackageName());
 		regulationstring=getResources().getIdentifier("user_regulations", "string", getPackageName());
 
 		
 		btncontract= (Button)findViewById(contract);
 		btnprivacy= (Button)findViewById(privacy);
 		btnregulation= (Button)findViewById(regulation);
 		tvshowcontent= (TextView)findViewById(showcontent);
 		btnclose= (Button)findViewById(close);
 		scrollview= (ScrollView)findViewById(scroll);
 		
 		// The contract text is shown first.
 		tvshowcontent.setText(contractstring);
 		
 		btncontract.setOnClickListener(new View.OnClickListener()
		{
		    public void onClick(View v)
		    {
		    	tvshowcontent.setText(contractstring);
		    	// Scrolling to the top makes each newly chosen text start at its beginning.
		    	scrollview.scrollTo(0, 0);
		   
		    }
		});
 		btnprivacy.setOnClickListener(new View.OnClickListener()
		{
		    public void onClick(View v)
		    {
		    	tvshowcontent.setText(privacystring);
		    	scrollview.scrollTo(0, 0);
		    }
		});
 		btnregulation.setOnClickListener(new View.OnClickListener()
		{
		    public void onClick(View v)
		    {
		    	tvshowcontent.setText(regulationstring);
		    	scrollview.scrollTo(0, 0);
		   		    
		    }
		});
 		btnclose.setOnClickListener(new View.OnClickListener()
		{
		    public void onClick(View v)
		    {
		    	// Remembers the agreement so the rebuilt first-run screen comes back with its box
		    	// ticked.
		    	waitPolicyAgree=true;
		    	showFirstRunDialog();

		    }
		});
	}
}
