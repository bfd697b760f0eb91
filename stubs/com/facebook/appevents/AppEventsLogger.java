// Stand-in for the Facebook SDK's AppEventsLogger: events go to android.util.Log under
// tag "AppEventsLogger", e.g. "logEvent fb_mobile_level_achieved {fb_level=3}". Not the real SDK.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
	public static final String TAG = "AppEventsLogger";

	private AppEventsLogger() {
	}

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public void logEvent(String eventName, Bundle parameters) {
		StringBuilder sb = new StringBuilder("{");
		if (parameters != null) {
			for (String key : parameters.keySet()) {
				if (sb.length() > 1) {
					sb.append(", ");
				}
				sb.append(key).append('=').append(parameters.get(key));
			}
		}
		Log.i(TAG, "logEvent " + eventName + " " + sb.append('}'));
	}

	public static void activateApp(Context context) {
		Log.i(TAG, "activateApp");
	}

	public static void deactivateApp(Context context) {
		Log.i(TAG, "deactivateApp");
	}
}
