/*
 * Turns an alarm broadcast into the AlarmAlert screen by copying its programName, programTime,
 * channel and number extras into a fresh bundle with an empty STR_CALLER. It then starts the
 * activity in a new task.
 */
package net.jaldalia.prov.bbtv.epg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class CallAlarm extends BroadcastReceiver {
	
    @Override
    public void onReceive( Context context, Intent intent )
    {	
    	intent.getStringExtra("programName");
    	intent.getStringExtra("programTime");
    	intent.getIntExtra("channel", 0);
    	
        Bundle bundle = intent.getExtras();
        String myProgramName = bundle.getString("programName");
        String myProgramTime = bundle.getString("programTime");
        // Int extras that are absent read as 0.
        int myChannel = bundle.getInt("channel");
        int number = bundle.getInt("number");
        
        Intent i = new Intent(context, AlarmAlert.class);
        
        Bundle myBundle = new Bundle();
        myBundle.putString("programName", myProgramName);
        myBundle.putString("programTime", myProgramTime);
        myBundle.putInt("channel", myChannel);
        myBundle.putInt("number", number);
        myBundle.putString("STR_CALLER", "");
        
        i.putExtras(myBundle);
        
        // Needed because a receiver's context is not an activity, so the started activity must go
        // into a new task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity( i );
    }
}
