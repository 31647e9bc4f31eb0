/*
 * Reacts to connectivity broadcasts by clearing the stored STB remote token, then, when the active
 * network is Wi-Fi, starting StbHttpPostAsyncTask, which saves a fresh token when it finishes;
 * with no network or another network type the token stays empty.
 */
package net.jaldalia.prov.bbtv.epg.extend.etc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import net.jaldalia.prov.bbtv.epg.extend.pref.EpgSharedPreferences;

public class ConnectivityReceiver extends BroadcastReceiver{

	private final static String TAG = "epg";
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) 
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		
		EpgSharedPreferences mPref = new EpgSharedPreferences(context);
		// Cleared first on every broadcast so a token from the previous network is not kept.
		mPref.saveRemoteTokenValue("");
		
		if (info != null) {
		  // request a new token only when on wifi
		  if ( info.getType() == ConnectivityManager.TYPE_WIFI ) {
	    	  StbHttpPostAsyncTask task = new StbHttpPostAsyncTask(context);
	    	  task.execute();	      
	      }
		}
	}
}
