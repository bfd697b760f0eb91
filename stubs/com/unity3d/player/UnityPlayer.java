// Stand-in for Unity's UnityPlayer: messages sent to the game are logged under tag "Unity"
// and kept, in order, in UnityPlayer.messages. Not the real Unity player.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
	public static final String TAG = "Unity";

	public static Activity currentActivity;

	/** Each message the game received, in order. */
	public static final List<String> messages = new CopyOnWriteArrayList<>();

	private UnityPlayer() {
	}

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i(TAG, gameObject + "." + method + "(" + message + ")");
		messages.add(message);
	}
}
