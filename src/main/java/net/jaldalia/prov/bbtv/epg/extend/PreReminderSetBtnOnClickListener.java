/*
 * Click handler that toggles a reminder for one program shown in a detail view. Before any click,
 * the caller sets the channel, program name, time text, container view and database helper. The
 * visibility of the reminder image inside the container records whether a reminder is set. Setting
 * one inserts a database row, keeps its id and asks HkbnEpg to schedule an alarm; clearing deletes
 * that row and asks HkbnEpg to cancel the alarm.
 */
package net.jaldalia.prov.bbtv.epg.extend;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.jaldalia.prov.bbtv.epg.HkbnEpg;
import net.jaldalia.prov.bbtv.epg.R;
import net.jaldalia.prov.bbtv.epg.extend.util.CommTools;
import net.jaldalia.prov.bbtv.epg.helper.HkbnEpgDbHelper;

public class PreReminderSetBtnOnClickListener implements View.OnClickListener{

	private String myProgramTime;
	private int channelNo;
	private String myProgram;
	/**
	 * Id of the row to delete on a cancel click; insertData replaces it, and setRowId supplies it
	 * for a reminder that already exists.
	 */
	private long rowId;
	private View container;
	private HkbnEpg parent;
	private HkbnEpgDbHelper dbHelper;

	public void setRowId(long rowId) {
		this.rowId = rowId;
	}
	
	public void setChannelNo(int channelNo) {
		this.channelNo = channelNo;
	}

	public void setDbHelper(HkbnEpgDbHelper dbHelper) {
		this.dbHelper = dbHelper;
	}
	
	public PreReminderSetBtnOnClickListener(HkbnEpg hkbnEpg) {
		parent = hkbnEpg;
	}
	
	public void setProgram(String program) {
		this.myProgram = program;
	}
	
	public void setProgramTime(String programTime) {
		this.myProgramTime = programTime;
	}
	
	public void setContainer(View container) {
		this.container = container;
	}

	@Override
	public void onClick(View v) {
		ImageView imageView = (ImageView) container.findViewById(R.id.detail_reminder_image);
		Button preReminderSetBtn = (Button) container.findViewById(R.id.pre_detail_reminder_set_btn);
		try {
			Date now = new Date();
			SimpleDateFormat fullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// The time is parsed before any view changes, so a parse error, like any exception
			// here, is printed and leaves the views untouched.
			Date schedule = fullFormat.parse(myProgramTime);
			if (imageView.getVisibility() == View.INVISIBLE) {
				// Only programs in the future can get a reminder; a past time restores the set
				// label and shows a failure toast.
				if(schedule.after(now)){
					preReminderSetBtn.setText(parent.getResources().getString(R.string.common_cancel));
					imageView.setVisibility(View.VISIBLE);					
					// The returned row id is kept so that a later cancel click deletes this same
					// row.
					rowId = dbHelper.insertData(channelNo, myProgram, myProgramTime);	
					Context context = parent;
					CommTools.showToast(context,context.getResources().getString(R.string.set_reminder_toast));
					//set reminder of this program into AlarmAlert
					parent.createOneTimeAlarm(channelNo, myProgram, schedule);		
				}else{
					preReminderSetBtn.setText(parent.getResources().getString(R.string.reminder_per_setting));
					parent.showSetReminderFailToast();
				}
				
			} else {
				// Cancelling does not check the time; it deletes the stored row id and cancels the
				// alarm for the same channel, name and parsed time.
				preReminderSetBtn.setText(parent.getResources().getString(R.string.reminder_per_setting));
				dbHelper.deleteData(rowId);
				imageView.setVisibility(View.INVISIBLE);
				parent.cancleOneTimeAlarm(channelNo, myProgram, schedule);				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		

	}

}
