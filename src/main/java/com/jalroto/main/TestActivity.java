package com.jalroto.main;

import android.content.Intent;
import android.os.Bundle;

import com.jalroto.util.UALog;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity. Unity player setup is left to the superclass onCreate; the activity's
 * results and lifecycle are passed on to the SDK through UAMain.
 */
public class TestActivity extends UnityPlayerActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    UALog.I("TestActivity onCreate");

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    UAMain.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onStop() {
    super.onStop();
    UAMain.onStop();
  }

  @Override
  protected void onResume() {
    super.onResume();
    UAMain.onResume();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    UAMain.onDestroy();
  }

}
