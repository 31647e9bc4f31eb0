/*
 * Checks start-up of the guide: loading the channel config and icons from the test server, the
 * first-run defaults and tip, the dialogs that close the app when there is no network or no
 * server, and the recommend image screen. Tests that need the server fill it with config() and
 * put() before startServer(), then start the app and inspect the grid, preferences, the channel
 * table and the activities the guide tried to start.
 */
package net.jaldalia.prov.bbtv.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import net.jaldalia.prov.bbtv.epg.extend.AppFirstTipDialog;
import net.jaldalia.prov.bbtv.epg.extend.RecommendScreen;
import net.jaldalia.prov.bbtv.epg.extend.database.ChannelDao;
import net.jaldalia.prov.bbtv.epg.extend.pref.EpgSharedPreferences;
import net.jaldalia.prov.bbtv.epg.extend.util.CommTools;
import net.jaldalia.prov.bbtv.epg.extend.xml.Channel;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

	@Test
	public void startLoadsTheEpgAndShowsEveryChannelSortedWithItsIcon() throws Exception {
		// Channels come out of order (12, 1, 5) across two types; the grid merges them and sorts
		// by number, so 5 comes before 12 even though "12" sorts before "5" as text.
		config(type("News", "新聞", "false", channel("12", "Sports", "體育", "3"), channel("1", "News", "新聞", "3"))
				+ type("Movies", "電影", "false", channel("5", "Movies", "電影", "3")));
		// Icons are served for channels 12 and 1 only.
		put("mobile/bbtv_epg/icon/ch12.png", png(0x0000ff));
		put("mobile/bbtv_epg/icon/ch1.png", png(0xff0000));
		startServer();

		HkbnEpg activity = startApp();

		GridView grid = (GridView) activity.findViewById(R.id.tile_show_channel_grid_view);
		assertEquals(3, grid.getAdapter().getCount());
		String[] labels = new String[3];
		for (int i = 0; i < 3; i++) {
			labels[i] = ((Channel) grid.getAdapter().getItem(i)).getNo();
		}
		assertEquals("1 5 12", String.join(" ", labels));
		TextView tile = (TextView) grid.getChildAt(0).findViewById(R.id.tile_show_channel_cell_name_lbl);
		// A tile reads "<no> <name>", here "1 News".
		assertEquals("1 News", tile.getText().toString());
		assertEquals(CommTools.getNowDateFormatString(activity), ((TextView) activity.findViewById(R.id.TopBarText)).getText().toString());
		// Once its icon is downloaded, channel 12 is marked as not coming from assets and the file
		// is saved as ch12.png in the app's files directory.
		assertEquals("false", new ChannelDao(app).getChannel("12").getIsAssetFileStr());
		assertTrue(new File(app.getFilesDir(), "ch12.png").isFile());
	}

	@Test
	public void firstRunStoresTheLanguageSeedsTheChannelsAndShowsTheTipOnce() throws Exception {
		// No server is started here; the first run must store EN, have channel 18 in the table
		// marked as an asset, and start the tip dialog.
		HkbnEpg activity = startApp();

		assertEquals("EN", new EpgSharedPreferences(app).getLanguageSettingsValue());
		assertEquals("true", new ChannelDao(app).getChannel("18").getIsAssetFileStr());
		Intent tip = shadowOf(activity).getNextStartedActivity();
		assertEquals(AppFirstTipDialog.class.getName(), tip.getComponent().getClassName());
		AppFirstTipDialog tipDialog = Robolectric.buildActivity(AppFirstTipDialog.class, tip).setup().get();
		tipDialog.findViewById(R.id.app_first_tip_dialog_sure_btn).performClick();
		assertTrue(tipDialog.isFinishing());

		// A second start must not show the tip again, so no activity is started.
		HkbnEpg again = startApp();
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void withoutNetworkTheDialogClosesTheApp() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection at all.
		shadowOf(cm).setActiveNetworkInfo(null);
		HkbnEpg activity = Robolectric.buildActivity(HkbnEpg.class).setup().get();
		assertEquals(app.getString(R.string.no_network_message), shadowOf(latestAlert()).getMessage());

		// Neither the search button nor back dismisses the dialog: back is consumed and the same
		// message is still the latest alert.
		activity.findViewById(R.id.search_type_btn).performClick();
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(app.getString(R.string.no_network_message), shadowOf(latestAlert()).getMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withTheServerDownTheNoServerDialogClosesTheApp() throws Exception {
		// With no server started, loading fails and the no-server dialog appears; its positive
		// button closes the app.
		HkbnEpg activity = startApp();

		assertEquals(app.getString(R.string.common_no_epg_server_msg), shadowOf(latestAlert()).getMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void recommendImageIsDownloadedAndShownUntilTapped() throws Exception {
		// The recommend item gives an update number and image URL per language plus the image
		// size; only the English image is served.
		config("<recommend><item><en><update>7</update><url>" + PATH + "rec/en.png</url></en><cn><update>7</update><url>" + PATH
				+ "rec/cn.png</url></cn><width>320</width><height>470</height></item></recommend>"
				+ type("News", "新聞", "false", channel("1", "News", "新聞", "1")));
		put("mobile/bbtv_epg/rec/en.png", png(0x00ff00));
		startServer();

		HkbnEpg activity = startApp();

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(RecommendScreen.class.getName(), intent.getComponent().getClassName());
		// The English update number 7 must be stored once the image is fetched.
		assertEquals("7", new EpgSharedPreferences(app).getRecommendImageEnUpdateValue());
		RecommendScreen screen = Robolectric.buildActivity(RecommendScreen.class, intent).setup().get();
		ImageView image = (ImageView) screen.findViewById(R.id.app_recommend_screen_img);
		assertNotNull(image.getDrawable());
		// A tap on the image closes the screen.
		image.performClick();
		assertTrue(screen.isFinishing());
	}
}
