/*
 * Checks CommTools' size text and that its generated file name is a 24-hour yyyyMMddHHmmss stamp
 * of the current time.
 */
package net.jaldalia.prov.bbtv.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import net.jaldalia.prov.bbtv.epg.extend.util.CommTools;

import org.junit.Test;

public class CommToolsTest extends AppTestBase {

	@Test
	public void sizesKeepTheirFractionAndFileNamesTellTheAfternoonFromTheNight() {
		// 1536 is 1.5 × 1024 and 5 × 512 × 1024 is 2.5 × 1024 × 1024, so one decimal is kept.
		assertEquals("1.5K", CommTools.getHumanReadableSize(1536));
		assertEquals("2.5M", CommTools.getHumanReadableSize(5L * 512 * 1024));

		TimeZone zone = TimeZone.getDefault();
		try {
			// a zone where it is now about 15:00, which a 12-hour clock would write as 3
			int offset = (15 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 24) % 24;
			TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 12 ? offset - 24 : offset)));
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			String before = format.format(new Date());
			String name = CommTools.getDefindFileName();
			// The name must sort between stamps taken just before and after, which an hour written
			// as 03 would not.
			assertTrue(name, name.compareTo(before) >= 0 && name.compareTo(format.format(new Date())) <= 0);
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
