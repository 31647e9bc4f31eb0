/*
 * Re-registers stored program alarms with AlarmManager, then finishes without user interaction.
 * onCreate opens the database through initail, walks the active-alarm rows whose column 3 is zero,
 * parses each start time and schedules a broadcast to CallAlarm carrying name, time, channel and a
 * running index. The helper opened in initail is closed in onDestroy.
 */
package net.jaldalia.prov.bbtv.epg;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import net.jaldalia.prov.bbtv.epg.helper.HkbnEpgDbHelper;

public class ReBootControl extends Activity {
	private Context ctx;
	private HkbnEpgDbHelper dbHelper;
	private SimpleDateFormat fullFormat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rebootcontrol);
		initail();
		Cursor cur = dbHelper.fetchAllActiveAlarm();
		if (null != cur) {
			if (cur.moveToFirst()) {
				int number = 0;
				do {
					if (cur.getInt(3) == 0) {
						try {
							String dateTimeStr = cur.getString(2);
							String programName = cur.getString(4);
							int channel = cur.getInt(1);

							// A parse failure lands in the catch below, skipping this row without
							// incrementing number.
							Date dateTime = fullFormat.parse(dateTimeStr);

							Intent intent = new Intent(this, CallAlarm.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

							Bundle bundle = new Bundle();
							bundle.putString("programName", programName);
							bundle.putString("programTime", dateTimeStr);
							bundle.putInt("channel", channel);
							bundle.putInt("number", number);
							intent.putExtras(bundle);

							// The request code is start time plus channel, so rescheduling the
							// same time and channel reuses one PendingIntent, with
							// FLAG_UPDATE_CURRENT replacing its extras.
							PendingIntent sender = PendingIntent.getBroadcast(
									this, (int) dateTime.getTime() + channel,
									intent, PendingIntent.FLAG_UPDATE_CURRENT);

							// stagger alarms so they do not all fire at the same instant
							Random rand = new Random();
							int add = rand.nextInt(10);

							AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
							// Rings number + add seconds before the start; for example, the third
							// scheduled row (number 2) with add 5 rings 7 seconds early.
							am.set(AlarmManager.RTC_WAKEUP,
									dateTime.getTime() - (number + add) * 1000,
									sender);
							number++;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} while (cur.moveToNext());
			}
			cur.close();
		}

		finish();
	}

	private void initail() {
		ctx = this;
		dbHelper = new HkbnEpgDbHelper(ctx);
		dbHelper.open();
		fullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbHelper.close();
	}

}
