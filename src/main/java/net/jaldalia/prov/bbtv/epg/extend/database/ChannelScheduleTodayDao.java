/*
 * Stores and reads a channel's schedule entries in the schedule table, where many rows may share
 * one channel number. Inserts stamp each row with its insert time, and the query returns a
 * channel's rows in that order. The delete clears every row of a channel, so replacing a channel's
 * entries takes a delete followed by fresh inserts. All access goes through the shared
 * DatabaseHelper.
 */
package net.jaldalia.prov.bbtv.epg.extend.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ChannelScheduleTodayDao {
	public static final String TB_CHANNEL_SCHEDULE = "epg_channel_schedule";
	public static final String TB_CHANNEL_SCHEDULE_ID = "epg_id";
	public static final String TB_CHANNEL_SCHEDULE_NO = "epg_no";
	public static final String TB_CHANNEL_SCHEDULE_DATE_TIME = "epg_date_time";
	public static final String TB_CHANNEL_SCHEDULE_NAME = "epg_name";
	public static final String TB_CHANNEL_SCHEDULE_SHORT_DATE = "epg_short_date";
	public static final String TB_CHANNEL_SCHEDULE_CREATE_TIME = "epg_create_time";
	private final static String TAG = "epg";
	private Context mContext;
	private static DatabaseHelper helper = null;

	public ChannelScheduleTodayDao(Context context) {
		mContext = context;
		helper = DatabaseHelper.getInstance(mContext);
	}
	
	/**
	 * Insert channel schedule of today.
	 *
	 * @param channelScheduleToday the channel schedule of today
	 */
	public void insertChannelScheduleToday(ChannelScheduleToday channelScheduleToday) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Four values are bound. epg_create_time comes from SQLite's CURRENT_TIMESTAMP converted
		// to local time, and the query uses it as the order key.
		String sql = "INSERT INTO " 
						+ TB_CHANNEL_SCHEDULE
							+ " ("+TB_CHANNEL_SCHEDULE_NO
							+","+TB_CHANNEL_SCHEDULE_DATE_TIME
							+","+TB_CHANNEL_SCHEDULE_NAME
							+","+TB_CHANNEL_SCHEDULE_SHORT_DATE
							+","+TB_CHANNEL_SCHEDULE_CREATE_TIME
							+") VALUES (?,?,?,?"
								+",datetime(CURRENT_TIMESTAMP,'localtime')"
								+")";
		// A null field is stored as the text "null" because String.valueOf is applied to it.
		Object[] bindArgs = {
				String.valueOf(channelScheduleToday.getNo()),
				String.valueOf(channelScheduleToday.getDateTime()),
				String.valueOf(channelScheduleToday.getName()),
				String.valueOf(channelScheduleToday.getShortDate())};
		db.execSQL(sql, bindArgs);
		Log.d(TAG, "insert sql: "+sql);
	}

	/**
	 * Gets all schedules of today for a channel.
	 *
	 * @param channelNo the channel no
	 * @return the list, or null if none is stored
	 */
	public List<ChannelScheduleToday> getAllChannelScheduleTodayWithChannelNo(String channelNo) {
		List<ChannelScheduleToday> list = new ArrayList<ChannelScheduleToday>();
		SQLiteDatabase db = helper.getReadableDatabase();
		String args[] = {channelNo};
		
		// Ordering by create time follows insert order only to the second, since datetime() has
		// one-second resolution. Rows stamped in the same second have no guaranteed order among
		// them.
		String sql = "SELECT * FROM "+TB_CHANNEL_SCHEDULE
						+" WHERE "
							+TB_CHANNEL_SCHEDULE_NO+" = ?"
				+" ORDER BY "+TB_CHANNEL_SCHEDULE_CREATE_TIME+" ASC";
		Cursor cur = db.rawQuery(sql, args);
		if (cur.getCount() != 0) {
			if(cur.moveToFirst()) {
			do {
				ChannelScheduleToday channelScheduleToday = new ChannelScheduleToday();
				channelScheduleToday.setNo(cur.getString(cur.getColumnIndex(TB_CHANNEL_SCHEDULE_NO)));
				channelScheduleToday.setDateTime(cur.getString(cur.getColumnIndex(TB_CHANNEL_SCHEDULE_DATE_TIME)));
				channelScheduleToday.setName(cur.getString(cur.getColumnIndex(TB_CHANNEL_SCHEDULE_NAME)));
				channelScheduleToday.setShortDate(cur.getString(cur.getColumnIndex(TB_CHANNEL_SCHEDULE_SHORT_DATE)));
				list.add(channelScheduleToday);
				} while(cur.moveToNext());
			}
		} else {
			Log.i(TAG, "no data in "+TB_CHANNEL_SCHEDULE+" table");
			// This branch runs only when the count is zero, so a non-null result always holds at
			// least one entry.
			list = null;
		}
		cur.close();
		Log.d(TAG, "select sql: "+sql);
		return list;
	}

	/**
	 * Delete All channel scheduleToday with channel no.
	 *
	 * @param channelNo the channel no
	 */
	public void deleteAllChannelScheduleTodayWithChannelNo(String channelNo) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql = "DELETE FROM "+TB_CHANNEL_SCHEDULE+" WHERE "+TB_CHANNEL_SCHEDULE_NO+" = ?";
		// Removes every row with that number, not just one; no match is not an error.
		db.execSQL(sql, new Object[] {String.valueOf(channelNo)});
		Log.d(TAG, "delete sql: "+sql);
	}
}
