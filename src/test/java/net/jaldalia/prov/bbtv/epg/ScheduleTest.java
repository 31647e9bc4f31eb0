/*
 * Covers how the guide shows schedules: the type picker and its per-channel list, the three-day
 * view for one channel, the adult confirmation, which programme is marked as now playing, and how
 * the back key walks between screens. Schedules are given to schedule() as start offsets with
 * programme names, and expected times come from at() with the same offsets, so checks follow the
 * clock. Screens are switched by visibility inside one activity, so most checks compare which
 * views are VISIBLE or INVISIBLE.
 */
package net.jaldalia.prov.bbtv.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.jaldalia.prov.bbtv.epg.extend.util.CommTools;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class ScheduleTest extends AppTestBase {

	@Test
	public void typeListsShowNowPlayingAndAskAdultsFirst() throws Exception {
		// Offsets -120, -30 and 60: Midday News is the latest to have started, so the type list
		// shows it for channel 1.
		schedule("en", "1", 0, -120, "Early", -30, "Midday News", 60, "Later");
		start(type("News", "新聞", "false", channel("1", "News", "新聞", "1"), channel("2", "Finance", "財經", "1"))
				+ type("Adult", "成人", "true", channel("18", "Midnight", "午夜", "1")));

		view(R.id.search_type_btn).performClick();
		// The picker lists the all-channels entry first, then the types in config order.
		assertEquals("All channels|News|Adult", String.join("|", shadowOf(latestAlert()).getItems()));
		shadowOf(latestAlert()).clickOnItem(1);
		idleWhileLoading();
		assertEquals(View.VISIBLE, view(R.id.sub_type_show_channel_list_view).getVisibility());
		// The label is HH:mm plus name; substring(11) skips the "yyyy-MM-dd " part of at()'s
		// value, so a start of 12:30 gives "12:30 Midday News".
		assertEquals(at(-30).substring(11) + " Midday News", row(R.id.sub_type_show_channel_list_view, 0, R.id.sub_type_show_channel_row_schedule_lbl));
		// Channel 2 has no schedule, so its row shows the no-record notice.
		assertEquals(app.getString(R.string.NorecordNotice), row(R.id.sub_type_show_channel_list_view, 1, R.id.sub_type_show_channel_row_schedule_lbl));

		// The Adult type has its prompt flag "true", so choosing it must ask for age confirmation
		// first.
		chooseType(2);
		assertEquals(app.getString(R.string.warn_are_you_adult_people_title), shadowOf(latestAlert()).getTitle());

		// Entry 0, all channels, brings back the grid and hides the type list.
		chooseType(0);
		assertEquals(View.VISIBLE, view(R.id.tile_show_channel_grid_view).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.sub_type_show_channel_list_view).getVisibility());
	}

	@Test
	public void tappingAChannelShowsItsThreeDaysWithTheProgrammeNowPlaying() throws Exception {
		schedule("en", "1", 0, -90, "Morning", -20, "Now On", 40, "Evening");
		// Day 1 and day 2 programmes start 1440 and 2880 minutes, one and two days, ahead.
		schedule("en", "1", 1, 1440, "Tomorrow Show");
		schedule("en", "1", 2, 2880, "Later Show");
		start(type("News", "新聞", "false", channel("1", "News", "新聞", "1"), channel("2", "Finance", "財經", "1")));

		tap(R.id.tile_show_channel_grid_view, 1);

		assertEquals(View.VISIBLE, view(R.id.show_three_days_list_like_tap_frame_layout).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.TopBarLogoChannel).getVisibility());
		// Row 1, Now On at -20, is marked playing; row 0, Morning, started earlier and stays
		// blank.
		assertEquals(app.getString(R.string.now_playing_lbl), row(R.id.ListView01, 1, R.id.three_days_show_schedule_row_now_playing_lbl));
		assertEquals("", row(R.id.ListView01, 0, R.id.three_days_show_schedule_row_now_playing_lbl));
		assertEquals("Tomorrow Show", row(R.id.ListView02, 0, R.id.three_days_show_schedule_row_name_lbl));

		// Each day button shows its own notice frame and puts that day's date, offset from today,
		// in the top bar.
		view(R.id.bottom_btn_day_after_tomorrow).performClick();
		assertEquals(View.VISIBLE, view(R.id.NoticeFrameLayout03).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.NoticeFrameLayout01).getVisibility());
		assertEquals(CommTools.getNowDateFormatString(activity, 2), ((TextView) view(R.id.TopBarText)).getText().toString());
		view(R.id.overlay_pop_tomorrow_btn).performClick();
		assertEquals(View.VISIBLE, view(R.id.NoticeFrameLayout02).getVisibility());
		assertEquals(CommTools.getNowDateFormatString(activity, 1), ((TextView) view(R.id.TopBarText)).getText().toString());
	}

	@Test
	public void aChannelWithoutScheduleGoesBackWhereTheTapCameFrom() throws Exception {
		start(type("News", "新聞", "false", channel("2", "Finance", "財經", "1")));

		// With no schedule the tap raises the no-EPG alert and the grid stays on screen.
		tap(R.id.tile_show_channel_grid_view, 2);
		assertEquals(app.getString(R.string.no_epg), shadowOf(latestAlert()).getMessage());
		assertEquals(View.VISIBLE, view(R.id.tile_show_channel_grid_view).getVisibility());

		chooseType(1);
		// From the type list the same failure keeps the list, not the grid, on screen.
		tap(R.id.sub_type_show_channel_list_view, 2);
		assertEquals(View.VISIBLE, view(R.id.sub_type_show_channel_list_view).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.tile_show_channel_grid_view).getVisibility());
	}

	@Test
	public void anAdultChannelInTheGridOpensOnlyAfterYes() throws Exception {
		schedule("en", "18", 0, -10, "Late Movie");
		start(type("Adult", "成人", "true", channel("18", "Midnight", "午夜", "1")));

		// The three-day view stays hidden until the adult prompt is confirmed.
		tap(R.id.tile_show_channel_grid_view, 18);
		assertEquals(View.INVISIBLE, view(R.id.show_three_days_list_like_tap_frame_layout).getVisibility());
		press(DialogInterface.BUTTON_POSITIVE);
		idleWhileLoading();
		assertEquals(View.VISIBLE, view(R.id.show_three_days_list_like_tap_frame_layout).getVisibility());
	}

	@Test
	public void nowPlayingIsTheLastProgrammeStartedByThisMinute() throws Exception {
		// Four cases: a programme started ten minutes ago, nothing started yet, a programme
		// starting this very minute, and a start time that cannot be parsed.
		schedule("en", "1", 0, -60, "Started", -10, "Playing", 30, "Not Yet");
		schedule("en", "2", 0, 10, "Soon", 20, "Later");
		schedule("en", "3", 0, -30, "Before", 0, "This Minute", 30, "After");
		schedule("en", "4", 0, -30, "Before", "not a date time!", "Unparsable", 30, "After");
		start(type("All", "全部", "false", channel("1", "A", "A", "1"), channel("2", "B", "B", "1"),
				channel("3", "C", "C", "1"), channel("4", "D", "D", "1")));

		// For channel 2, where nothing has started, the last row Later is expected to be marked;
		// for channel 4 the row with the bad time is.
		String[] expected = {"Playing", "Later", "This Minute", "Unparsable"};
		for (int no = 1; no <= 4; no++) {
			tap(R.id.tile_show_channel_grid_view, no);
			ListView today = (ListView) view(R.id.ListView01);
			for (int i = 0; i < today.getAdapter().getCount(); i++) {
				String name = row(R.id.ListView01, i, R.id.three_days_show_schedule_row_name_lbl);
				boolean playing = !row(R.id.ListView01, i, R.id.three_days_show_schedule_row_now_playing_lbl).equals("");
				// The row name is the message so a failure says which row; each row must be marked
				// exactly when it is the expected one.
				assertEquals(name, name.equals(expected[no - 1]), playing);
			}
			// Going back to the grid lets the next tap open the next channel.
			back();
		}
		// at(2) is still ahead; at(0), the current minute, and a string that does not parse both
		// give false.
		assertTrue(CommTools.isNowDateTimeBefore(at(2)));
		assertFalse(CommTools.isNowDateTimeBefore(at(0)));
		assertFalse(CommTools.isNowDateTimeBefore("not a date time!"));
	}

	private void back() {
		// Idling the main looper runs whatever the key handler posted before the next check.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void backWalksUpToTheGridAndThenAsksToExit() throws Exception {
		schedule("en", "1", 0, -10, "Now On");
		start(type("News", "新聞", "false", channel("1", "News", "新聞", "1")));

		chooseType(1);
		tap(R.id.sub_type_show_channel_list_view, 1);
		// Back from a channel opened via the type list returns to that list, and once more to the
		// grid.
		back();
		assertEquals(View.VISIBLE, view(R.id.sub_type_show_channel_list_view).getVisibility());
		back();
		assertEquals(View.VISIBLE, view(R.id.tile_show_channel_grid_view).getVisibility());
		tap(R.id.tile_show_channel_grid_view, 1);
		back();
		assertEquals(View.VISIBLE, view(R.id.tile_show_channel_grid_view).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.show_three_days_list_like_tap_frame_layout).getVisibility());

		// Back on the grid asks before exiting; the negative button keeps the activity open.
		back();
		assertEquals(app.getString(R.string.common_app_exit_title_dailog), shadowOf(latestAlert()).getMessage());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		// Options item 16 is expected to raise the same question, and its positive button finishes
		// the activity.
		activity.onOptionsItemSelected(new RoboMenuItem(16));
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}
}
