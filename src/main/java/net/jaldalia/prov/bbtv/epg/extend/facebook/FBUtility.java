/*
 * Holds one shared Facebook client, created on first use by getFacebook, and checks whether its
 * session is valid after loading the access token and expiry saved in the HkbnEpgPrefs
 * preferences; a missing token or zero expiry is not applied, so values already set on the client
 * remain.
 */
package net.jaldalia.prov.bbtv.epg.extend.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

public class FBUtility {

	private static final String APP_ID="YOUR_FACEBOOK_APP_ID";
	
	private static Facebook facebook;
	
	public static boolean isSessionValid(Context ctx) {
		Facebook f = getFacebook();
		
		SharedPreferences shared_preference = ctx.getSharedPreferences("HkbnEpgPrefs",ctx.MODE_PRIVATE);
		String access_token = shared_preference.getString("facebook_access_token", null);
		long access_expires = shared_preference.getLong("facebook_access_expires", 0);

		if ( access_token != null ) {
			f.setAccessToken(access_token);
		}

		if ( access_expires != 0 ) {
			f.setAccessExpires(access_expires);
		}

		return f.isSessionValid();
	}
	
	public static Facebook getFacebook() {
		if(facebook==null){
			facebook = new Facebook(APP_ID);
		}
		return facebook;
	}

}
