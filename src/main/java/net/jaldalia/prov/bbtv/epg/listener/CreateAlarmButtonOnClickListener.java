/*
 * Toggles a reminder for one programme on click, using the visibility of detail_reminder_image as
 * the on/off state. Turning it on stores a row and schedules an alarm through the parent activity.
 * Turning it off deletes the stored row and cancels the alarm. The container, dbHelper and program
 * time must be set before any click.
 */
package net.jaldalia.prov.bbtv.epg.listener;

import android.view.View;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.jaldalia.prov.bbtv.epg.HkbnEpg;
import net.jaldalia.prov.bbtv.epg.R;
import net.jaldalia.prov.bbtv.epg.helper.HkbnEpgDbHelper;

public class CreateAlarmButtonOnClickListener implements View.OnClickListener {
	private String myProgram;
	private String myProgramTime;
	private View container;
	private HkbnEpg parent;
	private int channelNo;
	/**
	 * Id of the stored reminder row, set by setRowId or by the insert on click, and used to delete
	 * it.
	 */
	private long rowId;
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

	public CreateAlarmButtonOnClickListener(HkbnEpg hkbnEpg) {
		this.parent = hkbnEpg;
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
		try {
			Date now = new Date();
			SimpleDateFormat fullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// programTime must match yyyy-MM-dd HH:mm; a parse failure lands in the catch and
			// nothing changes.
			Date schedule = fullFormat.parse(myProgramTime);

			if (imageView.getVisibility() == ImageView.INVISIBLE) {
				// A programme starting at or before now is refused with a toast, and nothing is
				// stored.
				if (schedule.after(now)) {
					imageView.setVisibility(ImageView.VISIBLE);
					long id = dbHelper.insertData(channelNo, myProgram, myProgramTime);
					rowId = id;
					parent.showSetReminderToast(myProgramTime + " " + myProgram);
					parent.createOneTimeAlarm(channelNo, myProgram, schedule);
				} else {
					parent.showSetReminderFailToast();
				}
			} else {
				dbHelper.deleteData(rowId);
				imageView.setVisibility(ImageView.INVISIBLE);
				parent.cancleOneTimeAlarm(channelNo, myProgram, schedule);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
