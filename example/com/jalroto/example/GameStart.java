package com.jalroto.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordetor.platform.PlatformServer;
import com.jalroto.main.TestActivity;
import com.jalroto.main.UAMain;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does the Unity host's part under Robolectric as the Android host. It starts the
 * platform server stand-in and the game's activity, calls the bridge's init and login entries,
 * and prints what the game receives and the SDK screen that is showing.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

	@Test
	public void start() throws Exception {
		PlatformServer.start();
		Robolectric.buildActivity(TestActivity.class).setup();
		UAMain.init("{\"gcid\":\"NAF_G\",\"serverid\":\"1\",\"charactername\":\"勇者\"}");
		UAMain.login();
		shadowOf(Looper.getMainLooper()).idle();
		for (String message : UnityPlayer.messages) {
			System.out.println("game received: " + message);
		}
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		System.out.println("showing: " + screen.getClass().getName());
		print(screen.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view instanceof TextView && view.isShown()) {
			System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
