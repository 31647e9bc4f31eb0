/*
 * Lists the stored alarms and lets the user delete one. onCreate opens the database helper and the
 * position map first, because loading the list reads both, then builds the list and the back and
 * help buttons. Each row whose fourth column is 0 becomes one adapter item, plus a Program kept in
 * alarmRowMap under the same list position. Confirming a delete drops the entry from the map and
 * the list, refreshes the adapter, cancels the pending CallAlarm broadcast and deletes the
 * database row. The helper stays open until onDestroy.
 */
package net.jaldalia.prov.bbtv.epg;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.jaldalia.prov.bbtv.epg.bean.Program;
import net.jaldalia.prov.bbtv.epg.helper.HkbnEpgDbHelper;

/**
 * Alarm Alert Manager
 *
 */
public class AlarmAlertManager extends Activity{
	/**
	 * Backing list for the adapter; each entry maps the three view keys to the image id, the
	 * program name and the channel and time text.
	 */
	private List alarmItemList;
	/**
	 * Keys are list positions from 0 upward with no gaps, and values are the Program for that row;
	 * deletes keep this true by shifting later keys down.
	 */
	private Map alarmRowMap;
	private SimpleAdapter listAdapter;
	private Context ctx;
	private HkbnEpgDbHelper dbHelper;
	/**
	 * Position of the last clicked row, read later by the confirm button handler.
	 */
	private int alarmListPosition;
	/**
	 * Used by removeService to turn a stored time string back into milliseconds.
	 */
	private SimpleDateFormat fullFormat;
	private Resources res;
	private Context mContext;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.alarmalertmanagerlist);
	    mContext = this;
	    ctx = this;
	    res = getResources();
	    initial();
	    initailListView();
	    initBottomBtn();
    }
    
    private void initial(){
    	dbHelper = new HkbnEpgDbHelper(ctx);
    	dbHelper.open();
    	alarmRowMap = new HashMap();
	    fullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }
    
    /**
     * rowId is the database id held in Program, not the list position.
     */
    private void removeDbRecord(int rowId){
    	dbHelper.deleteData(rowId);
    }
    
    private List searchAllDbRecord(){
    	List itemList = new ArrayList();
    	Cursor cur = dbHelper.fetchAllData();
    	if(cur != null && cur.moveToFirst()){
    		// The map is cleared only when the cursor has rows; with no rows it keeps its old
    		// entries.
    		alarmRowMap.clear();
    		// row counts only the included rows, so it matches the index the item gets in
    		// itemList.
    		int row = 0;
    		do{
	    		if(cur.getInt(3)==0){
	    			Map map = new HashMap();
	    			Program program = new Program();
	    			int id = cur.getInt(0);
	    			int channel = cur.getInt(1);
	    			String programName = cur.getString(4); 
	    			String dateTime = cur.getString(2); 
					// The image is looked up by name, so channel 5 gives drawable ch5; a drawable
					// that does not exist yields id 0.
					map.put("ItemImage", res.getIdentifier("net.jaldalia.prov.bbtv.epg:drawable/ch"+channel, null, null));//image
					map.put("AlarmAlertManagerProgramName", programName);
					// The second line is the channel label from resources, then ": 5 | " for
					// channel 5, then the stored time string.
					map.put("AlarmAlertManagerProgramTime", res.getString(R.string.channel) + ": "+ channel + " | "+ dateTime);
					itemList.add(map);
		    		
					program.setChannel(channel);
					program.setDateTime(dateTime);
					program.setName(programName);
					program.setId(id);
		    		alarmRowMap.put(row, program);
		    		row++;
	    		}
    		}while(cur.moveToNext());
    	}
    	if(itemList.isEmpty()){
    		// no row, or no row that is still active
    		displayNoRecordNotice();
    	}
    	cur.close();
    	return itemList;
    }
    /**
     * Intiaolize Alarm Alert Manager list view
     */
    private void initailListView(){
        ListView alarmList = (ListView) findViewById(R.id.AlarmAlertManagerListView01);
        // A transparent cache colour hint keeps the list background from being painted over while
        // scrolling.
        alarmList.setCacheColorHint(0x00000000);
        alarmItemList = searchAllDbRecord();
        // set up adapter
        listAdapter = new SimpleAdapter(
        			this,
        			alarmItemList, // item list
        			R.layout.alarmalertmanagerlistitem, //item layout
        			new String[]{"ItemImage","AlarmAlertManagerProgramName","AlarmAlertManagerProgramTime"}, //key in item
        			new int[]{R.id.ItemImage,R.id.AlarmAlertManagerProgramName,R.id.AlarmAlertManagerProgramTime} //Id in layout
        		);

        alarmList.setAdapter(listAdapter);
        // click an alarm, ask whether to delete it
        alarmList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
        	public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3)
        	{
        		// Stored in a field because the dialog's confirm listener runs later and needs
        		// this position.
        		alarmListPosition = position;
        		Log.i("Delete", ""+position);
        		new AlertDialog.Builder(ctx)
	                .setTitle(res.getString(R.string.delete_alarm_title))
	                .setMessage(res.getString(R.string.delete_alarm_message))
	                .setPositiveButton(res.getString(R.string.confirm),
	                		new DialogInterface.OnClickListener() {
	                			public void onClick(DialogInterface dialog, int whichButton) {
	                				// Any exception is printed and the remaining steps are
	                				// skipped.
	                				try{	
	                					// Example: with keys 0 to 3 and position 1, key 1 is
	                					// removed, then 2 moves to 1 and 3 moves to 2. The loop
	                					// stops at the missing key 4, leaving keys 0 to 2 to match
	                					// the shortened list.
	                					Program program = (Program) alarmRowMap.get(alarmListPosition);
	                					alarmRowMap.remove(alarmListPosition);
	                					// shift later rows down so keys keep matching list positions
	                					for (int i = alarmListPosition + 1; alarmRowMap.containsKey(i); i++) {
	                						alarmRowMap.put(i - 1, alarmRowMap.remove(i));
	                					}
	                					// remove record from list
	                					removeListRecord(alarmListPosition);
	                					listAdapter .notifyDataSetChanged(); 
	                					// remvoe service
	                					removeService(program);
	                					// remove record from db
	                					removeDbRecord(program.getId());
	                				} catch (Exception e){
	                					e.printStackTrace();
	                				}
	                			}
	                        })
	                .setNegativeButton(res.getString(R.string.cancel),
		                new DialogInterface.OnClickListener() {
		                	public void onClick(DialogInterface dialog, int whichButton) {
		                		dialog.dismiss();
		                	}
		                }).show();
        	}
        });
    }
    /**
     * Removing by int index shifts later items down, the same way the map shift does.
     */
    private void removeListRecord(int position){
    	alarmItemList.remove(position);
    	// if list is empty, it will display notice on screen
    	if(alarmItemList.size()<=0){
    		displayNoRecordNotice();
    	}
    }
    private void displayNoRecordNotice(){
        TextView noticeText = (TextView) findViewById(R.id.AlarmAlertManagerNoticeText01);
        // 0 is View.VISIBLE; nothing here hides the notice again.
        noticeText.setVisibility(0);
    }
    // remove service
    public void removeService(Program program){
    	try{
	    	Intent myIntent = new Intent(this, CallAlarm.class);
		    // PendingIntents match on intent and request code, so this rebuilds the code as the
		    // channel plus the parsed time truncated to int, and cancel removes any alarm set with
		    // that sender. A parse failure is printed and cancels nothing.
		    PendingIntent sender = PendingIntent.getBroadcast(this, program.getChannel()+(int) fullFormat.parse(program.getDateTime()).getTime(), myIntent, 0);
		    AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);// cancels alarm
		    am.cancel(sender);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }

	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the helper opened in initial.
        dbHelper.close();
    }
    
    private void initBottomBtn(){
    	Button backBtn = (Button)findViewById(R.id.manager_list_foot_back_btn);
    	Button helpBtn = (Button)findViewById(R.id.manager_list_foot_help_info_btn);
    	
    	backBtn.setOnClickListener(new View.OnClickListener() {
	    	// mContext is this activity, so the back button just finishes it.
	    	public void onClick(View arg0) {
	    		((Activity)mContext).finish();
	    	}
	    	});
    	
    	helpBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(ctx, Help.class);
				// Opens Help for a result with request code 0.
				startActivityForResult(intent,0);
			}
		});
    }
}
