package net.jaldalia.prov.bbtv.epg.extend.database;

import net.jaldalia.prov.bbtv.epg.extend.xml.Schedule;

/**
 * A row of today's schedule table: one programme and the number of its channel.
 */
public class ChannelScheduleToday extends Schedule {

	/**
	 * The channel number as text, in the same form as the channel's own number.
	 */
	private String mNo;

	public String getNo() {
		return mNo;
	}

	public void setNo(String no) {
		mNo = no;
	}
}
