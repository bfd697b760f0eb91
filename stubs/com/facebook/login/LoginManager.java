// Stand-in for the Facebook SDK's LoginManager: "logging in" succeeds when a test has set
// AccessToken.setCurrentAccessToken(...), and is cancelled otherwise. Not the real SDK.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
	private static final LoginManager INSTANCE = new LoginManager();

	private volatile FacebookCallback<LoginResult> callback;

	private LoginManager() {
	}

	public static LoginManager getInstance() {
		return INSTANCE;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		final FacebookCallback<LoginResult> cb = callback;
		final AccessToken token = AccessToken.getCurrentAccessToken();
		if (cb == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(() -> {
			if (token != null) {
				cb.onSuccess(new LoginResult(token));
			} else {
				cb.onCancel();
			}
		});
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
