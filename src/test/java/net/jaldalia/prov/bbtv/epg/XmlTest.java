/*
 * Tests the XML readers and today's schedule cache: two older readers must parse the
 * attribute-based config from assets and from the server, the current reader must return null when
 * a document is missing, and the cache DAO must list and delete rows by channel. describe flattens
 * a parsed Epg into one string so a whole config is compared in one assertion.
 */
package net.jaldalia.prov.bbtv.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import net.jaldalia.prov.bbtv.epg.extend.database.ChannelScheduleToday;
import net.jaldalia.prov.bbtv.epg.extend.database.ChannelScheduleTodayDao;
import net.jaldalia.prov.bbtv.epg.extend.xml.ChannelSchedule;
import net.jaldalia.prov.bbtv.epg.extend.xml.Epg;
import net.jaldalia.prov.bbtv.epg.extend.xml.Type;
import net.jaldalia.prov.bbtv.epg.extend.xml.XmlOperater;
import net.jaldalia.prov.bbtv.epg.extend.xml.compatibility.XmlOperater123;
import net.jaldalia.prov.bbtv.epg.extend.xml.compatibility.XmlOperaterTmp;

import org.junit.Test;

public class XmlTest extends AppTestBase {

	/**
	 * The older layout: the path on the epg element, names and prompt as type attributes, the icon
	 * update number as an icon attribute.
	 */
	private static final String OLD_CONFIG = "<epg path=\"" + PATH + "\"><type cname=\"電影\" ename=\"Movies\" prompt=\"false\">"
			+ "<channel><cname>電影台</cname><ename>Movies</ename><icon update=\"4\">" + PATH + "icon/ch5.png</icon><no>5</no></channel></type></epg>";

	private static String describe(Epg epg) {
		// Output is the path, then " eName/cName/prompt" per type, each followed by "
		// no:eName:iconUpdate" per channel; OLD_CONFIG gives PATH + " Movies/電影/false 5:Movies:4".
		StringBuilder sb = new StringBuilder(epg.getPath());
		for (Type type : epg.getTypeList()) {
			sb.append(" ").append(type.geteName()).append("/").append(type.getcName()).append("/").append(type.getPrompt());
			for (net.jaldalia.prov.bbtv.epg.extend.xml.Channel channel : type.getChannelList()) {
				sb.append(" ").append(channel.getNo()).append(":").append(channel.geteName()).append(":").append(channel.getIconUpdate());
			}
		}
		return sb.toString();
	}

	@Test
	public void olderReadersReadTheAttributeLayoutFromAssetsAndServer() throws Exception {
		String assets = PATH + " News/新聞/false 1:News:1 2:Finance:1 Adult/成人/true 18:Midnight:1";
		assertEquals(assets, describe(new XmlOperater123(app).getEpgFromAssetFile()));
		assertEquals(assets, describe(new XmlOperaterTmp(app).getEpgFromAssetFile()));

		// The same old config is put at both server paths before the readers run.
		put("mobile/bbtv_epg/epg_config.xml", OLD_CONFIG);
		put("mobile/epg/epg_config.xml", OLD_CONFIG);
		schedule("en", "5", 0, -10, "Now On");
		startServer();
		String server = PATH + " Movies/電影/false 5:Movies:4";
		assertEquals(server, describe(new XmlOperater123(app).getEpg()));
		assertEquals(server, describe(new XmlOperaterTmp(app).getEpg()));
		assertEquals("Now On", new XmlOperater123(app).getChannelSchedule(PATH, "5", "0").getScheduleList().get(0).getName());
		assertEquals(at(-10), new XmlOperaterTmp(app).getChannelSchedule(PATH, "5", "0").getScheduleList().get(0).getDateTime());
	}

	@Test
	public void aMissingDocumentGivesNullAndTimesAreCutToTheMinute() throws Exception {
		// The server runs but holds no documents, so both reads must give null.
		startServer();
		assertNull(new XmlOperater(app).getEpg());
		assertNull(new XmlOperater(app).getChannelSchedule(PATH, "5", "0"));

		schedule("en", "5", 0, -10, "Now On");
		ChannelSchedule schedule = new XmlOperater(app).getChannelSchedule(PATH, "5", "0");
		// Compared with at(-10), whose value has no seconds.
		assertEquals(at(-10), schedule.getScheduleList().get(0).getDateTime());
	}

	private static ChannelScheduleToday row(String no, String name) {
		ChannelScheduleToday row = new ChannelScheduleToday();
		row.setNo(no);
		row.setName(name);
		row.setDateTime(at(0));
		// The short date is the HH:mm part, from index 11 of the "yyyy-MM-dd HH:mm" value.
		row.setShortDate(at(0).substring(11));
		return row;
	}

	@Test
	public void todaysScheduleCacheListsAndDeletesAChannelsRows() {
		ChannelScheduleTodayDao dao = new ChannelScheduleTodayDao(app);
		dao.insertChannelScheduleToday(row("5", "First"));
		dao.insertChannelScheduleToday(row("6", "Other"));
		dao.insertChannelScheduleToday(row("5", "Second"));

		// Only channel 5's rows come back, in insertion order, without channel 6's.
		List<ChannelScheduleToday> five = dao.getAllChannelScheduleTodayWithChannelNo("5");
		assertEquals(2, five.size());
		assertEquals("First", five.get(0).getName());
		assertEquals("Second", five.get(1).getName());
		assertEquals(at(0).substring(11), five.get(1).getShortDate());

		dao.deleteAllChannelScheduleTodayWithChannelNo("5");
		// With no rows left the DAO returns null rather than an empty list, while channel 6 keeps
		// its row.
		assertNull(dao.getAllChannelScheduleTodayWithChannelNo("5"));
		assertEquals(1, dao.getAllChannelScheduleTodayWithChannelNo("6").size());
	}
}
