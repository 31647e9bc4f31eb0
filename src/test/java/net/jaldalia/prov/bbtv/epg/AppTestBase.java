package net.jaldalia.prov.bbtv.epg;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import net.jaldalia.prov.bbtv.epg.extend.database.DatabaseHelper;
import net.jaldalia.prov.bbtv.epg.helper.HkbnEpgDbHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stub.EpgServer;

/**
 * Shared set-up of the app's tests: a fresh channel database, the EPG server stand-in on port 80
 * over a folder each test fills, and helpers that write the provider's XML.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Files put under mobile/bbtv_epg/ in the web folder are the ones this URL's paths name.
	 */
	protected static final String PATH = "http://apps.isp.example/mobile/bbtv_epg/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	protected Application app;
	protected File web;
	protected EpgServer server;
	protected HkbnEpg activity;
	/**
	 * Static so the static at() can read it; it is reset for each test in setUpApp.
	 */
	private static long now;

	@Before
	public void setUpApp() throws Exception {
		// Clears DatabaseHelper's static helper, so each test opens a fresh database rather than
		// one left by an earlier test.
		Field helper = DatabaseHelper.class.getDeclaredField("helper");
		helper.setAccessible(true);
		helper.set(null, null);
		// Fixed once per test, so every at() call in it uses the same base time.
		now = System.currentTimeMillis();
		app = RuntimeEnvironment.getApplication();
		// A fresh folder for each test, which the TemporaryFolder rule deletes afterwards.
		web = tmp.newFolder("web");
	}

	@After
	public void stopServer() {
		// Tests that never start the server, or stop it and null it themselves, skip this.
		if (server != null) {
			server.stop();
		}
	}

	protected void startServer() throws IOException {
		server = new EpgServer(80, web);
	}

	protected void put(String path, byte[] body) throws IOException {
		File file = new File(web, path);
		// Creates parent folders, so nested paths such as en/program_sch_1_0.xml can be written.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), body);
	}

	protected void put(String path, String text) throws IOException {
		put(path, text.getBytes(StandardCharsets.UTF_8));
	}

	/** Writes the EPG config with the given types (and recommend elements). */
	protected void config(String body) throws IOException {
		put("mobile/bbtv_epg/epg_config.xml", "<epg><path>" + PATH + "</path>" + body + "</epg>");
	}

	protected static String type(String eName, String cName, String prompt, String... channels) {
		return "<type><cname>" + cName + "</cname><ename>" + eName + "</ename><prompt>" + prompt + "</prompt>"
				+ String.join("", channels) + "</type>";
	}

	protected static String channel(String no, String eName, String cName, String update) {
		// The icon URL is PATH plus icon/ch<no>.png, e.g. icon/ch7.png for number "7".
		return "<channel><cname>" + cName + "</cname><ename>" + eName + "</ename><icon>" + PATH + "icon/ch" + no
				+ ".png</icon><update>" + update + "</update><no>" + no + "</no></channel>";
	}

	/** Writes channel no's schedule of day 0, 1 or 2 in language en or zh: pairs of start (minutes from now, or a date time as written) and name. */
	protected void schedule(String lang, String no, int day, Object... startAndName) throws IOException {
		StringBuilder sb = new StringBuilder("<epg><Channel><No>" + no + "</No><DisplayName>ch" + no
				+ "</DisplayName><DisplayDate>" + day + "</DisplayDate>");
		// startAndName must have an even length; a trailing start with no name throws at i + 1.
		for (int i = 0; i < startAndName.length; i += 2) {
			// An Integer means minutes from now and goes through at(); anything else is cast to
			// String and must be "yyyy-MM-dd HH:mm".
			String dateTime = startAndName[i] instanceof Integer ? at((Integer) startAndName[i]) : (String) startAndName[i];
			// ":00" adds the seconds; from index 11 on, the date time gives the HH:mm part, e.g.
			// "09:30".
			sb.append("<Schedule><Name>").append(startAndName[i + 1]).append("</Name><DateTime>").append(dateTime)
					.append(":00</DateTime><ShortDate>").append(dateTime.substring(11)).append("</ShortDate></Schedule>");
		}
		// The file name encodes language, channel and day, e.g. en/program_sch_1_0.xml for channel
		// 1, day 0.
		put("mobile/bbtv_epg/" + lang + "/program_sch_" + no + "_" + day + ".xml", sb + "</Channel></epg>");
	}

	/** "yyyy-MM-dd HH:mm" of the test's start plus the given minutes, the same all through a test. */
	protected static String at(int minutes) {
		// 60000L keeps the product a long; as an int it would overflow past about 35,791 minutes.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(now + minutes * 60000L));
	}

	/** A small PNG of one colour. */
	protected static byte[] png(int rgb) throws IOException {
		// 8×8, so tests can check that a decoded image has a width of 8.
		BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** Runs the main looper until the condition holds, for 20 s at most. */
	protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// The condition is checked after each idle, so a condition that already holds returns
		// without sleeping.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// The sleep lets other threads make progress between looper runs.
			Thread.sleep(20);
		}
	}

	/** Runs the main looper while the app's loading dialog shows. */
	protected static void idleWhileLoading() throws InterruptedException {
		// Ends when the latest dialog is not a showing ProgressDialog; no dialog, or any other
		// kind, also counts as loaded.
		idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
	}

	/** Starts the launcher activity and waits until the EPG load has ended. */
	protected HkbnEpg startApp() throws InterruptedException {
		HkbnEpg activity = Robolectric.buildActivity(HkbnEpg.class).setup().get();
		idleWhileLoading();
		return activity;
	}

	protected static AlertDialog latestAlert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a button of the latest alert dialog. */
	protected static void press(int which) {
		latestAlert().getButton(which).performClick();
		// Idles after the click, so the button's handlers run before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Serves a config of the given types and starts the app on it. */
	protected HkbnEpg start(String types) throws Exception {
		config(types);
		startServer();
		activity = startApp();
		return activity;
	}

	protected View view(int id) {
		return activity.findViewById(id);
	}

	/** The position of the item of a grid or list whose view id is the channel number. */
	protected int position(AdapterView<?> list, int channelNo) {
		int i = 0;
		// Only laid-out children are searched; an absent number runs past them, getChildAt returns
		// null and this throws.
		while (list.getChildAt(i).getId() != channelNo) {
			i++;
		}
		return i;
	}

	/** Taps the item of a grid or list whose view id is the channel number. */
	protected void tap(int listId, int channelNo) throws Exception {
		AdapterView<?> list = (AdapterView<?>) view(listId);
		int i = position(list, channelNo);
		list.performItemClick(list.getChildAt(i), i, i);
		idleWhileLoading();
	}

	protected void chooseType(int which) throws Exception {
		view(R.id.search_type_btn).performClick();
		// Picks the type by its index in the type dialog; the extra idle afterwards runs what is
		// posted once loading ends.
		shadowOf(latestAlert()).clickOnItem(which);
		idleWhileLoading();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected String row(int listId, int position, int labelId) {
		ListView list = (ListView) view(listId);
		// Builds a fresh row from the adapter, so positions past the visible rows also work.
		View row = list.getAdapter().getView(position, null, list);
		TextView label = (TextView) row.findViewById(labelId);
		// A hidden label reads as "".
		return label.getVisibility() == View.VISIBLE ? label.getText().toString() : "";
	}

	/** Opens the programme dialog of a row of today's list. */
	protected Dialog openProgramme(int position) {
		ListView today = (ListView) view(R.id.ListView01);
		today.performItemClick(today.getAdapter().getView(position, null, today), position, position);
		return ShadowDialog.getLatestDialog();
	}

	protected int reminderCount() {
		HkbnEpgDbHelper db = new HkbnEpgDbHelper(app);
		db.open();
		// Counts every stored reminder row, and closes the cursor and database before returning.
		Cursor cursor = db.fetchAllData();
		int count = cursor.getCount();
		cursor.close();
		db.close();
		return count;
	}

	protected ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** Starts the app on channel 1 with a programme now and one in an hour, and opens channel 1. */
	protected void openChannelOne() throws Exception {
		// -30 puts "Now On" on air now and 60 puts "Later Show" an hour ahead, so row 1 is the
		// later programme.
		schedule("en", "1", 0, -30, "Now On", 60, "Later Show");
		start(type("News", "新聞", "false", channel("1", "News", "新聞", "1")));
		tap(R.id.tile_show_channel_grid_view, 1);
	}
}
