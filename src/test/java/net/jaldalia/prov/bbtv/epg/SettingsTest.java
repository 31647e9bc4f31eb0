/*
 * Tests the settings screens: the alarm mode list, the personal sound picker and the alarm that
 * plays the picked song, the language switch that restarts the guide, the stored language's effect
 * on schedule URLs, and the About and Help screens. Alarm settings are read back from the
 * "bbtv_epg" preferences after each settings screen is destroyed, so choices must be saved by the
 * time the screen goes away. The sound test creates real files under /sdcard/music and removes
 * them again whether or not it passes.
 */
package net.jaldalia.prov.bbtv.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Map;

import net.jaldalia.prov.bbtv.epg.extend.pref.EpgSharedPreferences;
import net.jaldalia.prov.bbtv.epg.extend.util.CommTools;
import net.jaldalia.prov.bbtv.epg.extend.util.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class SettingsTest extends AppTestBase {

	private static final File MUSIC = new File("/sdcard/music/");

	private static boolean active(ListView list, int position, int radioId) {
		View row = list.getAdapter().getView(position, null, list);
		// Compares the resource the row's radio image was created from; only the active drawable
		// counts as selected.
		return shadowOf(((ImageView) row.findViewById(radioId)).getDrawable()).getCreatedFromResId() == R.drawable.btn_radio_active;
	}

	private static void click(ListView list, int position) {
		// Clicks a freshly inflated row, passing the position as its id too.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private SharedPreferences alarmPrefs() {
		// Mode 0 is Context.MODE_PRIVATE; the tests read alarm_mode and personal_sound from this
		// file.
		return app.getSharedPreferences("bbtv_epg", 0);
	}

	/** Opens the personal sound list, taps the rows, presses the first button and leaves; returns the song list. */
	private ListView pickAndLeave(int... rows) {
		// Row 4 of the alarm list opens the song dialog; after the rows are clicked the first
		// button is pressed and the screen is paused, stopped and destroyed, so any save on
		// leaving has run before the caller reads preferences.
		ActivityController<AlarmAlertSetting> setting = Robolectric.buildActivity(AlarmAlertSetting.class).setup();
		click((ListView) setting.get().findViewById(R.id.AlarmAlertSettingListView01), 4);
		Dialog songs = ShadowDialog.getLatestDialog();
		ListView list = (ListView) songs.findViewById(R.id.SongListView01);
		for (int row : rows) {
			click(list, row);
		}
		songs.findViewById(R.id.song_button1).performClick();
		setting.pause().stop().destroy();
		return list;
	}

	private static String title(ListView list, int row) {
		// Each song row's adapter item is a map whose "title" key holds the name the picker
		// stores.
		return (String) ((Map<?, ?>) list.getAdapter().getItem(row)).get("title");
	}

	@Test
	public void alarmSettingsMarkTheStoredModeAndStoreTheChosenOne() throws Exception {
		// Mode 2 is stored before the screen opens, so row 2 must be marked and row 0 not.
		alarmPrefs().edit().putInt("alarm_mode", 2).commit();
		HkbnEpg guide = startApp();
		guide.findViewById(R.id.bottom_btn_alarm_clock).performClick();
		Intent intent = shadowOf(guide).getNextStartedActivity();
		assertEquals(AlarmAlertSetting.class.getName(), intent.getComponent().getClassName());

		ActivityController<AlarmAlertSetting> setting = Robolectric.buildActivity(AlarmAlertSetting.class, intent).setup();
		ListView list = (ListView) setting.get().findViewById(R.id.AlarmAlertSettingListView01);
		// The alarm list has five rows; row 4 is the one that opens the song picker.
		assertEquals(5, list.getAdapter().getCount());
		assertTrue(active(list, 2, R.id.AlarmAlertSettingRadio));
		assertFalse(active(list, 0, R.id.AlarmAlertSettingRadio));
		click(list, 1);
		assertTrue(active(list, 1, R.id.AlarmAlertSettingRadio));
		setting.pause().stop().destroy();
		// Clicking row 1 must store mode 1 by the time the screen is destroyed.
		assertEquals(1, alarmPrefs().getInt("alarm_mode", -1));
	}

	@Test
	public void personalSoundStoresEachPickAndTheAlarmPlaysIt() throws Exception {
		// Starting with no music folder, the picker is expected to show the default-path toast
		// instead of songs.
		new File(MUSIC, "a.mp3").delete();
		new File(MUSIC, "b.mp3").delete();
		MUSIC.delete();
		pickAndLeave();
		assertEquals(app.getString(R.string.default_sound_path), ShadowToast.getTextOfLatestToast());
		try {
			assertTrue(MUSIC.mkdirs());
			assertTrue(new File(MUSIC, "a.mp3").createNewFile());
			assertTrue(new File(MUSIC, "b.mp3").createNewFile());
			for (String song : new String[] {"a.mp3", "b.mp3"}) {
				// Each file is registered with ShadowMediaPlayer, 1000 ms long with no preparation
				// delay, so the shadow player has media data for it.
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/music/" + song), new ShadowMediaPlayer.MediaInfo(1000, 0));
			}

			// Picking row 1 stores its title; picking row 2 replaces it, and reopening marks row
			// 2.
			ListView songs = pickAndLeave(1);
			assertEquals(title(songs, 1), alarmPrefs().getString("personal_sound", null));
			songs = pickAndLeave(2);
			assertEquals(title(songs, 2), alarmPrefs().getString("personal_sound", null));
			assertTrue(active(songs, 2, R.id.SongRadio));
			// Ending on row 0 stores an empty string.
			pickAndLeave(1, 0);
			assertEquals("", alarmPrefs().getString("personal_sound", null));

			// With mode 4 and b.mp3 stored, the alarm's notification sound must be that file under
			// the music folder.
			alarmPrefs().edit().putInt("alarm_mode", 4).putString("personal_sound", "b.mp3").commit();
			Intent ring = new Intent(app, AlarmAlert.class).putExtra("programName", "News").putExtra("programTime", at(5)).putExtra("channel", 1);
			Robolectric.buildActivity(AlarmAlert.class, ring).create();
			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = shadowOf(nm).getAllNotifications().get(0);
			assertEquals(Uri.parse("file:///sdcard/music/b.mp3"), notification.sound);
		} finally {
			// Removes the files even after a failed assertion, so later runs again start without
			// the folder.
			new File(MUSIC, "a.mp3").delete();
			new File(MUSIC, "b.mp3").delete();
			MUSIC.delete();
		}
	}

	@Test
	public void choosingChineseRestartsTheGuideInChinese() throws Exception {
		schedule("zh", "1", 0, -10, "新聞報道");
		HkbnEpg guide = start(type("News", "新聞", "false", channel("1", "News", "新聞台", "1")));
		guide.findViewById(R.id.bottom_btn_lang_settings).performClick();
		// The language button starts the settings screen for a result under the guide's language
		// request code.
		ShadowActivity.IntentForResult request = shadowOf(guide).getNextStartedActivityForResult();
		assertEquals(HkbnEpg.REQUEST_CODE_LANGUAGE_SETTINGS, request.requestCode);

		LanguageSettingsActivity language = Robolectric.buildActivity(LanguageSettingsActivity.class, request.intent).setup().get();
		ListView list = (ListView) language.findViewById(R.id.LanguageSettingsListView);
		// Row 1 is marked on opening; clicking row 0 moves the mark there.
		assertTrue(active(list, 1, R.id.language_settings_row_radio_image));
		click(list, 0);
		assertTrue(active(list, 0, R.id.language_settings_row_radio_image));
		// The result comes back as RESULT_CANCELED, yet the guide is expected to finish and start
		// itself again.
		shadowOf(guide).receiveResult(request.intent, Activity.RESULT_CANCELED, null);

		assertTrue(guide.isFinishing());
		Intent restart = shadowOf(guide).getNextStartedActivity();
		// The restart intent builds a new guide, which must show Chinese labels, a date ending
		// with 日 and the zh schedule.
		activity = Robolectric.buildActivity(HkbnEpg.class, restart).setup().get();
		idleWhileLoading();
		assertEquals("全部頻道", ((TextView) view(R.id.search_type_btn)).getText().toString());
		assertTrue(((TextView) view(R.id.TopBarText)).getText().toString().endsWith("日"));
		tap(R.id.tile_show_channel_grid_view, 1);
		assertEquals("新聞報道", row(R.id.ListView01, 0, R.id.three_days_show_schedule_row_name_lbl));
	}

	@Test
	public void theStoredLanguageWinsOverTheSystemAndPicksTheScheduleFolder() {
		EpgSharedPreferences pref = new EpgSharedPreferences(app);
		// With nothing stored and a non-Chinese system locale, English and the en folder are used.
		assertFalse(CommTools.isZhUserSelect(app));
		// The URL is the base path, the language folder, then program_sch_<channel>_<day>.xml;
		// channel 5, day 1 gives program_sch_5_1.xml.
		assertEquals(PATH + "en/program_sch_5_1.xml", Constants.getChannelScheduleListXmlUrl(app, PATH, "5", "1"));
		pref.saveLanguageSettingsValue("ZH");
		assertTrue(CommTools.isZhUserSelect(app));
		assertEquals(PATH + "zh/program_sch_5_1.xml", Constants.getChannelScheduleListXmlUrl(app, PATH, "5", "1"));

		// With the system locale set to Chinese, a stored "EN" still wins, while an empty stored
		// value falls back to the system locale.
		RuntimeEnvironment.setQualifiers("zh");
		pref.saveLanguageSettingsValue("EN");
		assertFalse(CommTools.isZhUserSelect(app));
		pref.saveLanguageSettingsValue("");
		assertTrue(CommTools.isZhUserSelect(app));
	}

	@Test
	public void aboutAndHelpShowTheVersionAndClose() throws Exception {
		HkbnEpg guide = startApp();
		// Options item 15 opens About and item 17 opens Help; each shows version "1.0" and
		// finishes on its button.
		guide.onOptionsItemSelected(new RoboMenuItem(15));
		AboutMe about = Robolectric.buildActivity(AboutMe.class, shadowOf(guide).getNextStartedActivity()).setup().get();
		assertEquals("1.0", ((TextView) about.findViewById(R.id.about_me_app_version_info)).getText().toString());
		about.findViewById(R.id.about_back_button).performClick();
		assertTrue(about.isFinishing());

		guide.onOptionsItemSelected(new RoboMenuItem(17));
		Help help = Robolectric.buildActivity(Help.class, shadowOf(guide).getNextStartedActivity()).setup().get();
		assertEquals("1.0", ((TextView) help.findViewById(R.id.help_app_version_info)).getText().toString());
		help.findViewById(R.id.help_ok).performClick();
		assertTrue(help.isFinishing());
	}
}
