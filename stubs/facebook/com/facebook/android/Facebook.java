package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the Facebook Android SDK's Facebook class, compiled with the app: the members the
 * app calls. Sign-in is not rebuilt here: authorize never signs anybody in, and a dialog without a
 * session answers with the error Facebook gives when no access token is active.
 */
public class Facebook {

	private String mAccessToken;
	private long mAccessExpires;

	/**
	 * appId is ignored and null is accepted, unlike the SDK, which throws
	 * IllegalArgumentException.
	 */
	public Facebook(String appId) {
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	public boolean isSessionValid() {
		return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	/** No sign-in here: the user cannot log in, so the attempt ends as cancelled. */
	public void authorize(Activity activity, DialogListener listener) {
		listener.onCancel();
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		// Nobody signs in here, so no access token is ever active to post with.
		listener.onFacebookError(new FacebookError("An active access token must be used to open the " + action + " dialog"));
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
