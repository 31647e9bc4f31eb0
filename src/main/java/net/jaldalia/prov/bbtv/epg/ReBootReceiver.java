/*
 * Reacts to a broadcast by launching ReBootControl to reschedule stored alarms.
 */
package net.jaldalia.prov.bbtv.epg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * @info Start After Reboot
 */
public class ReBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent reset = new Intent(context, ReBootControl.class);
		// Required to start an activity from a non-Activity context.
		reset.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(reset);
	}

}
