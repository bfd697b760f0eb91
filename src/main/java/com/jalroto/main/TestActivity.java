package com.jalroto.main;

import android.os.Bundle;

import com.jalroto.util.UALog;
import com.unity3d.player.UnityPlayerActivity;

/**
 * Only adds a log line. Unity player setup is left to the superclass onCreate.
 */
public class TestActivity extends UnityPlayerActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    UALog.I("TestActivity onCreate");

  }

}
