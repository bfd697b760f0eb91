// Stand-in for the Facebook SDK's GraphRequest: a "me" request answered locally from the
// token's id and email, on the main looper. Not the real SDK.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken token;
	private final GraphJSONObjectCallback callback;
	private Bundle parameters = new Bundle();

	private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
		this.token = token;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
		return new GraphRequest(token, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(this::answer);
	}

	private void answer() {
		if (token == null) {
			callback.onCompleted(null, new GraphResponse(new FacebookRequestError(-1, 0, "No access token")));
			return;
		}
		JSONObject me = new JSONObject();
		try {
			me.put("id", token.getUserId());
			me.put("email", token.getEmail());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		callback.onCompleted(me, new GraphResponse(null));
	}
}
