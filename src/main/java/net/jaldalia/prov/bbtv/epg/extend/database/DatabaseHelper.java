/*
 * Owns the SQLite file that holds the channel and schedule tables. getInstance hands out one
 * shared helper, created with the first context passed in. onCreate builds both tables from column
 * names declared in ChannelDao and ChannelScheduleTodayDao, and onUpgrade drops and rebuilds them.
 */
package net.jaldalia.prov.bbtv.epg.extend.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "hkbnepg.db";
	/**
	 * Raising this makes existing installs run onUpgrade, which deletes all stored channels and
	 * schedules.
	 */
	public static final int VERSION = 3;
	private static DatabaseHelper helper = null;
	private final static String TAG = "epg";
	
	/**
	 * Instantiates a new database helper.
	 *
	 * @param context the context
	 * @param name the name
	 * @param factory the factory
	 * @param verison the verison
	 */
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int verison) {
		super(context, name, factory, verison);
	}

	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// INTEGER PRIMARY KEY makes epg_id an alias of SQLite's rowid, so ids are assigned on
		// insert. epg_no is UNIQUE here, unlike in the schedule table.
		db.execSQL("CREATE TABLE " 
						+ ChannelDao.TB_CHANNEL + " (" 
						+ ChannelDao.TB_CHANNEL_ID + " INTEGER PRIMARY KEY,"
						+ ChannelDao.TB_CHANNEL_NO + " TEXT UNIQUE,"
						+ ChannelDao.TB_CHANNEL_ICON + " TEXT,"
						+ ChannelDao.TB_CHANNEL_ICON_UPDATE + " TEXT,"
						+ ChannelDao.TB_CHANNEL_C_NAME + " TEXT,"
						+ ChannelDao.TB_CHANNEL_E_NAME + " TEXT,"
						+ ChannelDao.TB_CHANNEL_IS_ASSET_FILE + " TEXT,"
						+ ChannelDao.TB_CHANNEL_CREATE_TIME + " TEXT"+
						");");
		db.execSQL("CREATE TABLE " 
						+ ChannelScheduleTodayDao.TB_CHANNEL_SCHEDULE + " (" 
						+ ChannelScheduleTodayDao.TB_CHANNEL_SCHEDULE_ID + " INTEGER PRIMARY KEY,"
						+ ChannelScheduleTodayDao.TB_CHANNEL_SCHEDULE_NO + " TEXT,"
						+ ChannelScheduleTodayDao.TB_CHANNEL_SCHEDULE_DATE_TIME + " TEXT,"
						+ ChannelScheduleTodayDao.TB_CHANNEL_SCHEDULE_NAME + " TEXT,"
						+ ChannelScheduleTodayDao.TB_CHANNEL_SCHEDULE_SHORT_DATE + " TEXT,"
						+ ChannelScheduleTodayDao.TB_CHANNEL_SCHEDULE_CREATE_TIME + " TEXT"+
						");");
	}

	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		// Any version change drops both tables along with their data; nothing is migrated.
		db.execSQL("DROP TABLE IF EXISTS " + ChannelDao.TB_CHANNEL);
		db.execSQL("DROP TABLE IF EXISTS " + ChannelScheduleTodayDao.TB_CHANNEL_SCHEDULE);
		onCreate(db);
	}
	
	/**
	 * Gets the single instance of DatabaseHelper.
	 *
	 * @param context the context
	 * @return single instance of DatabaseHelper
	 */
	public static DatabaseHelper getInstance(Context context) {
		if (helper == null) {
			// The context given on the first call is the one kept for the helper's lifetime;
			// contexts passed on later calls are ignored.
			helper = new DatabaseHelper(context, DB_NAME, null, VERSION);
		}
		
		return helper;
	}
}
