/*
 * Reads, adds and removes rows of the channel table, keyed by channel number. Each call opens the
 * database through the shared DatabaseHelper singleton and runs one SQL statement with bound
 * arguments. The table itself is created by DatabaseHelper.onCreate, using the column names
 * declared here.
 */
package net.jaldalia.prov.bbtv.epg.extend.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ChannelDao {
	public static final String TB_CHANNEL_ID = "epg_id";
	public static final String TB_CHANNEL_NO = "epg_no";
	public static final String TB_CHANNEL_ICON = "epg_icon";
	public static final String TB_CHANNEL_ICON_UPDATE = "epg_icon_update";
	public static final String TB_CHANNEL_C_NAME = "epg_c_name";
	public static final String TB_CHANNEL_E_NAME = "epg_e_name";
	public static final String TB_CHANNEL_IS_ASSET_FILE = "epg_is_asset_file";
	public static final String TB_CHANNEL_CREATE_TIME = "epg_create_time";
	public static final String TB_CHANNEL = "epg_channel";
	private final static String TAG = "epg";
	private Context mContext;
	/**
	 * Static and set again by every constructor, but getInstance returns the same helper each
	 * time.
	 */
	private static DatabaseHelper helper = null;

	public ChannelDao(Context context) {
		mContext = context;
		helper = DatabaseHelper.getInstance(mContext);
	}
	
	/**
	 * Insert channel.
	 *
	 * @param channel the channel
	 */
	public void insertChannel(Channel channel) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// SQLite fills the create time as local time, so only six values are bound. epg_no is
		// UNIQUE, so inserting a number that is already stored makes execSQL throw.
		String sql = "INSERT INTO " 
						+ TB_CHANNEL 
							+ "("+TB_CHANNEL_NO
							+","+TB_CHANNEL_ICON
							+","+TB_CHANNEL_ICON_UPDATE
							+","+TB_CHANNEL_C_NAME
							+","+TB_CHANNEL_E_NAME
							+","+TB_CHANNEL_IS_ASSET_FILE
							+","+TB_CHANNEL_CREATE_TIME
							+") VALUES (?,?,?,?,?,?"
								+",datetime(CURRENT_TIMESTAMP,'localtime')"
								+")";
		// String.valueOf turns a null field into the text "null", which is what gets stored.
		Object[] bindArgs = {
				String.valueOf(channel.getNo()),
				String.valueOf(channel.getIcon()),
				String.valueOf(channel.getIconUpdate()),
				String.valueOf(channel.getcName()),
				String.valueOf(channel.geteName()),
				String.valueOf(channel.getIsAssetFileStr())};
		db.execSQL(sql, bindArgs);
		Log.d(TAG, "insert sql: "+sql);
	}

	/**
	 * Gets the channel with the given number.
	 *
	 * @param channelNo the channel no
	 * @return the channel, or null if none is stored
	 */
	public Channel getChannel(String channelNo) {
		Channel channel = new Channel();
		String args[] = {channelNo};
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "SELECT * FROM "+TB_CHANNEL
						+" WHERE "
							+TB_CHANNEL_NO+" = ?";
		Cursor cur = db.rawQuery(sql, args);
		// At most one row can match because epg_no is UNIQUE, so the loop fills the single Channel
		// once.
		if (cur.getCount()!= 0) {
			if (cur.moveToFirst()){
				do {
					channel.setNo(cur.getString(cur.getColumnIndex(TB_CHANNEL_NO)));
					channel.setIcon(cur.getString(cur.getColumnIndex(TB_CHANNEL_ICON)));
					channel.setIconUpdate(cur.getString(cur.getColumnIndex(TB_CHANNEL_ICON_UPDATE)));
					channel.setcName(cur.getString(cur.getColumnIndex(TB_CHANNEL_C_NAME)));
					channel.seteName(cur.getString(cur.getColumnIndex(TB_CHANNEL_E_NAME)));
					channel.setIsAssetFileStr(cur.getString(cur.getColumnIndex(TB_CHANNEL_IS_ASSET_FILE)));
				} while (cur.moveToNext());
			}
		} else {
			Log.i(TAG, "no data in "+TB_CHANNEL+" table");
			channel = null;
		}
		cur.close();
		Log.d(TAG, "select sql: "+sql);
		return channel;
	}

	/**
	 * Delete channel.
	 *
	 * @param channelNo the channel no
	 */
	public void deleteChannel(String channelNo) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql = "DELETE FROM "+TB_CHANNEL+" WHERE "+TB_CHANNEL_NO+" = ?";
		// Deleting a number that is not stored changes nothing and does not throw.
		db.execSQL(sql, new Object[] {String.valueOf(channelNo)});
		Log.d(TAG, "delete sql: "+sql);
	}
}
