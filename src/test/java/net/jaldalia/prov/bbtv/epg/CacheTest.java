/*
 * Checks where channel icons and recommend images come from: assets, saved files, the local EPG
 * server or a default. Each test seeds the channel table or preferences, serves PNGs of known
 * colours, and reads back pixel colours and stored stamps to tell the sources apart.
 */
package net.jaldalia.prov.bbtv.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.jaldalia.prov.bbtv.epg.extend.database.Channel;
import net.jaldalia.prov.bbtv.epg.extend.database.ChannelDao;
import net.jaldalia.prov.bbtv.epg.extend.icon.ChannelIcon;
import net.jaldalia.prov.bbtv.epg.extend.icon.RecommendImage;
import net.jaldalia.prov.bbtv.epg.extend.pref.EpgSharedPreferences;
import net.jaldalia.prov.bbtv.epg.extend.xml.Recommend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CacheTest extends AppTestBase {

	/**
	 * Builds a database channel whose icon URL is icon/ch<no>.png under PATH, with the given
	 * update stamp and asset flag.
	 */
	private static Channel channel(String no, String update, String isAsset) {
		Channel channel = new Channel();
		channel.setNo(no);
		channel.setcName("ch" + no);
		channel.seteName("ch" + no);
		channel.setIcon(PATH + "icon/ch" + no + ".png");
		channel.setIconUpdate(update);
		channel.setIsAssetFileStr(isAsset);
		return channel;
	}

	private static int colour(Bitmap bitmap) {
		// Masks off alpha so a pixel compares with the 24-bit colours passed to png.
		return bitmap.getPixel(0, 0) & 0xffffff;
	}

	@Test
	public void channelIconComesFromAssetsFileDownloadOrDefault() throws Exception {
		ChannelDao dao = new ChannelDao(app);
		ChannelIcon icon = new ChannelIcon(app);
		// Channel 2 is stored as an asset icon and channel 7 as a downloaded one, both at stamp 1;
		// ch7.png in the files dir holds 0x0000ff, while only the server holds ch2.png, in
		// 0xff0000.
		dao.insertChannel(channel("2", "1", "true"));
		dao.insertChannel(channel("7", "1", "false"));
		try (FileOutputStream out = app.openFileOutput("ch7.png", 0)) {
			out.write(png(0x0000ff));
		}
		put("mobile/bbtv_epg/icon/ch2.png", png(0xff0000));
		startServer();

		// At the stored stamp, channel 2 takes its asset icon and channel 7 its saved file; stamp
		// 2 on channel 2 fetches the server file and stores stamp 2 with the asset flag now false.
		assertEquals(0x2e7d32, colour(icon.getFastIconBitMap(channel("2", "1", null))));
		assertEquals(0x0000ff, colour(icon.getFastIconBitMap(channel("7", "1", null))));
		assertEquals(0xff0000, colour(icon.getFastIconBitMap(channel("2", "2", null))));
		assertEquals("2", dao.getChannel("2").getIconUpdate());
		assertEquals("false", dao.getChannel("2").getIsAssetFileStr());
		// A directory named ch2.png blocks saving the icon, so stamp 3 yields 0x2e7d32 again and
		// the stored stamp stays 2.
		File unwritable = new File(app.getFilesDir(), "ch2.png");
		unwritable.delete();
		unwritable.mkdir();
		assertEquals(0x2e7d32, colour(icon.getFastIconBitMap(channel("2", "3", null))));
		assertEquals("2", dao.getChannel("2").getIconUpdate());
		// Channel 9 is not in the table and gets 0x616161.
		assertEquals(0x616161, colour(icon.getFastIconBitMap(channel("9", "1", null))));
	}

	/**
	 * Builds an entry for a width x height screen; both languages share the stamp, and the Chinese
	 * URL adds cn_ before the name.
	 */
	private static Recommend recommend(int width, int height, String name, String update) {
		Recommend recommend = new Recommend();
		recommend.setWidth(String.valueOf(width));
		recommend.setHeight(String.valueOf(height));
		recommend.setEnImgUrl(PATH + "rec/" + name);
		recommend.setCnImgUrl(PATH + "rec/cn_" + name);
		recommend.setEnUpdate(update);
		recommend.setCnUpdate(update);
		return recommend;
	}

	@Test
	public void recommendImageMatchesTheDisplaySize() throws Exception {
		for (String name : new String[] {"exact.png", "width.png", "tall.png", "short.png", "other.png"}) {
			put("mobile/bbtv_epg/rec/" + name, png(0x00ff00));
		}
		startServer();
		Activity activity = Robolectric.buildActivity(Help.class).setup().get();
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int w = dm.widthPixels;
		int h = dm.heightPixels;
		EpgSharedPreferences pref = new EpgSharedPreferences(app);

		// The exact size wins over one a pixel taller even when listed second, and the chosen file
		// is saved under an en_ prefix.
		new RecommendImage(activity).getImageBitMap(Arrays.asList(recommend(w, h + 1, "other.png", "1"), recommend(w, h, "exact.png", "1")));
		assertEquals("en_exact.png", pref.getEnRecommendImageUrlValue());
		// With no exact size, the entry matching the width beats the one matching only the height.
		new RecommendImage(activity).getImageBitMap(Arrays.asList(recommend(w + 1, h, "other.png", "2"), recommend(w, h + 1, "width.png", "2")));
		assertEquals("en_width.png", pref.getEnRecommendImageUrlValue());
		// Neither width matches; tall.png, which is both first and taller, is the one chosen.
		List<Recommend> neither = new ArrayList<Recommend>(Arrays.asList(recommend(w + 1, 900, "tall.png", "3"), recommend(w + 2, 300, "short.png", "3")));
		new RecommendImage(activity).getImageBitMap(neither);
		assertEquals("en_tall.png", pref.getEnRecommendImageUrlValue());
	}

	@Test
	public void recommendImageIsDownloadedAgainOnlyWhenItsLanguagesStampChanges() throws Exception {
		put("mobile/bbtv_epg/rec/pic.png", png(0x00ff00));
		startServer();
		Activity activity = Robolectric.buildActivity(Help.class).setup().get();
		RecommendImage image = new RecommendImage(activity);
		// A directory at en_pic.png makes saving fail, so null comes back and the English stamp
		// stays empty.
		File unwritable = new File(app.getFilesDir(), "en_pic.png");
		unwritable.mkdirs();
		assertNull(image.getImageBitMap(Arrays.asList(recommend(1, 1, "pic.png", "1"))));
		assertEquals("", new EpgSharedPreferences(app).getRecommendImageEnUpdateValue());
		unwritable.delete();
		assertNotNull(image.getImageBitMap(Arrays.asList(recommend(1, 1, "pic.png", "1"))));
		// Clearing server keeps the @After hook from stopping it twice; from here any download
		// fails.
		server.stop();
		server = null;

		// Stamp 1 matches the stored English stamp, so the saved file is used; stamp 2 needs a
		// download and returns null.
		assertNotNull(image.getImageBitMap(Arrays.asList(recommend(1, 1, "pic.png", "1"))));
		assertNull(image.getImageBitMap(Arrays.asList(recommend(1, 1, "pic.png", "2"))));
		// Under ZH the Chinese stamp is checked instead and nothing is saved for it, so null comes
		// back and the English stamp stays 1.
		new EpgSharedPreferences(app).saveLanguageSettingsValue("ZH");
		assertNull(image.getImageBitMap(Arrays.asList(recommend(1, 1, "pic.png", "1"))));
		assertEquals("1", new EpgSharedPreferences(app).getRecommendImageEnUpdateValue());
	}
}
