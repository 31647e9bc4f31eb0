/*
 * Holds one channel's day of programmes as a mutable object: setters fill it field by field, and
 * its programme list of Schedule rows is read back through the getter.
 */
package net.jaldalia.prov.bbtv.epg.extend.xml;

import java.util.List;

/**
 * One channel's schedule for one day, in time order.
 */
public class ChannelSchedule {

	private String mNo;
	private String mDisplayName;
	private String mDisplayDate;
	private List<Schedule> mScheduleList;

	public void setNo(String no) {
		mNo = no;
	}

	public void setDisplayName(String displayName) {
		mDisplayName = displayName;
	}

	public void setDisplayDate(String displayDate) {
		mDisplayDate = displayDate;
	}

	public List<Schedule> getScheduleList() {
		return mScheduleList;
	}

	public void setScheduleList(List<Schedule> scheduleList) {
		mScheduleList = scheduleList;
	}
}
