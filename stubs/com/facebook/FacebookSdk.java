// Stand-in for the Facebook SDK's FacebookSdk: only logs its setup. Not the real SDK.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
	private static final String TAG = "FacebookSdk";

	private FacebookSdk() {
	}

	public static void sdkInitialize(Context context) {
		Log.d(TAG, "sdkInitialize");
	}

	public static void setApplicationId(String applicationId) {
		Log.d(TAG, "setApplicationId " + applicationId);
	}
}
