/*
 * Full-screen activity that shows one web page for a game. It reads a game id and a mode flag from
 * the launching intent, asks a server for the page address, and loads the returned address into an
 * embedded WebView. A progress dialog opened in onCreate stays up until the server callback either
 * loads the page or shows a failure toast, and every callback path dismisses it. Back finishes
 * with RESULT_OK whatever the page showed.
 */
package com.dordetor.softstarsdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import org.json.JSONObject;

public class NewsPage extends Activity {

	private String GameID;
	private WebView newsPage;
	private String fansflag;
	private int layout;
	private int webview;
	private String newsURL;
	private String fanpageurl;
	private SharedPreferences settings;
	private ProgressDialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android rejects window features requested after
		// the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.getWindow().setFlags(
		        WindowManager.LayoutParams.FLAG_FULLSCREEN,
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Layout and view are looked up by name at run time, so the app package must contain a
		// layout named newspage holding a WebView whose id is webViewpage.
		layout = getResources().getIdentifier("newspage", "layout", getPackageName());
		setContentView(layout);
	    
		webview = getResources().getIdentifier("webViewpage", "id", getPackageName());
		newsPage = (WebView) findViewById(webview);
		loadingDialog = ProgressDialog.show(NewsPage.this,
				"讀取中", "請稍候");
        // The intent must carry extras. Only a fansflag value equal to the literal "fansflag"
        // picks the fans page, and a missing flag falls through to the news page.
        Bundle bundle = getIntent().getExtras();
        GameID = bundle.getString("GAME_ID");
        fansflag = bundle.getString("fansflag");
        if("fansflag".equals(fansflag)){
        	showFansPage(GameID);
        }else{
        	showNewsPage(GameID);
        }
		
	}
	
    @Override
    public void onBackPressed() {
		this.setResult(RESULT_OK);
		this.finish();
    }
    /**
     * Returning false lets the WebView itself load each link the fan page follows. The news path
     * sets no client, so default WebView handling applies there.
     */
    private class Callback extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return(false);
		}
	}
    
	private void showNewsPage(String GameID){
		Ion.with(getApplicationContext())
		.load("http://sdk.example/auth_sdk/SDK_NewsUrl/"+GameID)
		.asString()
		.setCallback(new FutureCallback<String>() {
			@Override
			public void onCompleted(Exception Error, String data_string) {
				try{
					JSONObject jsonObject = new JSONObject(data_string);
					String auth = jsonObject.getString("auth");
					
					// auth arrives as text, so a non-numeric value throws and lands in the catch,
					// which still dismisses the dialog.
					if ( Integer.valueOf(auth) == 1 ){
						newsURL = jsonObject.getString("desc");
						newsPage.loadUrl(newsURL);							
					}else{
						Toast.makeText(NewsPage.this, "讀取粉絲團頁面失敗", Toast.LENGTH_LONG).show();
					}
					loadingDialog.dismiss();

				}catch (Exception ex){
					Log.d("","Error:"+ex.getLocalizedMessage());
					loadingDialog.dismiss();
					Toast.makeText(NewsPage.this, "讀取粉絲團頁面失敗", Toast.LENGTH_LONG).show();
				}
			}
		});	
	}
	
	
	private void showFansPage(String GameID){
		Ion.with(getApplicationContext())
		.load("http://sdk.example/auth_sdk/FansUrl/"+GameID)
		.asString()
		.setCallback(new FutureCallback<String>() {
			@Override
			public void onCompleted(Exception Error, String data_string) {
				try{
					JSONObject jsonObject = new JSONObject(data_string);
					String auth = jsonObject.getString("auth");
					
					if ( Integer.valueOf(auth) == 1 ){
						fanpageurl = jsonObject.getString("desc");
						newsPage.setWebViewClient(new Callback());
						newsPage.loadUrl(fanpageurl);
					}else{
						// Unlike the news path, a refusal here shows the server's own desc text
						// instead of a fixed message.
						Toast.makeText(NewsPage.this, jsonObject.getString("desc"), Toast.LENGTH_LONG).show();
					}
					loadingDialog.dismiss();

				}catch (Exception ex){
					Log.d("","Error:"+ex.getLocalizedMessage());
					loadingDialog.dismiss();
					Toast.makeText(NewsPage.this, "讀取粉絲團頁面失敗", Toast.LENGTH_LONG).show();
				}
			}
		});	
	}

}
