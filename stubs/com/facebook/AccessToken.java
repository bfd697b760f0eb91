// Stand-in for the Facebook SDK's AccessToken: the signed-in user's id and email. Not the real SDK.
package com.facebook;

public class AccessToken {
	private static volatile AccessToken current;

	private final String userId;
	private final String email;

	public AccessToken(String userId, String email) {
		this.userId = userId;
		this.email = email;
	}

	public String getUserId() {
		return userId;
	}

	public String getEmail() {
		return email;
	}

	/** The signed-in user's token, or null when nobody is signed in. */
	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	/** How a test signs a user in (or out, with null). */
	public static void setCurrentAccessToken(AccessToken token) {
		current = token;
	}
}
