package com.jalroto.interf;

import android.content.Intent;

import org.json.JSONObject;

/**
 * 游戏SDK的调用接口
 */
public interface UAGameInterf {

    public void init(JSONObject sJson);

    public void login(JSONObject sJson);

    public void logout();

    /**
     * Returns whether the parameters could be read. DordetorManager returns false when a required
     * key is missing.
     */
    public boolean initParams(JSONObject sJson);

    public void exit();

    public void lifeCycle(int status);

    public void upUserInfo(JSONObject sJson);

    public void onActivityResult(int requestCode, int resultCode, Intent data);

    public void onDestroy();

    public void onStop();

    public void onResume();

}
