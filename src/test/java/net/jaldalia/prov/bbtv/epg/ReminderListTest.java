/*
 * Exercises the reminder flow: a reminder set from a programme's detail screen schedules one
 * alarm, the reminder list screens show and delete it, the same button cancels it, and a boot
 * broadcast schedules stored reminders again. Each check on a reminder compares both the stored
 * reminder count and the alarms the alarm manager holds, so a row and its alarm must always go
 * together. Reminders are set only after a channel has been opened.
 */
package net.jaldalia.prov.bbtv.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.jaldalia.prov.bbtv.epg.helper.HkbnEpgDbHelper;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class ReminderListTest extends AppTestBase {

	/**
	 * Pressing the reminder button on programme 1 ("Later Show") must leave exactly one scheduled
	 * alarm; the deletion checks count down from this one.
	 */
	private void setReminderOnLaterShow() {
		openProgramme(1).findViewById(R.id.pre_detail_reminder_set_btn).performClick();
		assertEquals(1, alarms().getScheduledAlarms().size());
	}

	/** Opens the reminder list, checks its row and deletes it, which cancels the alarm. */
	private Activity deleteTheOnlyReminder(Class<? extends Activity> screen, int nameId) {
		Activity list = Robolectric.buildActivity(screen).setup().get();
		ListView listView = (ListView) list.findViewById(R.id.AlarmAlertManagerListView01);
		// Inflates a fresh row for position 0 from the adapter so its label can be read and the
		// same row passed to the click.
		View row = listView.getAdapter().getView(0, null, listView);
		assertEquals("Later Show", ((TextView) row.findViewById(nameId)).getText().toString());
		// A row click is expected to raise a confirmation dialog; its positive button confirms,
		// and the deletion must drop both the stored reminder and its alarm.
		listView.performItemClick(row, 0, 0);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, reminderCount());
		assertEquals(0, alarms().getScheduledAlarms().size());
		// With no rows left the screen shows its notice text instead of the list.
		assertEquals(View.VISIBLE, list.findViewById(R.id.AlarmAlertManagerNoticeText01).getVisibility());
		return list;
	}

	@Test
	public void reminderListsDeleteTheRowAndItsAlarm() throws Exception {
		openChannelOne();
		setReminderOnLaterShow();
		// Robolectric records started activities without launching them, so the test checks the
		// intent and then builds the list screen itself.
		activity.findViewById(R.id.bottom_btn_alarm_list).performClick();
		assertEquals(net.jaldalia.prov.bbtv.epg.extend.AlarmAlertManager.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		Activity list = deleteTheOnlyReminder(net.jaldalia.prov.bbtv.epg.extend.AlarmAlertManager.class, R.id.alarm_alert_record_row_name);
		list.findViewById(R.id.manager_list_foot_help_info_btn).performClick();
		assertEquals(Help.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		list.findViewById(R.id.manager_list_foot_back_btn).performClick();
		assertTrue(list.isFinishing());

		// The first pass deleted the reminder, so a new one is set before the menu path is tried.
		setReminderOnLaterShow();
		activity.onOptionsItemSelected(new RoboMenuItem(19));
		assertEquals(net.jaldalia.prov.bbtv.epg.extend.AlarmAlertManager.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The list screen in this package is checked the same way; its rows name the programme in
		// a different view.
		list = deleteTheOnlyReminder(AlarmAlertManager.class, R.id.AlarmAlertManagerProgramName);
		list.findViewById(R.id.manager_list_foot_back_btn).performClick();
		assertTrue(list.isFinishing());
	}

	@Test
	public void anEmptyListShowsTheNotice() {
		Activity list = Robolectric.buildActivity(net.jaldalia.prov.bbtv.epg.extend.AlarmAlertManager.class).setup().get();
		assertEquals(View.VISIBLE, list.findViewById(R.id.AlarmAlertManagerNoticeText01).getVisibility());
	}

	@Test
	public void theReminderButtonCancelsTheAlarmItSet() throws Exception {
		openChannelOne();
		setReminderOnLaterShow();

		// A second press on the same programme's button is expected to toggle the reminder off.
		openProgramme(1).findViewById(R.id.pre_detail_reminder_set_btn).performClick();

		assertEquals(0, reminderCount());
		assertEquals(0, alarms().getScheduledAlarms().size());
	}

	@Test
	public void afterARebootEveryActiveReminderIsSetAgain() throws Exception {
		HkbnEpgDbHelper db = new HkbnEpgDbHelper(app);
		db.open();
		// Two stored reminders; the second is changed through updateData with 1, and only the
		// first is expected to be scheduled again.
		db.insertData(1, "Later Show", at(60));
		db.updateData(db.insertData(2, "Done", at(90)), 1);
		db.close();

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Running the main looper delivers the boot broadcast, whose receiver is expected to start
		// ReBootControl.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent control = shadowOf(app).getNextStartedActivity();
		assertEquals(ReBootControl.class.getName(), control.getComponent().getClassName());
		// Only create() is run, so rescheduling and finishing must both happen during creation.
		ReBootControl reboot = Robolectric.buildActivity(ReBootControl.class, control).create().get();

		// Parses the start with the same minute-precision pattern that at() produces, giving its
		// epoch milliseconds.
		long start = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(at(60)).getTime();
		// FLAG_NO_CREATE returns an existing PendingIntent with this request code and intent; the
		// code is the start millis narrowed to int (its low 32 bits) plus one, so matching the
		// scheduled operation shows the alarm was registered under that code.
		PendingIntent same = PendingIntent.getBroadcast(app, (int) start + 1, new Intent(app, CallAlarm.class), PendingIntent.FLAG_NO_CREATE);
		assertEquals(1, alarms().getScheduledAlarms().size());
		assertEquals(same, alarms().getScheduledAlarms().get(0).operation);
		assertTrue(reboot.isFinishing());
	}
}
