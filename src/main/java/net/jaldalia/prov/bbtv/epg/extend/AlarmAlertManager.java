/*
 * Screen that lists pending program reminders and lets the user delete them. On creation it opens
 * the database helper, loads the rows whose status is 0 into Program objects, and binds them
 * through AlarmAlertRecordAdapter. A tap asks for confirmation, then drops the entry from the
 * list, refreshes the adapter, cancels the matching alarm and deletes the database row. The list,
 * adapter and helper are shared by these steps, and the helper stays open until onDestroy closes
 * it. A notice text appears when no rows load or when the last one is removed.
 */
package net.jaldalia.prov.bbtv.epg.extend;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.jaldalia.prov.bbtv.epg.CallAlarm;
import net.jaldalia.prov.bbtv.epg.Help;
import net.jaldalia.prov.bbtv.epg.R;
import net.jaldalia.prov.bbtv.epg.bean.Program;
import net.jaldalia.prov.bbtv.epg.helper.HkbnEpgDbHelper;

public class AlarmAlertManager extends Activity {

	private static final String TAG = "epg";
	
	private Context mContext;
	private ListView mAlarmAlertListView;
	private List<Program> mAlarmAlertList;
	private AlarmAlertRecordAdapter mAlarmAlertRecordAdapter;
	private HkbnEpgDbHelper mDbHelper;
	private SimpleDateFormat mFullFormat;
	/**
	 * Position of the tapped row, kept so that the confirm callback knows which entry to remove.
	 */
	private int mAlarmListPosition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = this;
		setContentView(R.layout.alarmalertmanagerlist);
		initial();
		initailListView();
		initBottomBtn();
	}
	
	private void initial(){
		mDbHelper = new HkbnEpgDbHelper(mContext);
		mDbHelper.open();		
		// removeService uses the same pattern to turn a stored schedule_date back into epoch
		// milliseconds, so it must match how the rows were saved.
		mFullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	}
		
	private void removeDbRecord(int rowId){
		mDbHelper.deleteData(rowId);
	}

	/**
	 * Returns each row with status 0 as a Program, or null when the cursor is null or empty; a
	 * non-empty table whose rows all have other statuses yields an empty list instead.
	 */
	private List searchAllDbRecord(){	
		Cursor cur = mDbHelper.fetchAllData();
		List<Program> list = new ArrayList<Program>();
		if(cur != null && cur.moveToFirst()){
			do {
				int status = cur.getInt(cur.getColumnIndex("status"));
				if(status == 0){					
					Program program = new Program();	
					int id = cur.getInt(cur.getColumnIndex("_id"));					
					int channel = cur.getInt(cur.getColumnIndex("channel"));
					String programName = cur.getString(cur.getColumnIndex("program"));
					String dateTime = cur.getString(cur.getColumnIndex("schedule_date"));
					program.setChannel(channel);
					program.setDateTime(dateTime);
					program.setName(programName);
					program.setId(id);				
					list.add(program);
				}
			} while(cur.moveToNext());
		}else{
			Log.i(TAG,"no data in epg_reminder table");
			// null tells initailListView to show the notice instead of binding an adapter.
			list = null;
		}
		cur.close();
		return list;
	}
	
	private void initailListView(){
		mAlarmAlertListView = (ListView) findViewById(R.id.AlarmAlertManagerListView01);
		mAlarmAlertListView.setCacheColorHint(0);
		// The adapter wraps this same list object, so removals made through removeListRecord reach
		// it once notifyDataSetChanged is called.
		mAlarmAlertList = searchAllDbRecord();
		if(mAlarmAlertList != null){
			mAlarmAlertRecordAdapter = new AlarmAlertRecordAdapter(mContext, mAlarmAlertList);
			mAlarmAlertListView.setAdapter(mAlarmAlertRecordAdapter);
			mAlarmAlertListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					mAlarmListPosition = position;
					Log.i("Delete", ""+position);
					
			        new AlertDialog.Builder(mContext)
			        .setTitle(mContext.getResources().getString(R.string.delete_alarm_title))
			        .setMessage(mContext.getResources().getString(R.string.delete_alarm_message))
			        .setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener(){
			            public void onClick(DialogInterface dialog, int whichButton){
			                try {
			                	// The Program is read before the list removal so that its id,
			                	// channel and date are still at hand. The adapter is notified
			                	// right after the removal. Any exception is logged and the steps
			                	// after it are skipped.
			                	Program program = mAlarmAlertList.get(mAlarmListPosition);
								removeListRecord(mAlarmListPosition);
								mAlarmAlertRecordAdapter.notifyDataSetChanged();
								removeService(program);
								removeDbRecord(program.getId());
							} catch (Exception e) {
								Log.e(TAG,""+e);
							}
			            }
			        })
			        .setNegativeButton(mContext.getResources().getString(R.string.cancel) , new DialogInterface.OnClickListener(){
			            public void onClick(DialogInterface dialog, int whichButton){
			                dialog.dismiss();
			            }
			        })
			        .show();
				}
			});
		}else{
			displayNoRecordNotice();
		}		
	}
	
	private void removeListRecord(int position){
		mAlarmAlertList.remove(position);
		// Showing the notice when the list empties matches what happens when no rows load at
		// start.
		if (mAlarmAlertList.size() <= 0) {
			displayNoRecordNotice();
		}
	}
	
	private void displayNoRecordNotice(){
		((TextView) findViewById(R.id.AlarmAlertManagerNoticeText01)).setVisibility(View.VISIBLE);
	}
	
	public void removeService(Program program) {
		try {
			Intent intent = new Intent(this, CallAlarm.class);
			PendingIntent sender = PendingIntent.getBroadcast(this,
					(int) (program.getChannel() + mFullFormat.parse(program.getDateTime()).getTime()), intent, 0);
			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
			am.cancel(sender);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with open() in initial(); the helper is used by list loading and deletes until
		// this point.
		mDbHelper.close();
	}

	private void initBottomBtn() {
		Button backBtn = (Button) findViewById(R.id.manager_list_foot_back_btn);
		Button helpBtn = (Button) findViewById(R.id.manager_list_foot_help_info_btn);
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Activity root = (Activity)mContext;
				root.finish();
			}
		});
		
		helpBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, Help.class);		
				startActivityForResult(intent, 0);
			}
		});
	}
	
}
