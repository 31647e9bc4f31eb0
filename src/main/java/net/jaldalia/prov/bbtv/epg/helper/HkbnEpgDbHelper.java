/*
 * Stores programme reminders in a local SQLite table. open() must run before any data method,
 * since they all use the database it opens, and close() releases it. New rows get status 0, which
 * fetchAllActiveAlarm treats as active; updateData changes it.
 */
package net.jaldalia.prov.bbtv.epg.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HkbnEpgDbHelper {
	private static final String TAG = "EpgDbHelper";
	private static final String DB_NAME = "spp_android_epg.db";
	public static final String DB_TABLE = "epg_reminder";
	private static final int DB_VERSION = 3;

	private Context mContext = null;
	private SQLiteDatabase mSQLiteDatabase = null;
	private DatabaseHelper mDatabaseHelper = null;

	public static final String KEY_ID = "_id";
	public static final String KEY_CHANNEL = "channel";
	public static final String KEY_SCHEDULE_DATE = "schedule_date";
	public static final String KEY_STATUS = "status";
	public static final String KEY_PROGRAM = "program";

	/* database version 3 */
	private static final String DB_CREATE = "CREATE TABLE IF NOT EXISTS " + DB_TABLE + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_CHANNEL + " INTERGER," + KEY_SCHEDULE_DATE + " TEXT," + KEY_STATUS + " INTERGER," + KEY_PROGRAM + " TEXT)";


	public HkbnEpgDbHelper(Context context) {
		this.mContext = context;
	}

	public void open() throws SQLException {
		mDatabaseHelper = new DatabaseHelper(mContext);
		mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
	}

	public void close() {
		mDatabaseHelper.close();
	}

	/**
	 * Returns the new row id, or -1 if SQLite rejects the insert; the id is what deleteData and
	 * updateData later take.
	 */
	public long insertData(int channel, String programName, String schedule_date) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_CHANNEL, channel);
		initialValues.put(KEY_PROGRAM, programName);
		initialValues.put(KEY_SCHEDULE_DATE, schedule_date);
		initialValues.put(KEY_STATUS, 0);

		return mSQLiteDatabase.insert(DB_TABLE, KEY_ID, initialValues);
	}

	/**
	 * True only if a row with that id existed and was removed.
	 */
	public boolean deleteData(long rowId) {
		return mSQLiteDatabase.delete(DB_TABLE, KEY_ID + "=" + rowId, null) > 0;
	}

	public boolean updateData(long rowId, int status) {
		ContentValues args = new ContentValues();
		args.put(KEY_STATUS, status);

		return mSQLiteDatabase.update(DB_TABLE, args, KEY_ID + "=" + rowId, null) > 0;
	}

	public Cursor fetchAllData() {
		// schedule_date is TEXT, so rows sort in time order only while every value uses the same
		// zero-padded layout, such as yyyy-MM-dd HH:mm.
		String sql = "SELECT * FROM " + DB_TABLE + " order by " + KEY_SCHEDULE_DATE + " ";

		return mSQLiteDatabase.rawQuery(sql, null);
	}

	public Cursor fetchAllActiveAlarm() {
		String sql = "SELECT * FROM " + DB_TABLE + " where " + KEY_STATUS + " = 0 order by " + KEY_SCHEDULE_DATE + " ";
		return mSQLiteDatabase.rawQuery(sql, null);
	}

	/**
	 * Removes every reminder but keeps the table.
	 */
	public void deleteAllData() {
		String sql = "DELETE FROM " + DB_TABLE + " ";
		mSQLiteDatabase.execSQL(sql);
	}

	/* ------ Inner Class ------ */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		/**
		 * Raising DB_VERSION makes SQLite call onUpgrade on devices holding an older database.
		 */
		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DB_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// drop the old "notes" table if it exists; the reminder table is created only if missing
			db.execSQL("DROP TABLE IF EXISTS notes");
			onCreate(db);
		}
	}
}
