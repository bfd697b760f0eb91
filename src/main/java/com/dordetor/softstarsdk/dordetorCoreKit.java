/*
 * Entry point of a game SDK. Construction splits the game code, stores the game ID and pay tag in
 * the "Preference" shared preferences, registers one broadcast receiver for the SDK's actions and
 * starts the Facebook SDK with an app ID picked by game ID. The sdk_* methods open SDK activities,
 * passing the game ID, server ID and character name as extras, or call remote endpoints with Ion.
 * Results reach the host through the static listener fields, either directly from an Ion callback
 * or as a broadcast that the receiver forwards. The activity, game ID, pay tag and listeners are
 * static, so the newest instance's values serve all instances. Listeners, server ID and character
 * name should be set before the calls that use them, and unregisterReceiver should be called when
 * the host is done.
 */
package com.dordetor.softstarsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.security.MessageDigest;

import org.json.JSONObject;

/**
 * Implements EasyTouchView.ServiceListener so this object can be handed to the floating touch view
 * in createEasyTouchView.
 */
public class dordetorCoreKit implements EasyTouchView.ServiceListener {
	/**
	 * Static fields are shared across instances, and each constructor overwrites them. mActivity
	 * is used for preferences, broadcasts, intents and dialogs.
	 */
	private static Activity mActivity;
	private static String SDKGcid;
	private static String GameID;
	private static String PayTag;
	/**
	 * Request code that sdk_buy() passes to startActivityForResult; the host's onActivityResult
	 * sees it.
	 */
	private static final int Result_OK = 1;

	/**
	 * Set to false by the two-argument constructor and to true by the three-argument one.
	 */
	private static boolean boolMetaps;

	public static String APP_FB_ID;
	/**
	 * The receiver compares incoming Intent actions with these exact strings, so senders must use
	 * identical values, including the logout action's spelling as written.
	 */
	private final static String MSG_SOFTSTARSDK_FB_LOGIN_SUCCESS = "com.dordetorSDK.FB_LOGIN_SUCCESS";
	private final static String MSG_SOFTSTARSDK_FB_LOGIN_CANCELED = "com.dordetorSDK.FB_LOGIN_CANCELED";
	private final static String MSG_SOFTSTARSDK_FB_LOGIN_ERROR = "com.dordetorSDK.FB_LOGIN_ERROR";
	private final static String MSG_SOFTSTARSDK_SDK_LOGIN_SUCCESS = "com.dordetorSDK.SDK_LOGIN_SUCCESS";
	private final static String MSG_SOFTSTARSDK_SDK_LOGIN_ERROR = "com.dordetorSDK.SDK_LOGIN_ERROR";
	private final static String MSG_SOFTSTARSDK_SDK_PAYMENT_RESULT = "com.dordetorSDK.SDK_PAYMENT_RESULT";
	private final static String MSG_SOFTSTARSDK_SDK_GET_FBAPP_ID = "com.dordetorSDK.GET_FBAPP_ID";
	private final static String MSG_SOFTSTARSDK_SDK_VERSION_CHECK = "com.dordetorSDK.SDK_VERSION_CHECK";
	private final static String MSG_SOFTSTARSDK_SDK_LOGOUT = "com.dordetorSDK.SDK_LOOUT";

	/**
	 * Created on first use by setGAscreenName or setGAevent and then reused.
	 */
	private Tracker mTracker;

	/**
	 * Holds the server's "desc" once a version check gets auth 1; alertDialog reads it to choose
	 * between opening the store and simply finishing.
	 */
	private String versionCode;
	private int versionNumber;
	public static String fanpageurl;
	/**
	 * Created on first use by trackFBLevel.
	 */
	private AppEventsLogger logger;

	private int width, height;
	private WindowManager wm = null;
 	private WindowManager.LayoutParams wmParams = null;

	private LinearLayout mFloatLayout;
    private LinearLayout popupLayout;
    private Button google;

	// area for handle service
	private EasyTouchView mEasyTouchView;

	private String ServerID;
	private String Chaname;

