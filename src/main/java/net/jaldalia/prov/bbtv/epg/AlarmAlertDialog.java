/*
 * Shows the reminder dialog opened from an alarm notification and clears that alarm when the
 * dialog is closed. onCreate keeps the time string, the channel and the parsed schedule in fields,
 * then shows a dialog with one button. That button calls removeDbRecord, which deletes the
 * matching stored alarm, and removeService, which cancels the notification. The database helper is
 * opened only by that button and is closed in onDestroy.
 */
package net.jaldalia.prov.bbtv.epg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.jaldalia.prov.bbtv.epg.helper.HkbnEpgDbHelper;

/**
 * Alarm Alert Dialog
 */
public class AlarmAlertDialog extends Activity{
	private HkbnEpgDbHelper dbHelper;
    private String scheduleStr;
    private int channel;
    private Date schedule;
    private Context ctx;
    /**
     * Lets the anonymous click listener call this activity's methods.
     */
    private AlarmAlertDialog alarmAlertDialog;
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    ctx = this; 
	    alarmAlertDialog = this;
	    // get intent
	    Bundle bundle2 = this.getIntent().getExtras();
	    // get program name
	    final String programName = bundle2.getString("programName");
	    // get schedule
	    scheduleStr = bundle2.getString("programTime");
	    // get channel
	    channel = bundle2.getInt("channel");
	    // On a parse failure schedule keeps the current time, and that value then feeds the
	    // notification id in removeService.
	    SimpleDateFormat fullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		schedule = new Date();
		try {
			schedule = fullFormat.parse(scheduleStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	    // show dialog
		new AlertDialog.Builder(this)
	     .setIcon(R.drawable.reminder)
	     .setTitle(getResources().getString(R.string.alarm_title))
	     .setMessage("BBTV "+channel+getResources().getString(R.string.channel)+" " + programName + getResources().getString(R.string.alarm_message))
	     .setPositiveButton(getResources().getString(R.string.close),
	    	        new DialogInterface.OnClickListener() {
	    	            // Deletes the row before cancelling the notification, then closes the
	    	            // dialog and the activity.
	    	            public void onClick(DialogInterface dialog, int whichButton) {
	    	           	 	// remove data from db
	    	            	alarmAlertDialog.removeDbRecord(); 
	    	           	 	alarmAlertDialog.removeService();
	    	            	dialog.dismiss();
	    	            	finish();
	    	            }
	    	        })
	    .show();
    }

    /*deletes record from db*/
    public void removeDbRecord(){
    	// Scans every row, comparing only rows whose fourth column is 0 by channel (column 1) and
    	// time string (column 2). The first match is deleted by its id in column 0 and the scan
    	// stops, so any later duplicate stays.
    	dbHelper = new HkbnEpgDbHelper(ctx);
    	dbHelper.open();
    	Cursor cur = dbHelper.fetchAllData();
    	if(cur != null && cur.moveToFirst()){
    		do{
    			if(cur.getInt(3)==0){
    				Log.i("array1:",cur.getInt(1)+"|"+cur.getString(2));
    	    		if(channel==cur.getInt(1) && scheduleStr.equals(cur.getString(2))){
    	    			int rowId = cur.getInt(0);
    	    			dbHelper.deleteData(rowId);
    	    			break;
    	    		}  
    			}
    		}while(cur.moveToNext());
    	}
    	cur.close();
    }
    /*remove notification service*/
    public void removeService(){
	    // The id must equal the sum AlarmAlert passed to notify: the channel plus the schedule
	    // milliseconds truncated to int.
	    NotificationManager myNotiManager1 = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	    // add channel number into id
	    myNotiManager1.cancel(channel+(int) schedule.getTime());
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the helper only exists once the close button was pressed
        if (dbHelper != null) {
            dbHelper.close();
        }
    }
}
