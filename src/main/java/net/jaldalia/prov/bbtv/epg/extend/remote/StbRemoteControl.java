/*
 * Sends channel changes to a set-top box over HTTP. The constructor starts a StbHttpPostAsyncTask
 * and opens the preference store. changeChannel passes the number to that task only while a remote
 * token is stored.
 */
package net.jaldalia.prov.bbtv.epg.extend.remote;

import android.content.Context;

import net.jaldalia.prov.bbtv.epg.extend.etc.StbHttpPostAsyncTask;
import net.jaldalia.prov.bbtv.epg.extend.pref.EpgSharedPreferences;

public class StbRemoteControl {
	private static final String TAG = "epg";
	private StbHttpPostAsyncTask mStbHttpPostAsyncTask = null;
	private EpgSharedPreferences mEpgSharedPreferences = null;
	private Context mContext;
	public StbRemoteControl(Context c){
		this.mContext = c;
		mStbHttpPostAsyncTask = new StbHttpPostAsyncTask(mContext);
		mStbHttpPostAsyncTask.execute();
		mEpgSharedPreferences = new EpgSharedPreferences(mContext);
	}
	public boolean changeChannel(String channelNO){
		// Integer.valueOf parses the text, e.g. "12" becomes 12; non-numeric text throws
		// NumberFormatException before any request is attempted.
		int channelNoInt = Integer.valueOf(channelNO);		
		boolean rs = false;
		// An empty stored token means no pairing, so the method returns false without sending.
		if(!mEpgSharedPreferences.getRemoteTokenValue().equals("")){
			rs = mStbHttpPostAsyncTask.sendChannel(channelNoInt);
		}
		return rs;
	}

}
