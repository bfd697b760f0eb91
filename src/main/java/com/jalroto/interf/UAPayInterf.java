/*
 * Payment entry that the bridge first sets up with the init JSON and then calls.
 */
package com.jalroto.interf;

import org.json.JSONObject;

/**
 * 游戏支付SDK的调用接口
 */
public interface UAPayInterf {

    public void pay();

    public boolean initParams(JSONObject sJson);

}