	/**
	 * Each action is tested by its own if-block and dispatched to a static listener with no null
	 * check. The matching listener must therefore be set before that broadcast arrives, and
	 * senders must attach extras because getExtras() is dereferenced directly.
	 */
	private BroadcastReceiver mBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context mContext, Intent mIntent) {

			// 各種訊息定義；軟星SDK主程式呼叫時將會發送相宜的訊息至此，MSG_SOFTSTARSDK_XXXX
			if (MSG_SOFTSTARSDK_SDK_PAYMENT_RESULT.equals(mIntent.getAction())) {
				String Result ="";
				Result = mIntent.getExtras().getString("RESULT");
				Log.d("", "Payment reult:" +Result);
				// Forwards the "RESULT" extra of a payment-result broadcast to the buy listener.
				onBuyEvent.onCompleted(Result);
			}

			// These two actions are registered but not acted on here; doGetFBAppID already stores
			// the ID before broadcasting.
			if (MSG_SOFTSTARSDK_SDK_GET_FBAPP_ID.equals(mIntent.getAction())) {
			}

			if (MSG_SOFTSTARSDK_FB_LOGIN_SUCCESS.equals(mIntent.getAction())) {
			}

			if (MSG_SOFTSTARSDK_SDK_LOGIN_SUCCESS.equals(mIntent
					.getAction())) {

				String Guid = "";
				String Token = "";
				Bundle extras = mIntent.getExtras();
				Guid = extras.getString("Guid");
				Token = extras.getString("Token");
				// Passes the "Guid" and "Token" extras of a successful login to
				// onLoginEvent.onSuccess.
				onLoginEvent.onSuccess(Guid, Token);
			}

			if (MSG_SOFTSTARSDK_SDK_LOGIN_ERROR.equals(mIntent.getAction())) {
				String desc ="";
				desc = mIntent.getExtras().getString("desc");
				onLoginEvent.onError(desc);
			}

			if (MSG_SOFTSTARSDK_SDK_LOGOUT.equals(mIntent.getAction())) {
				String desc ="";
				// The logout broadcast carries its text under the key "LogOut".
				desc = mIntent.getExtras().getString("LogOut");
				onLogoutEvent.onCompleted(desc);
			}

			if (MSG_SOFTSTARSDK_SDK_VERSION_CHECK.equals(mIntent.getAction())) {
				String Result ="";
				Result = mIntent.getExtras().getString("RESULT");
				Log.d("", "VersionCheck reult:" +Result);
				// The "Version Check OK" broadcast from sdk_versioncheck ends up here.
				OnVersionEvent.onCompleted(Result);
			}
		}
	};
   //callback for GetServerList
    public static OnGetServerListEvent onGetServerListEvent;
    /**
     * Receives the server-list response body exactly as Ion delivers it; the callback's exception
     * is not passed on.
     */
    public interface OnGetServerListEvent{
		void onCompleted(String ServerList);
	}
	//callback for login
	public static OnLoginEvent onLoginEvent;
	public interface OnLoginEvent{
		void onSuccess(String Guid, String Token);
		void onError(String Error);
	}
	//callback for buy
	public static OnBuyEvent onBuyEvent;
	public interface OnBuyEvent{
		void onCompleted(String Error);
	}

	//callback for logout
	public static OnLogoutEvent onLogoutEvent;
	public interface OnLogoutEvent{
		void onCompleted(String LogOut);
	}
	//callback for versioncheck
	public static OnVersionEvent OnVersionEvent;
	public interface OnVersionEvent{
		void onCompleted(String VersionCheck);
	}

	/**
	 * Splits gcid on "_": "NAC_7" gives GameID "NAC" and PayTag "7". With plain "NAC", PayTag is
	 * neither changed nor saved, so it keeps any earlier static value. The version string is then
	 * stored, and init registers the receiver and sets up Facebook.
	 */
	public dordetorCoreKit (Activity m, String gcid) {
		this.mActivity = m;
		SDKGcid = gcid;
		String[] AfterSplit = gcid.split("_");
		this.GameID = AfterSplit[0];

		// 將目前設定的GameID儲存
		SharedPreferences settings = mActivity.getSharedPreferences("Preference", Context.MODE_PRIVATE); //產生偏好物件
		// commit() writes synchronously, so other SDK activities reading "GameID" see the new
		// value at once.
		settings.edit().putString("GameID", GameID).commit(); //儲存GameID
		this.boolMetaps = false;

		if (AfterSplit.length >1 ) {
			PayTag = AfterSplit[1];
			settings.edit().putString("PayTag", PayTag).commit();
		}
		sdk_version();
		init(this.GameID);
	}

	/**
	 * Behaves exactly like the two-argument constructor except that boolMetaps becomes true.
	 */
	public dordetorCoreKit (Activity m, String gcid, String MetapsID) {
		this.mActivity = m;
		SDKGcid = gcid;
		String[] AfterSplit = gcid.split("_");
		this.GameID = AfterSplit[0];

		// 將目前設定的GameID儲存
		SharedPreferences settings = mActivity.getSharedPreferences("Preference", Context.MODE_PRIVATE); //產生偏好物件
		settings.edit().putString("GameID", GameID).commit(); //儲存GameID
		this.boolMetaps = true;

		if (AfterSplit.length >1 ) {
			PayTag = AfterSplit[1];
			settings.edit().putString("PayTag", PayTag).commit();
		}
		sdk_version();
		init(this.GameID);
	}

	/**
	 * LoginType 4 reads "Guid". Any other value, including a missing key (default 0), reads
	 * "Guid_0". Returns "" when nothing is saved.
	 */
	private String GetGUID() {
		//依登入類型讀取已儲存的GUID
		String savedGuid = "";
		SharedPreferences pref = mActivity.getSharedPreferences("Preference", Context.MODE_PRIVATE);
		int Logintype = pref.getInt("LoginType", 0);

		if( Logintype == 4 ){
			savedGuid = pref.getString("Guid", "");
		}else
		{
			savedGuid = pref.getString("Guid_0", "");
		}

		return savedGuid;
	}

    public String getFBAppID() {
		return APP_FB_ID;
	}

	public void setFBAppID(String FB_APP_ID) {
		// Writes the static ID. init overwrites it on every construction, and doGetFBAppID may
		// overwrite it later.
		this.APP_FB_ID = FB_APP_ID;
	}

	//取得伺服器列表,結果透過 onGetServerListEvent 回傳
    public void getServerList() {
    	String savedGuid = "";

		//利用用戶ID取得玩家登入的伺服器資訊
		savedGuid = GetGUID();
		// The path is built from the game ID and the saved GUID. With no saved GUID, the URL ends
		// in "/".
		String strto = "http://mpay.gamesdk.example/fac_service/ServerList/"+GameID+"/"+savedGuid;
		// The request is asynchronous; the listener is called later with the body.
		Ion.with(mActivity.getApplicationContext()).load(strto).asString().setCallback(new FutureCallback<String>() {
			@Override
			public void onCompleted(Exception e, String result) {
				onGetServerListEvent.onCompleted(result);
			}
		});
	}

	//設置使用者名稱
	public void setChaname(String Chaname) {
		// The field feeds the login, buy and service intents; the preference copy lets other SDK
		// screens read it.
		this.Chaname = Chaname;
		// 將使用者角色名稱儲存
		SharedPreferences settings = mActivity.getSharedPreferences("Preference", Context.MODE_PRIVATE); //產生偏好物件
		settings.edit().putString("chaname", Chaname).commit(); //儲存 chaname(數值)
	}
	public void setGoogleIABKey(String API_KEY){

	}
	//設置使用者個資,目前設置伺服器
	public void setServerID(String ServerID) {
		// The field is read by sdk_login, sdk_buy, sdk_reward, sdk_service and doGameLog. Before
		// this is called those intents carry a null server_id.
		this.ServerID = ServerID;
		// 將目前的ServerID儲存
		SharedPreferences settings = mActivity.getSharedPreferences("Preference", Context.MODE_PRIVATE); //產生偏好物件
		settings.edit().putString("server_id", ServerID).commit(); //儲存ServerID(數值)
	}

	/**
	 * Fetches JSON whose "auth" is parsed as an integer. On 1, "desc" is stored as APP_FB_ID and
	 * broadcast under "ID". Otherwise "ERROR" is broadcast. A parse failure is only logged, so no
	 * broadcast is sent.
	 */
	public void doGetFBAppID()
	{
		Ion.with(mActivity.getApplicationContext()).load("http://mmm.gamesdk.example/auth_sdk/get_fbappid/"+GameID)
			.asString()
			.setCallback(new FutureCallback<String>() {
				@Override
			    public void onCompleted(Exception e, String result) {
					Log.d("", "GET FB ID=" + result);
					Intent intent;
					try {
						JSONObject obj = new JSONObject(result);
						String auth = obj.getString("auth");
						// A non-numeric "auth" throws NumberFormatException, which the catch below
						// logs.
						if( Integer.valueOf(auth) == 1 ){
							intent = new Intent();
							intent.putExtra("ID", obj.getString("desc"));
							intent.setAction(MSG_SOFTSTARSDK_SDK_GET_FBAPP_ID);
							APP_FB_ID = obj.getString("desc");
							Log.d("", "APP_FB_ID="+APP_FB_ID);
							mActivity.sendBroadcast(intent);
						}else{
							String Auth = obj.getString("desc");
							intent = new Intent();
							intent.putExtra("ID", "ERROR");
							intent.setAction(MSG_SOFTSTARSDK_SDK_GET_FBAPP_ID);
							mActivity.sendBroadcast(intent);
						}
					} catch (Exception ee ){
						Log.d("", "Error:"+ee.getLocalizedMessage());
					}
				}
			});
	}

    /**
     * On API 33 and later the receiver is registered as not exported, so only broadcasts from this
     * app reach it; mActivity.sendBroadcast qualifies.
     */
    private void registerAppReceiver(IntentFilter filter){
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU )
			mActivity.registerReceiver(mBroadcast, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			mActivity.registerReceiver(mBroadcast, filter);
	}

    /**
     * Registers the same receiver once per action. A single unregisterReceiver call removes all
     * the filters registered for it.
     */
    private void init(String gameid){
		registerAppReceiver(new IntentFilter(MSG_SOFTSTARSDK_FB_LOGIN_SUCCESS));
		registerAppReceiver(new IntentFilter(MSG_SOFTSTARSDK_FB_LOGIN_CANCELED));
		registerAppReceiver(new IntentFilter(MSG_SOFTSTARSDK_FB_LOGIN_ERROR));
		registerAppReceiver(new IntentFilter(MSG_SOFTSTARSDK_FB_LOGIN_SUCCESS));
		registerAppReceiver(new IntentFilter(MSG_SOFTSTARSDK_SDK_LOGIN_SUCCESS));
		registerAppReceiver(new IntentFilter(MSG_SOFTSTARSDK_SDK_LOGIN_ERROR));
		registerAppReceiver(new IntentFilter(MSG_SOFTSTARSDK_SDK_GET_FBAPP_ID));
		registerAppReceiver(new IntentFilter(MSG_SOFTSTARSDK_SDK_PAYMENT_RESULT));
		registerAppReceiver(new IntentFilter(MSG_SOFTSTARSDK_SDK_VERSION_CHECK));
		registerAppReceiver(new IntentFilter(MSG_SOFTSTARSDK_SDK_LOGOUT));

		// Chooses the Facebook app ID by game ID. "LAD" shares the "NAD" value, and any unlisted
		// ID falls to the default. The SDK is initialized first and then given that ID.
		if(gameid.equals("NAC")){
			APP_FB_ID= "YOUR_FB_APP_ID_NAC";
		}else if(gameid.equals("NAB")){
			APP_FB_ID = "YOUR_FB_APP_ID_NAB";
		}else if(gameid.equals("NAD") || gameid.equals("LAD")){
			APP_FB_ID = "YOUR_FB_APP_ID_NAD";
		}else if(gameid.equals("NAE")){
			APP_FB_ID = "YOUR_FB_APP_ID_NAE";
		}else if(gameid.equals("NAF")){
			APP_FB_ID = "YOUR_FB_APP_ID_NAF";
		}else if(gameid.equals("NAH")){
			APP_FB_ID = "YOUR_FB_APP_ID_NAH";
		}else if(gameid.equals("NAJ")){
			APP_FB_ID = "YOUR_FB_APP_ID_NAJ";
		}else{
			APP_FB_ID = "YOUR_FB_APP_ID_DEFAULT";
		}
		FacebookSdk.sdkInitialize(this.mActivity);
		FacebookSdk.setApplicationId(APP_FB_ID);
    }


	/**
	 * These setters write static fields, so a listener set through any instance serves the
	 * receiver of every instance.
	 */
	public void setOnVersionEvent(OnVersionEvent _OnVersionEvent){
		this.OnVersionEvent = _OnVersionEvent;
	}

	public void setOnGetServerListEvent(OnGetServerListEvent _OnGetServerListEvent){
    	this.onGetServerListEvent = _OnGetServerListEvent;
	}

	public void setOnLoginEvent(OnLoginEvent _OnLoginEvent){
		this.onLoginEvent = _OnLoginEvent;
	}

	public void setOnBuyEvent(OnBuyEvent _OnBuyEvent){
		this.onBuyEvent = _OnBuyEvent;
	}

	public void setOnLogoutEvent(OnLogoutEvent _OnLogoutEvent){
		this.onLogoutEvent = _OnLogoutEvent;
	}

	//Return SDK Version
	public String sdk_version(){
		// The constructors call this, so the version string is in preferences under "Version"
		// before any SDK screen opens.
		String Version="Ver:2.0.6_2016/12/20";
		SharedPreferences settings = mActivity.getSharedPreferences("Preference", Context.MODE_PRIVATE); //產生偏好物件
		settings.edit().putString("Version", Version).commit(); //儲存Version
		Log.d("SDK_version", Version);
		return Version;
	}

	//SDK Login
	public void sdk_login() {
		// This overload sends an empty style; the other passes the caller's style.
		Intent myIntent = new Intent(mActivity, sdk_login.class);

		myIntent.putExtra("GAME_ID", GameID);
		myIntent.putExtra("server_id", ServerID);
		myIntent.putExtra("chaname", Chaname);
		myIntent.putExtra("style","");
		mActivity.startActivity(myIntent);
	}

	//SDK Login
	public void sdk_login(String style) {
		Intent myIntent = new Intent(mActivity, sdk_login.class);

		myIntent.putExtra("GAME_ID", GameID);
		myIntent.putExtra("server_id", ServerID);
		myIntent.putExtra("chaname", Chaname);
		myIntent.putExtra("style",style);
		mActivity.startActivity(myIntent);
	}

	//SDK Account (Change Account password area)
	public void sdk_account() {
		Intent myIntent = new Intent(mActivity, AccountManager.class);
		mActivity.startActivity(myIntent);
	}

	//SDK News
	public void sdk_newspage() {
	Intent myIntent = new Intent(mActivity, NewsPage.class);
		myIntent.putExtra("GAME_ID", GameID);
		mActivity.startActivity(myIntent);
	}

	//SDK Order (Selling records)
	public void sdk_order() {
		Intent myIntent = new Intent(mActivity, OrderRecords.class);

		myIntent.putExtra("GAME_ID", GameID);
		mActivity.startActivity(myIntent);
	}

	//SDK Get LoginType(LoginType 0與3回傳0, 4回傳4, 未登入或其他回傳-1)
	public int sdk_getLoginType(){
		// Returns -1 unless SDK_LOGIN is true. When logged in, LoginType 0 or 3 gives 0 and 4
		// gives 4. Any other type, for example 2, still returns -1.
		int iLoginType = -1;
		SharedPreferences settings = mActivity.getSharedPreferences("Preference",Context.MODE_PRIVATE);
		boolean SDK_LOGIN = settings.getBoolean("SDK_LOGIN", false);

		if( SDK_LOGIN ){
			if( settings.getInt("LoginType", 0) == 0 || settings.getInt("LoginType", 0) == 3 ) iLoginType = 0;
			if( settings.getInt("LoginType", 0) == 4 ) iLoginType = 4;
		}else{
			iLoginType = -1;
		}
		return iLoginType;
	}

	//SDK Version Check
	public void sdk_versioncheck() {
		// The installed versionCode is read first so the server's number can be compared in the
		// callback.
		PackageInfo pinfo = null;
		try {
			pinfo =  mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		versionNumber = pinfo.versionCode;
		Ion.with(mActivity.getApplicationContext()).load("http://mmm.gamesdk.example/api_service/Get_GameNo/Android/"+GameID).asString().setCallback(new FutureCallback<String>() {
			@Override
			public void onCompleted(Exception e, String result) {

				Intent intent;
				try {
					JSONObject obj = new JSONObject(result);
					String auth = obj.getString("auth");
					// auth 1 compares "desc" as an integer: server 12 against installed 10 shows
					// the update dialog, while 10 against 10 broadcasts OK. Any other auth shows
					// the server's desc. Any exception shows the failure dialog. Each dialog
					// finishes the activity when OK is pressed.
					if (Integer.valueOf(auth) == 1) {
						versionCode = obj.getString("desc");

						if (versionCode == null) {
							alertDialog("版本檢查", "版本檢查失敗");
						} else if (versionCode != null && Integer.valueOf(versionCode) > versionNumber ) {
							alertDialog("版本檢查", "目前版本需要更新，將至Google Play下載更新版");
						} else {

							intent = new Intent();
							intent.putExtra("RESULT", "Version Check OK");
							intent.setAction(MSG_SOFTSTARSDK_SDK_VERSION_CHECK);
							mActivity.sendBroadcast(intent);
						}
					} else {
						String desc = obj.getString("desc");

						alertDialog("版本檢查", String.valueOf(desc) + "，還請至粉絲團私訊中心進行諮詢，謝謝。");

					}
				} catch (Exception ee){
					Log.d("", "Error:"+ee.getLocalizedMessage());
					// If the failure comes after versionCode was set, for example when "desc" is
					// not numeric, the dialog's OK still leads to the store.
					alertDialog("版本檢查", "版本檢查失敗");
				}
			}
		});
	}

	//SDK Logout
	public void sdk_logout() {
		// to facebook logout
		if (AccessToken.getCurrentAccessToken() != null) {
			// Facebook logout runs only when a current access token exists.
			LoginManager.getInstance().logOut();
		}
		SharedPreferences settings = mActivity.getSharedPreferences("Preference", Context.MODE_PRIVATE); //產生偏好物件
		// Only the SDK_LOGIN flag is cleared, so sdk_getLoginType returns -1. The saved GUIDs and
		// LoginType stay, and GetGUID still returns the old ID.
		settings.edit().putBoolean("SDK_LOGIN", false).commit(); //儲存登入狀態
	}

	//SDK Buy ,利用Activity 返回值去抓 Payment Result
	public void sdk_buy() {
		Intent intent = new Intent();
		intent.setClass(mActivity, dordetorPayment.class);
		intent.putExtra("GAME_ID", GameID);
		intent.putExtra("server_id", ServerID);
		intent.putExtra("chaname",Chaname);
		intent.putExtra("PayTag",PayTag);
		// The outcome returns to the host's onActivityResult with request code Result_OK. PayTag
		// is null if no gcid seen so far contained "_".
		mActivity.startActivityForResult(intent, Result_OK);   //Activity Transfer data
	}

	/**
	 * Starts IngamePayment with the chosen item_id using plain startActivity, so no
	 * onActivityResult reaches the host for it.
	 */
	public void sdk_buy(String item_id) {
		Intent intent = new Intent();
		intent.setClass(mActivity, IngamePayment.class);
		intent.putExtra("GAME_ID", GameID);
		intent.putExtra("server_id", ServerID);
		intent.putExtra("chaname",Chaname);
		intent.putExtra("PayTag",PayTag);
		intent.putExtra("item_id",item_id);
		mActivity.startActivity(intent);
	}

	//SDK Reward
	public void sdk_reward(){
		// Only the game ID and server ID are passed, not the character name.
		Intent intent = new Intent(mActivity, RewardPage.class);
		intent.putExtra("GAME_ID", GameID);
		intent.putExtra("server_id", ServerID);
		mActivity.startActivity(intent);
	}

	//SDK Service
	public void sdk_service(){
		Intent myIntent = new Intent(mActivity, sdk_service.class);
		myIntent.putExtra("GAME_ID", GameID);
		myIntent.putExtra("server_id", ServerID);
		myIntent.putExtra("chaname",Chaname);
		mActivity.startActivity(myIntent);
	}

	//SDK Fanpage
	public void sdk_fanpage() {
		// Fetches the fan page URL. On auth 1 the URL is stored in fanpageurl and opened.
		// Otherwise the server's desc is shown as a toast. Any failure shows the load-failed
		// toast.
		Ion.with(mActivity.getApplicationContext()).load("http://mmm.gamesdk.example/auth_sdk/FansUrl/"+GameID)
				.asString()
				.setCallback(new FutureCallback<String>() {
					@Override
					public void onCompleted(Exception e, String result) {
						Intent intent;
						try {
							JSONObject obj = new JSONObject(result);
							String auth = obj.getString("auth");
							if (Integer.valueOf(auth) == 1) {
								fanpageurl = obj.getString("desc");

								//有安裝FB App時以FB App開啟，否則以網址開啟
								PackageManager packageManager = mActivity.getPackageManager();
								Uri uri;
								try {
									// getPackageInfo throws NameNotFoundException when that
									// package is absent, which selects the plain URL below.
									packageManager.getPackageInfo("com.facebook.katana", 0);
									uri = Uri.parse("fb://facewebmodal/f?href=" + fanpageurl);
								} catch (PackageManager.NameNotFoundException anf) {
									uri = Uri.parse(fanpageurl);
								}

								intent = new Intent(Intent.ACTION_VIEW, uri);
								mActivity.startActivity(intent);
							} else {
								String Auth = obj.getString("desc");
								Toast.makeText(mActivity, Auth, Toast.LENGTH_LONG).show();
							}
						} catch (Exception ee) {
							Log.d("", "Error:" + ee.getLocalizedMessage());
							Toast.makeText(mActivity, "讀取粉絲團頁面失敗", Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	public void doGameLog(){
		// Unix time in seconds. It is sent as "timecall" and signed, so the server can check the
		// signature against it.
		long unixTime = System.currentTimeMillis() / 1000L;

		String savedGuid = "";

		savedGuid = GetGUID();

		//以 GUID+遊戲ID+伺服器+時間+KEY 產生簽章
		String str = savedGuid + GameID + ServerID + String.valueOf(unixTime) + "YOUR_SIGN_KEY";
		String hash = md5(str);
		Ion.with(mActivity.getApplicationContext()).load("http://mmm.gamesdk.example/auth_sdk/game_loginlog/")
				.setBodyParameter("Guid", savedGuid)
				.setBodyParameter("GameID", GameID)
				.setBodyParameter("timecall", String.valueOf(unixTime))
				.setBodyParameter("ServerID", ServerID)
				.setBodyParameter("sign", hash)
				.asString()
				.setCallback(new FutureCallback<String>() {
					@Override
					public void onCompleted(Exception e, String result) {
						Log.d ("", "doGameLog Completed:" + result);
					}
				});

	}

	/**
	 * Logs the standard level-achieved event, carrying the level in the "fb_level" parameter.
	 */
	public void trackFBLevel( String level){
		if (logger == null) {
			logger = AppEventsLogger.newLogger(mActivity);
		}
		Bundle parameters = new Bundle();
		parameters.putString("fb_level", level);
		logger.logEvent("fb_mobile_level_achieved", parameters);
	}

	/**
	 * Each digest byte becomes two hex digits; %02X treats a negative byte as unsigned, so -1
	 * becomes "FF". The result is lowercased to 32 characters. Any exception returns "".
	 * getBytes() uses the platform default charset.
	 */
	private static final String md5(final String toEncrypt) {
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

		/**
		 * The tracker is fetched once, keyed by GameID, from the host's Application, which must be
		 * an AnalyticsApplication or the cast throws. The parameter shadows the field and is used
		 * only to reach the Application.
		 */
		public void setGAscreenName(Activity mActivity, String name){

		if (mTracker == null) {
			AnalyticsApplication application = (AnalyticsApplication) mActivity.getApplication();
			mTracker = application.getTracker(GameID);
		}
		mTracker.setScreenName(name);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * Like the other overloads, each call sends two hits: a screen view, then the event.
	 */
	public void setGAevent(Activity mActivity, String category ,String action , String label, long value) {
		if (mTracker == null) {
			AnalyticsApplication application = (AnalyticsApplication) mActivity.getApplication();
			mTracker = application.getTracker(GameID);
		}
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		mTracker.send(new HitBuilders.EventBuilder()
				.setCategory(category)
				.setAction(action)
				.setLabel(label)
				.setValue(value)
				.build());
	}

	/**
	 * Same as the overload above but without a value.
	 */
	public void setGAevent(Activity mActivity, String category ,String action , String label) {
		if (mTracker == null) {
			AnalyticsApplication application = (AnalyticsApplication) mActivity.getApplication();
			mTracker = application.getTracker(GameID);
		}
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		mTracker.send(new HitBuilders.EventBuilder()
				.setCategory(category)
				.setAction(action)
				.setLabel(label)
				.build());
	}

		/**
		 * Category and action only; no label or value.
		 */
		public void setGAevent(Activity mActivity, String category, String action) {
		if (mTracker == null) {
			AnalyticsApplication application = (AnalyticsApplication) mActivity.getApplication();
			mTracker = application.getTracker(GameID);
		}
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		mTracker.send(new HitBuilders.EventBuilder()
				.setCategory(category)
				.setAction(action)
				.build());

}


	/**
	 * Removes every filter registered in init. Calling it again, or on an instance that was never
	 * registered, throws IllegalArgumentException.
	 */
	public void unregisterReceiver(){
		mActivity.unregisterReceiver(mBroadcast);
	}

	/**
	 * Creates the touch view only once. Later calls do nothing until closeEasyTouchView clears the
	 * reference.
	 */
	public void createEasyTouchView(){
		if( mEasyTouchView == null ) {
			mEasyTouchView = new EasyTouchView( mActivity, this );
			mEasyTouchView.initTouchViewEvent();
		}
	}

	/**
	 * Clearing the reference lets createEasyTouchView build a fresh view.
	 */
	public void closeEasyTouchView(){
		if( mEasyTouchView != null ){
			mEasyTouchView.quitTouchView();
			mEasyTouchView = null;
		}
	}

	/**
	 * Close notifications from the touch view are ignored.
	 */
	@Override
	public void OnCloseService(boolean isClose) {
	}

	/**
	 * The dialog cannot be dismissed by Back; its single OK always ends the activity. When
	 * versionCode is set, OK first opens the store listing by market: URI, falling back to the web
	 * URL if nothing handles it. On API 21 and later the task is also removed.
	 */
	private void alertDialog( String title, String message )
	{
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder( mActivity );
		MyAlertDialog.setTitle( title );
		MyAlertDialog.setMessage( message );
		MyAlertDialog.setCancelable( false );
		DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener()
		{
			@SuppressLint("NewApi")
			public void onClick(DialogInterface dialog, int which)
			{
				// 取得版本資訊時導向Google Play更新並結束程式，否則直接結束
				if( versionCode != null ){
					final String appPackageName = mActivity.getPackageName();
					try {
						mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
					} catch (ActivityNotFoundException anfe) {
						mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
					}
					if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
						mActivity.finishAndRemoveTask();
					else
						mActivity.finish();
				}
				else {
					mActivity.finish();
				}
			}
		};
		MyAlertDialog.setNeutralButton("OK", OkClick );
		MyAlertDialog.show();
	}

}
