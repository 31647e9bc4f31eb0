/*
 * Drives the programme dialog of channel 1's later show: setting and clearing a reminder, web
 * search, sharing, and the alarm's notification path back to the dialog that ends the reminder.
 */
package net.jaldalia.prov.bbtv.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import net.jaldalia.prov.bbtv.epg.extend.pref.EpgSharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class ProgrammeTest extends AppTestBase {

	/**
	 * Row 1 of today's list is Later Show, starting 60 minutes after the test's start; row 0 began
	 * 30 minutes before it.
	 */
	private Dialog openLaterShow() throws Exception {
		openChannelOne();
		return openProgramme(1);
	}

	@Test
	public void reminderButtonStoresAndSetsThenRemovesTheReminder() throws Exception {
		Dialog dialog = openLaterShow();
		assertEquals("Later Show", ((TextView) dialog.findViewById(R.id.shareTitle)).getText().toString());

		dialog.findViewById(R.id.detail_reminder_button).performClick();
		assertEquals(1, reminderCount());
		// The alarm must fall within 20 s before the start parsed from the same minute text; the
		// toast joins that time, the name and the set_reminder_toast string.
		long start = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(at(60)).getTime();
		long trigger = alarms().getScheduledAlarms().get(0).triggerAtTime;
		assertTrue(trigger < start && trigger > start - 20000);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.detail_reminder_image).getVisibility());
		assertEquals(at(60) + " Later Show" + app.getString(R.string.set_reminder_toast), ShadowToast.getTextOfLatestToast());

		// A second press on the same dialog deletes the stored row, cancels the alarm and hides
		// the marker.
		dialog.findViewById(R.id.detail_reminder_button).performClick();
		assertEquals(0, reminderCount());
		assertEquals(0, alarms().getScheduledAlarms().size());
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.detail_reminder_image).getVisibility());

		// A programme already under way gets no reminder: nothing is stored and the failure toast
		// shows.
		openProgramme(0).findViewById(R.id.detail_reminder_button).performClick();
		assertEquals(0, reminderCount());
		assertEquals(app.getString(R.string.set_reminder_toast_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchButtonSearchesTheWebForTheQuotedName() throws Exception {
		openLaterShow().findViewById(R.id.detail_button1).performClick();

		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
		// The query is the programme name wrapped in double quotes.
		assertEquals("\"Later Show\"", search.getStringExtra(SearchManager.QUERY));
	}

	@Test
	public void shareButtonEndsInTheFacebookResultDialog() throws Exception {
		Dialog dialog = openLaterShow();
		// The language is switched to ZH after the dialog opens, and the logged message then
		// starts with the channel number and Chinese name before the bracketed title.
		new EpgSharedPreferences(app).saveLanguageSettingsValue("ZH");
		dialog.findViewById(R.id.detail_button2).performClick();

		assertTrue(ShadowLog.getLogsForTag("epg").stream().anyMatch(log -> log.msg.startsWith("messageStr = 1 新聞[Later Show -- ")));

		// The share flow ends in an alert titled fb_title whose message starts with fb_error.
		assertEquals(app.getString(R.string.fb_title), shadowOf(latestAlert()).getTitle());
		assertTrue(shadowOf(latestAlert()).getMessage().toString().startsWith(app.getString(R.string.fb_error)));
	}

	@Test
	public void theAlarmPostsANotificationWhoseDialogClosesTheReminder() throws Exception {
		openLaterShow().findViewById(R.id.detail_reminder_button).performClick();

		// Firing the alarm's PendingIntent by hand starts AlarmAlert; creating that activity posts
		// a notification with all default effects.
		alarms().getScheduledAlarms().get(0).operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent alert = shadowOf(app).getNextStartedActivity();
		assertEquals(AlarmAlert.class.getName(), alert.getComponent().getClassName());
		Robolectric.buildActivity(AlarmAlert.class, alert).create();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(Notification.DEFAULT_ALL, notification.defaults);

		// The notification's content intent opens AlarmAlertDialog; its positive button deletes
		// the reminder and clears the notification.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		Robolectric.buildActivity(AlarmAlertDialog.class, open).setup();
		assertTrue(shadowOf(latestAlert()).getMessage().toString().contains("Later Show"));
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, reminderCount());
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}
}
