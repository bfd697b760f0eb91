// Stand-in for the Facebook SDK's GraphResponse: only carries an error or null. Not the real SDK.
package com.facebook;

public class GraphResponse {
	private final FacebookRequestError error;

	public GraphResponse(FacebookRequestError error) {
		this.error = error;
	}

	public FacebookRequestError getError() {
		return error;
	}
}
