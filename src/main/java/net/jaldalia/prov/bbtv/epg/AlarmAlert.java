/*
 * Turns an alarm's extras into a status-bar notification and then closes itself. onCreate reads
 * the program name, time string, channel and count from the launching intent and parses the time.
 * It builds a PendingIntent that opens AlarmAlertDialog with the same extras. The alarm_mode
 * preference picks the sound, vibration and LED settings. The notification is then posted under an
 * id made from the truncated schedule milliseconds plus the channel, the same sum
 * AlarmAlertDialog.removeService cancels.
 */
package net.jaldalia.prov.bbtv.epg;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Alarm Alert
 */
public class AlarmAlert extends Activity{
    /**
     * Set in onCreate and read by displayToast to build the warning text.
     */
    private Resources res;
    /**
     * Folder that the personalised sound file name is resolved against, both for the existence
     * check and for the file URI.
     */
    private static final String MEDIA_PATH = "/sdcard/music/";
    //for notification bar use
    private NotificationManager myNotiManager;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    res = getResources();
		Bundle myBundle = this.getIntent().getExtras();
		//get data from bundle
		String programName = myBundle.getString("programName");
		String scheduleStr = myBundle.getString("programTime");
		int channel = myBundle.getInt("channel");
		int number = myBundle.getInt("number");
		Log.i("AlarmAlert:", "AlarmAlertnumber:" + number);
		// The time string must match this pattern, to minute precision; on a parse failure the
		// stack trace is printed and schedule keeps the current time from the next line.
		SimpleDateFormat fullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date schedule = new Date();
		try {
			schedule = fullFormat.parse(scheduleStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}

        //for notification 	
		myNotiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The dialog receives the same four extras so it can find and delete the stored alarm and
		// cancel this notification.
		Intent myIntent = new Intent(this, AlarmAlertDialog.class);
    	Bundle bundle = new Bundle();
    	bundle.putString("programName", programName); 
	    bundle.putInt("channel", channel);
	    bundle.putInt("number", number);
	    bundle.putString("programTime", scheduleStr);
    	myIntent.putExtras(bundle);
    	// for PendingIntent
    	myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	Log.i("AlarmAlert:", programName + scheduleStr + channel);
    	// The request code is the schedule in milliseconds cast to int, which keeps only the low
    	// 32 bits, plus the channel, so alarms that differ in time or channel get separate
    	// PendingIntents rather than sharing one.
    	PendingIntent appIntent = PendingIntent.getActivity(this, (int) schedule.getTime()+channel, myIntent, 0);
    	
    	Notification myNoti = new Notification();
    	myNoti.icon = R.drawable.notification;
    	myNoti.tickerText = "BBTV";
    	//for number display
    	myNoti.number = number;

    	// ============for adding vabration, sound,=======
    	SharedPreferences setting = getSharedPreferences("bbtv_epg", 0);
        String personalSound = setting.getString("personal_sound", "");
        int mode = setting.getInt("alarm_mode", 0);

        // Values outside 0 to 4 match no case, so the notification keeps no defaults and no sound,
        // vibration or light settings.
        switch(mode){
            // all is selected
            case 0:
                myNoti.defaults = Notification.DEFAULT_ALL;
                long[] vibratesAll = {0, 100, 200, 300};
                myNoti.vibrate = vibratesAll;
                // for LED
                myNoti.ledARGB = Color.GREEN;
                // The LED blinks green, 300 ms on and 1000 ms off.
                myNoti.ledOnMS = 300;
                myNoti.ledOffMS = 1000;
                break;
            // vibration is selected
            case 1:
                myNoti.defaults = Notification.DEFAULT_VIBRATE;
                long[] vibratesVibrate = {0, 100, 200, 300};
                myNoti.vibrate = vibratesVibrate;
                break;
            // led is selected
            case 2:
                myNoti.defaults = Notification.DEFAULT_LIGHTS;
                // for LED
                myNoti.ledARGB = Color.GREEN;
                myNoti.ledOnMS = 300;
                myNoti.ledOffMS = 1000;
                // Only this mode sets FLAG_SHOW_LIGHTS explicitly.
                myNoti.flags |= Notification.FLAG_SHOW_LIGHTS;
                break;
            // sound is selected
            case 3:
                myNoti.defaults = Notification.DEFAULT_SOUND;
                break;
            // personalize is selected
            case 4:
                try {
                    // An unset name falls back to the default sound. So does a file missing under
                    // MEDIA_PATH, which also shows a warning toast. Any exception shows the toast
                    // but leaves no defaults set.
                    if(!"".equals(personalSound)){
                        //Test if the file exists or not
                        File voiceFile =  new File(MEDIA_PATH + personalSound);
                        if(voiceFile.isFile()){
                            myNoti.sound = Uri.parse("file://" + MEDIA_PATH + personalSound);
                        }else{
                            // display waring message when file does not exist
                            displayToast(personalSound);
                            myNoti.defaults = Notification.DEFAULT_SOUND;
                        }
                    }else{
                        myNoti.defaults = Notification.DEFAULT_SOUND;
                    }

                }catch(Exception e){
                    // display waring message when exception occurs
                    displayToast(personalSound);
                    e.printStackTrace();
                }
                break;
        }

    	// The title is the program name and the text is the time string; tapping the notification
    	// fires appIntent.
    	myNoti.setLatestEventInfo(this, programName, scheduleStr, appIntent);
        // add channel number into id
		myNotiManager.notify((int) schedule.getTime()+channel, myNoti);
		
		// No layout is set; the activity only posts the notification and ends.
		this.finish();	
		
    }
    /**
     * The toast text is the setting_pensonal string, then the file name, then the
     * no_personal_sound_error string; duration 0 is Toast.LENGTH_SHORT.
     */
    private void displayToast(String personalSound){
        Toast.makeText(this, res.getString(R.string.setting_pensonal)+personalSound+res.getString(R.string.no_personal_sound_error), 0).show();
    }
}
