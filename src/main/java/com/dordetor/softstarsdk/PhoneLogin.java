/*
 * Runs a phone-number login and account-binding screen: the user picks a region, requests an SMS
 * code, then submits number and code to a remote auth service. The launching intent's Bind flag
 * chooses the mode. Without it, the code goes to sendphoneLogin, which stores the returned account
 * data in the "Preference" SharedPreferences and broadcasts success or error. With it, doBindSetup
 * signs a bind request using credentials an earlier login saved under keys chosen by the stored
 * LoginType. All requests run asynchronously through Ion, and their callbacks update this
 * activity's views, dialogs and timer.
 */
package com.dordetor.softstarsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.net.ConnectException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneLogin extends Activity {

	/**
	 * Broadcast actions sent by sendphoneLogin: success carries Guid and Token extras, error
	 * carries the server's desc text.
	 */
	private static final String MSG_SOFTSTARSDK_SDK_LOGIN_SUCCESS = "com.dordetorSDK.SDK_LOGIN_SUCCESS";
	private static final String MSG_SOFTSTARSDK_SDK_LOGIN_ERROR = "com.dordetorSDK.SDK_LOGIN_ERROR";
	private Spinner nationcode;
	private Button btnback, btnverify,btnlogin;
	/**
	 * countrycode holds the dialing prefix sent with every request and stays 0 until the spinner
	 * listener sets it; time is the seconds left in the resend countdown.
	 */
	private int layout,countrycode,time;
	private ArrayAdapter<String> nationList;
	private EditText phonenumberfield, verification;
	private String phonenumber, verifynumber, apkVersion, sdkVersion, GameID,loginType;
	private SharedPreferences settings;
	/**
	 * True when the caller asked to bind a phone to an already logged-in account instead of
	 * logging in; read once from the "Bind" extra.
	 */
	private boolean bind;
	private Handler handler;
	private Runnable timerRunnable;
	private Tracker mTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		layout = getResources().getIdentifier("phonelogin_dialog", "layout",
				getPackageName());
		int back = getResources().getIdentifier("back", "id",
				getPackageName());
		int nationspinner = getResources().getIdentifier("nationspinner", "id",
				getPackageName());
		int phonefield = getResources().getIdentifier("phonefield", "id",
				getPackageName());
		int typeverification = getResources().getIdentifier(
				"typeverification", "id", getPackageName());
		int verify = getResources().getIdentifier("verify", "id",
				getPackageName());
		int phonelogin = getResources().getIdentifier("phonelogin", "id",
				getPackageName());
		int spinnertext = getResources().getIdentifier("spinner", "layout",
				getPackageName());
		
		// Assumes the launching intent carries extras; a missing bundle would throw here, before
		// any view exists.
		Bundle extras = getIntent().getExtras();
		GameID = extras.getString("GameID");
		bind = extras.getBoolean("Bind");
		
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		// GameID is fetched before the tracker because the application's tracker lookup is keyed
		// by it.
		mTracker = application.getTracker(GameID);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout);
		// Together with the empty onBackPressed, this leaves the back button, a finished login or
		// a successful bind as the only ways to close the screen.
		setFinishOnTouchOutside(false);
		getWindow().setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		
		btnback = (Button) findViewById(back);
		nationcode = (Spinner) findViewById(nationspinner);
		phonenumberfield = (EditText) findViewById(phonefield);
		verification = (EditText) findViewById(typeverification);
		btnverify = (Button) findViewById(verify);
		btnlogin = (Button) findViewById(phonelogin);
		
		btnback.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// In bind mode the caller's screen is still underneath, so finishing is enough; in
				// login mode the sdk_login screen is started again before this one closes.
				if(bind)
				{
					finish();
				}
				else
				{
					Intent intent = new Intent();
					intent.setClass(PhoneLogin.this, sdk_login.class);
					startActivity(intent);
					finish();
				}
			}
		});
		
		// The three entries are Taiwan, Hong Kong and Macau, and their order must match the
		// position checks in onItemSelected.
		String[] nations = { "台灣", "香港", "澳門" };
		nationList = new ArrayAdapter<String>(this, spinnertext, nations);
		nationList.setDropDownViewResource(spinnertext);
		nationcode.setAdapter(nationList);
		nationcode.setSelection(0);

		nationcode.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				((TextView) parent.getChildAt(0)).setTextColor(Color
						.parseColor("#3c8cac"));
				nationcode.setSelection(position);

				// Maps spinner position to dialing code: 0 gives 886, 1 gives 852, 2 gives 853;
				// any other position leaves the previous value.
				if (position == 0) {
					countrycode = 886;
				} else if (position == 1) {
					countrycode = 852;
				} else if (position == 2) {
					countrycode = 853;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		btnverify.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getVerifycode();
			}
		});
		
		btnlogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// getText() is checked for null only, so an empty number or code is still sent and
				// left to the server to reject.
				if (bind) {
					if (phonenumberfield.getText() != null
							&& verification.getText() != null) {
						phonenumber = phonenumberfield.getText().toString();
						verifynumber = verification.getText().toString();
						
						doBindSetup(phonenumber, verifynumber, "MobilePhone");
					}
				} else {
					if (phonenumberfield.getText() != null
							&& verification.getText() != null) {
						phonenumber = phonenumberfield.getText().toString();
						verifynumber = verification.getText().toString();
						// Login type 7 is the phone login; the code typed by the user travels as
						// the password and no email is sent.
						sendphoneLogin(phonenumber, 7, verifynumber, "");
					}
				}
			}
		});
		
		settings = getSharedPreferences("Preference", Context.MODE_PRIVATE);
		sdkVersion = settings.getString("Version", "");
		// Expects the stored "Version" to contain a colon before its first underscore, e.g.
		// "A:1.2_B" gives "1.2"; if there is no colon, including when the key is missing and the
		// default "" is used, indexing [1] throws and onCreate fails.
		sdkVersion = sdkVersion.split("_")[0].split(":")[1];

		int version = 0;
		PackageManager manager = getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			version = info.versionCode;
		} catch (NameNotFoundException e1) {
			
			e1.printStackTrace();
		}

		// The app's versionCode with a "G_" prefix, e.g. 15 becomes "G_15"; it stays "G_0" if the
		// package lookup fails.
		apkVersion = "G_" + version;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The handler exists only after a code was requested; removing the runnable stops the
		// countdown from touching views of a destroyed activity.
		if (handler != null) {
			handler.removeCallbacks(timerRunnable);
		}
	}

	// set the popwindow don't close by BACK key
	@Override
	public void onBackPressed() {

	}
	
	// 取得驗證碼
		private void getVerifycode() {

			// The server is told whether the code is for binding or for login, so it must match
			// the flow that later submits it.
			if (bind) {
				loginType = "AccBind";
			} else {
				loginType = "Login";
			}

			phonenumber = phonenumberfield.getText().toString();
			Ion.with(this)
					.load("https://sdk-auth.example/auth_sdk/sendPhoneAuth/")
					.setTimeout(15000).setBodyParameter("Type", loginType)
					.setBodyParameter("GameID", GameID)
					.setBodyParameter("Codes", String.valueOf(countrycode))
					.setBodyParameter("Phone", phonenumber).asString()
					.setCallback(new FutureCallback<String>() {
						@Override
						public void onCompleted(Exception e, String result) {
							// 在这里获取到请求后的返回信息
							try {

								// Any response that does not parse, lacks "auth" or "desc", or has
								// a non-numeric auth lands in the catch and shows the
								// network-failure message.
								JSONObject obj = new JSONObject(result);
								String auth = obj.getString("auth");
								String desc = obj.getString("desc");

								if (Integer.valueOf(auth) == 1) {
									Log.d("SDK", "desc = " + desc);

									// A new Handler and runnable are made for each successful
									// request, and the Handler binds to the main looper, which Ion
									// callbacks use by default.
									time = 120;
									handler = new Handler();

									// 倒數計時，期間不能再次取得驗證碼
									timerRunnable = new Runnable() {
										public void run() {
											// Each tick decrements before drawing, so the first
											// shown value is 119s and the button stays unclickable
											// for the whole countdown.
											time = time - 1;
											btnverify.setText(String
													.valueOf(time) + "s");
											btnverify.setClickable(false);
											// The next tick is queued before the end check, so at
											// time 1 the removeCallbacks call below cancels that
											// queued tick and the chain stops; with the order
											// reversed the count would keep running below 1.
											handler.postDelayed(this, 1000);
											if (time == 1) {
												// The label reset overwrites "1s" immediately, so
												// the button becomes usable about 118 seconds after
												// the first tick.
												btnverify.setText("獲得驗證碼");
												btnverify.setClickable(true);
												handler.removeCallbacks(timerRunnable);
											}
										}
									};

									handler.post(timerRunnable);
								} else {
									Log.d("SDK", " desc = " + desc);
									
									showDialog("手機登入", desc);
								}
							} catch (Exception ex) {
								showDialog("手機登入", "取得驗證碼失敗，請確認您的網路狀態再重新嘗試");
							}
						}
					});
		}
		
	// 連接伺服器
		private void sendphoneLogin(String AccID, int LoginType, String Pwd,
				String Email) {

			// Seconds since the epoch; the same value goes into the signature and the timecall
			// parameter so the server can recompute the sign.
			final long unixTime = System.currentTimeMillis() / 1000L;
			final int Type = LoginType;
			String phoneModel = getDeviceName();
			phoneModel = URLEncoder.encode(phoneModel);
			String PhoneID = android.os.Build.VERSION.RELEASE;
			PhoneID = URLEncoder.encode(PhoneID);
			String OSVersion = Build.VERSION.RELEASE;

			String Password = URLEncoder.encode(Pwd);
			// The signature input joins the URL-encoded password, not the raw one, in this order:
			// account, password, time, GameID, key, type; changing the order or encoding changes
			// every sign.
			String s = AccID + Password + String.valueOf(unixTime) + GameID
					+ "YOUR_SIGN_KEY" + String.valueOf(Type);

			String strMD5 = md5(s);

			JSONObject json = new JSONObject();

			try {
				// countrycode is an int, so put cannot fail here; Desc is always a JSON object
				// such as {"Codes":886}.
				json.put("Codes", countrycode);
			} catch (JSONException e) {

				e.printStackTrace();
			}

			String desc = json.toString();

			Ion.with(this)
					.load("https://sdk-auth.example/auth_login/auth_game/")
					.setTimeout(15000)
					.setBodyParameter("LoginType", String.valueOf(LoginType))
					.setBodyParameter("AccID", AccID)
					.setBodyParameter("Pwd", Password)
					.setBodyParameter("GameID", GameID)
					.setBodyParameter("SdkNo", sdkVersion)
					.setBodyParameter("ApkNo", apkVersion)
					.setBodyParameter("timecall", String.valueOf(unixTime))
					.setBodyParameter("Email", Email)
					.setBodyParameter("sign", strMD5)
					.setBodyParameter("PhoneID", PhoneID)
					.setBodyParameter("PhoneModel", phoneModel)
					.setBodyParameter("OsVersion", OSVersion)

					.setBodyParameter("Desc", desc).asString()
					.setCallback(new FutureCallback<String>() {
						@Override
						public void onCompleted(Exception e, String result) {
							// 在这里获取到请求后的返回信息
							try {
								// 連線失敗時交由下方依例外類型處理
								if (e != null) {
									// Rethrowing the transport error sends it to the instanceof
									// checks in the outer catch, so timeouts and refused
									// connections get their own messages.
									throw e;
								}

								JSONObject obj = new JSONObject(result);
								String auth = obj.getString("auth");

								if (Integer.valueOf(auth) == 1) {
									JSONObject data = obj
											.getJSONObject("desc");
									Log.d("", "login data received");

									SharedPreferences settings = getSharedPreferences(
											"Preference", MODE_PRIVATE);

									// Only type 7 writes the "_7" account keys, which GetUID,
									// GetAccID and GetToken later read when LoginType is 7.
									if (Type == 7) {
										settings.edit()
												.putString(
														"Uid_7",
														data.getString("Uid"))
												.commit();
										settings.edit()
												.putString(
														"Guid_7",
														data.getString("Guid"))
												.commit();
										settings.edit()
												.putString(
														"AccID_7",
														data.getString("AccID"))
												.commit();
										settings.edit()
												.putString(
														"SGAccID_7",
														data.getString("SGAccID"))
												.commit();
										settings.edit()
												.putString(
														"RecoveryID_7",
														data.getString("RecoveryID"))
												.commit();
										settings.edit()
												.putString(
														"Token_7",
														data.getString("Token"))
												.commit();
										settings.edit()
												.putString(
														"ProjectID_7",
														data.getString("ProjectID"))
												.commit();
										settings.edit()
												.putString(
														"CreateDate_7",
														data.getString("CreateDate"))
												.commit();
										settings.edit()
												.putString(
														"LastLogin_7",
														data.getString("LastLogin"))
												.commit();
										
										mTracker.setScreenName("SDKLogin start");
										mTracker.send(new HitBuilders.ScreenViewBuilder().build());
										mTracker.send(new HitBuilders.EventBuilder()
												.setCategory("登入")
												.setAction("手機登入成功")
												.build());
										mTracker.setScreenName(null);
									}
									
									// Sets the user id on the tracker for all later hits, not just
									// this event.
									mTracker.set("&uid", data.getString("Uid"));
									mTracker.send(new HitBuilders.EventBuilder()
									.setCategory("Account")
									.setAction("User Sign In")
									.build());
										
									// These flags are stored without a type suffix, so every login
									// type overwrites the same keys; a missing one throws
									// JSONException after the earlier keys are already saved.
									settings.edit()
											.putString("Float_Acc",
													data.getString("Float_Acc"))
											.commit();
									settings.edit()
											.putString(
													"Float_Order",
													data.getString("Float_Order"))
											.commit();
									settings.edit()
											.putString(
													"Float_Service",
													data.getString("Float_Service"))
											.commit();
									settings.edit()
											.putString("Float_Fans",
													data.getString("Float_Fans"))
											.commit();
									settings.edit()
											.putString("Float_News",
													data.getString("Float_News"))
											.commit();
									settings.edit()
											.putString(
													"Float_Award",
													data.getString("Float_Award"))
											.commit();
									settings.edit()
											.putString(
													"AccWSGFlag",
													data.getString("AccWSGFlag"))
											.commit();

									settings.edit()
											.putBoolean("SDK_LOGIN", true)
											.commit();
									// Saving LoginType is what lets the Get* helpers pick the "_7"
									// keys for a later bind.
									settings.edit()
											.putInt("LoginType", Type)
											.commit();
									
									// Success is broadcast and the screen closed only for type 7,
									// which is the only type this screen sends.
									if (Type == 7) {
										
										Intent intent = new Intent();
										intent.putExtra("Guid", data.getString("Guid"));
										intent.putExtra("Token", data.getString("Token"));
										intent.setAction(MSG_SOFTSTARSDK_SDK_LOGIN_SUCCESS);
										sendBroadcast(intent);

										finish();
									}
								} else {

									SharedPreferences settings = getSharedPreferences(
											"Preference", MODE_PRIVATE);
									// A rejected login clears SDK_LOGIN but leaves any account
									// keys from an earlier success in place.
									settings.edit()
											.putBoolean("SDK_LOGIN", false)
											.commit();

									String desc = obj.getString("desc");
									Log.d("", "SDK Login Error:" + desc);

									Intent intent = new Intent();
									intent.putExtra("desc", desc);
									intent.setAction(MSG_SOFTSTARSDK_SDK_LOGIN_ERROR);
									sendBroadcast(intent);

									showDialog("平台登入", desc);
								}
							} catch (JSONException ex) {

								// Catches both unparseable responses and any missing key in a
								// successful response's data.
								showDialog("平台登入", "資料庫讀取資料錯誤");
							} catch (Exception ex) {
								if (ex instanceof TimeoutException) {

									showDialog("平台登入", "連線逾時，請確認您的網路狀態再重新嘗試");
								} else if (ex instanceof ConnectException) {
									Log.d("",
											"Error:" + ex.getLocalizedMessage());

									showDialog("平台登入", "連線失敗，請確認您的網路狀態再重新嘗試");

								} else {
									Log.d("",
											"Error:" + ex.getLocalizedMessage());

									showDialog("平台登入", "平台登入錯誤");

								}
							}

						}
					});
		}
		
	// 連接伺服器 (帳號綁定)
		private void doBindSetup(String phonenumber, String verifynumber,
				String PartID) {

			// Credentials come from the last saved login, chosen by its LoginType; without a prior
			// login they are empty strings and are sent and signed as such.
			String Uid = GetUID();
			String AccID = GetAccID();
			final String Token = GetToken();
			final long unixTime = System.currentTimeMillis() / 1000L;
			String s = "";

			// The AccID is encoded before both signing and sending, so the server signs over the
			// encoded form.
			AccID = URLEncoder.encode(AccID);

			// The bind signature uses a different order from login: account, Uid, key, time,
			// Token.
			s = AccID + Uid + "YOUR_SIGN_KEY"
					+ String.valueOf(unixTime) + Token;

			String strMD5 = md5(s);

			JSONObject json = new JSONObject();

			try {
				json.put("Codes", countrycode);
				// The SMS code travels inside Desc as AuthCodes, while the phone number itself is
				// sent as BindUid.
				json.put("AuthCodes", verifynumber);
			} catch (JSONException e) {

				e.printStackTrace();
			}

			String desc = json.toString();

			// Unlike the other two requests, no timeout is set here, so the library's default
			// applies.
			Ion.with(this)
					.load("https://sdk-auth.example/auth_sdk/accBind/")
					.setBodyParameter("AccID", AccID)
					.setBodyParameter("Uid", Uid)
					.setBodyParameter("Token", Token)
					.setBodyParameter("timecall", String.valueOf(unixTime))
					.setBodyParameter("GameID", GameID)
					.setBodyParameter("BindUid", phonenumber)
					.setBodyParameter("PartID", PartID)
					.setBodyParameter("sign", strMD5).setBodyParameter("Desc", desc)
					.asString().setCallback(new FutureCallback<String>() {
						@Override
						public void onCompleted(Exception e, String result) {

							try {

								JSONObject obj = new JSONObject(result);
								String auth = obj.getString("auth");
								String desc = obj.getString("desc");

								// On success desc is re-read as an object; the earlier getString
								// result is only used for the failure message.
								if (Integer.valueOf(auth) == 1) {
									JSONObject data = obj
											.getJSONObject("desc");

									String AccWSGFlag = data
											.getString("AccWSGFlag");
									String SGAccID = data.getString("SGAccID");

									// Uses the settings field loaded in onCreate and writes
									// unsuffixed keys, whatever the stored LoginType is.
									settings.edit()
											.putString("SGAccID", SGAccID)
											.commit();
									settings.edit()
											.putString("AccWSGFlag",
													AccWSGFlag).commit();

									desc = "手機門號綁定成功";
									AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(
											PhoneLogin.this);
									MyAlertDialog.setTitle("帳號綁定");
									MyAlertDialog.setMessage(desc);
									DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {

											// Only the success dialog closes the screen; the
											// failure dialogs below leave it open so the user can
											// retry.
											finish();
										}
									};

									MyAlertDialog.setNeutralButton("OK", OkClick);
									MyAlertDialog.show();

								} else {

									Log.d("SDK_BIND", "desc = " + desc);

									AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(
											PhoneLogin.this);
									MyAlertDialog.setTitle("帳號綁定");

									MyAlertDialog.setMessage(desc);

									DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {

										}
									};

									MyAlertDialog.setNeutralButton("OK", OkClick);
									MyAlertDialog.show();

								}
							} catch (Exception ex) {

								Log.d("", "Error:" + ex.getLocalizedMessage());
								String errorDesc = "錯誤:帳號綁定錯誤";

								AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(
										PhoneLogin.this);
								MyAlertDialog.setTitle("帳號綁定");

								MyAlertDialog.setMessage(errorDesc);

								DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {

									}
								};

								MyAlertDialog.setNeutralButton("OK", OkClick);
								MyAlertDialog.show();
							}
						}
					});
		}
		
		/**
		 * Builds a display name from the build constants, e.g. manufacturer "abc" and model "X1"
		 * give "Abc X1", while model "abc-1" gives "Abc-1" because it already starts with the
		 * manufacturer.
		 */
		static private String getDeviceName() {
			
			String manufacturer = Build.MANUFACTURER;
			String model = Build.MODEL;
			// The prefix test is case-sensitive, so "ABC" and "abc X1" do not match and the name
			// becomes "ABC abc X1".
			if (model.startsWith(manufacturer)) {
				return capitalize(model);
			} else {
				return capitalize(manufacturer) + " " + model;
			}
		}
		
		static private String capitalize(String s) {
			
			// Null or empty input gives "", so the result can be concatenated without checks.
			if (s == null || s.length() == 0) {
				return "";
			}
			char first = s.charAt(0);
			if (Character.isUpperCase(first)) {
				return s;
			} else {
				return Character.toUpperCase(first) + s.substring(1);
			}
		}

		private String GetUID() {
			
			String Uid = "";		
			SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);		
			int Type = settings.getInt("LoginType", 0);

			// LoginType 4 uses unsuffixed keys, 7 uses "_7", and any other value, including the
			// default 0, uses "_0"; a missing key yields "".
			if (Type == 4)
				Uid = settings.getString("Uid", "");
			else if (Type == 7)
				Uid = settings.getString("Uid_7", "");
			else
				Uid = settings.getString("Uid_0", "");
			
			return Uid;
		}

		private String GetAccID() {
			
			String AccID = "";		
			SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);		
			int Type = settings.getInt("LoginType", 0);

			if (Type == 4)
				AccID = settings.getString("AccID", "");
			else if (Type == 7)
				AccID = settings.getString("AccID_7", "");
			else
				AccID = settings.getString("AccID_0", "");
			
			return AccID;
		}

		private String GetToken() {
			
			String Token = "";	
			SharedPreferences settings = getSharedPreferences("Preference", MODE_PRIVATE);		
			int Type = settings.getInt("LoginType", 0);

			if (Type == 4)
				Token = settings.getString("Token", "");
			else if (Type == 7)
				Token = settings.getString("Token_7", "");
			else
				Token = settings.getString("Token_0", "");

			return Token;
		}
		
		// MD5 雜湊，回傳小寫十六進位字串
		private static final String md5(final String toEncrypt) {
			try {
				// Input bytes come from the platform default charset, so non-ASCII input hashes
				// according to that charset.
				final MessageDigest digest = MessageDigest.getInstance("md5");
				digest.update(toEncrypt.getBytes());
				final byte[] bytes = digest.digest();
				final StringBuilder sb = new StringBuilder();
				for (int i = 0; i < bytes.length; i++) {
					// For a byte argument %02X prints the unsigned value, e.g. -1 becomes "FF" and
					// 10 becomes "0A"; the 16-byte digest gives 32 characters, lowercased at the
					// end.
					sb.append(String.format("%02X", bytes[i]));
				}
				return sb.toString().toLowerCase();
			} catch (Exception exc) {
				// Any failure returns "", which is then sent as the sign.
				return "";
			}
		}
		
		private void showDialog(String title, String message) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Not cancelable, and the OK handler does nothing beyond the default dismissal, so the
			// user must press OK and stays on this screen.
			builder.setTitle(title).setMessage(message).setCancelable(false)
					.setNegativeButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});

			AlertDialog alert = builder.create();
			alert.show();
		}
}
