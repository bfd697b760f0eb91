// Stand-in for the Facebook SDK's CallbackManager: activity results are ignored. Not the real SDK.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		private Factory() {
		}

		public static CallbackManager create() {
			return (requestCode, resultCode, data) -> false;
		}
	}
}
