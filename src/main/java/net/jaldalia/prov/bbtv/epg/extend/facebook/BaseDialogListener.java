package net.jaldalia.prov.bbtv.epg.extend.facebook;

import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;

/**
 * Base of the app's Facebook dialog listeners; a dialog that fails to load is only logged.
 */
public abstract class BaseDialogListener implements Facebook.DialogListener {

	private static final String TAG = "epg";

	@Override
	public void onError(DialogError e) {
		// Concatenating with "" turns a null message into "null", so the log call always gets
		// text.
		Log.e(TAG, "" + e.getMessage());
	}
}
