/*
 * Stores cell broadcast settings as name/value text rows in one SQLite table, with the name column
 * unique so each setting has at most one row. A caller constructs the manager, calls open to get a
 * writable database, runs createEntry, readEntry or updateEntry, then calls close. The entry
 * methods use the handle set by open, so calling them before open throws a NullPointerException.
 * On first open the nested helper creates the table and seeds four rows (available, status,
 * language and channel), so readers normally find every setting present.
 */
package com.motorola.cellbroadcast;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.motorola.flex.OverlayHelper;

public class CBDataBaseManager {

	public static final String KEY_NAME = "name";
	public static final String KEY_VALUE = "value";

	public static final String DB_KEY_CHANNEL = "db_key_channel";
	public static final String DB_KEY_LANGUAGE = "db_key_language";
	public static final String DB_KEY_STATUS = "db_key_status";
	public static final String DB_KEY_STATUS_DEFAULT_VALUE = "1";
	public static final String DB_KEY_AVAILABLE = "db_key_available";
	public static final String DB_KEY_AVAILABLE_DEFAULT_VALUE = "0";
	
	
	private static final String DATABASE_NAME = "CBDataBase.db";
	private static final String DATABASE_TABLE_CHANNEL = "channel_database";
	private static final int DATABASE_VERSION = 1;
	/**
	 * Because name is unique, a second row with an existing name is rejected by SQLite rather than
	 * added.
	 */
	private static final String DATABASE_CREATE_TABLE_CHANNEL = "create table "
			+ DATABASE_TABLE_CHANNEL + " (" + KEY_NAME + " text not null unique,"
			+ KEY_VALUE + " text not null);";

	/**
	 * Set by open and used by every entry method until the next open replaces it.
	 */
	private SQLiteDatabase mDb_channel;
	private final Context mCtx;
	private CBDataBaseHelper mDbhelper;

	public CBDataBaseManager(Context ctx) {
		this.mCtx = ctx;
	}

	public CBDataBaseManager open() throws SQLException {
		// A new helper is built on every call, and close only closes the helper from the latest
		// open.
		this.mDbhelper = new CBDataBaseHelper(this.mCtx);
		this.mDb_channel = this.mDbhelper.getWritableDatabase();
		return this;
	}

	public void close() {
		this.mDbhelper.close();
	}

	// inserts a name/value row into the channel table
	public long createEntry(String name, String value) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_NAME, name);
		initialValues.put(KEY_VALUE, value);
		// Returns the new row id, or -1 when the insert fails, for example for a name that already
		// exists.
		return this.mDb_channel.insert(DATABASE_TABLE_CHANNEL, null,
				initialValues);
	}

	// fetches the row(s) with the given name
	public Cursor readEntry(String name) {
		// A null column list selects every column in table order, so column 0 is name and column 1
		// is value; readDatabaseField relies on this.
		return this.mDb_channel.query(DATABASE_TABLE_CHANNEL, null, KEY_NAME
				+ "=?", new String[] { name }, null, null, null);
	}

	// updates the value of the row with the given name
	public int updateEntry(String name, String value) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_NAME, name);
		initialValues.put(KEY_VALUE, value);
		// Returns the number of rows changed: 1 when the name exists and 0 otherwise, because an
		// unknown name is never inserted here.
		return this.mDb_channel.update(DATABASE_TABLE_CHANNEL,
				initialValues, KEY_NAME + "=?", new String[] { name });
	}
	
	// updates the status row with the given values
	public int updateEntry(ContentValues cv) {
		// The where clause always picks the status row, whatever cv holds, so a name entry in cv
		// is written into that row as well.
		return this.mDb_channel.update(DATABASE_TABLE_CHANNEL,
				cv, KEY_NAME + "=" + "'" + DB_KEY_STATUS + "'", null);
	}
	
	/**
	 * This class creates the database holding the available flag, status,
	 * channel and language as name/value rows.
	 */
	private static class CBDataBaseHelper extends SQLiteOpenHelper {

		private Context mDBContext;

		CBDataBaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			mDBContext = context;
		}

		@Override
		/**
		 * This method creates the database if the database is not created
		 * already.
		 */
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database has no table yet: the table is created, the four
			// defaults are inserted, and then the overlay helper is applied to the seeded table.
			db.execSQL(DATABASE_CREATE_TABLE_CHANNEL);
			setDefaultValues(db);
			new OverlayHelper(mDBContext).apply(db, DATABASE_TABLE_CHANNEL);
		}

		/**
		 * Sets the default values for all the fields in the table.
		 * 
		 * @param db
		 */
		private void setDefaultValues(SQLiteDatabase db) {

			ContentValues cv_available = new ContentValues(2);
			cv_available.put(KEY_NAME, DB_KEY_AVAILABLE);
			cv_available.put(KEY_VALUE, DB_KEY_AVAILABLE_DEFAULT_VALUE);
			// The available flag is seeded as "0" here, whereas CBSettings writes "1" when it has
			// to add this row itself.
			db.insert(DATABASE_TABLE_CHANNEL, null, cv_available);
			
			ContentValues cv_status = new ContentValues(2);
			cv_status.put(KEY_NAME, DB_KEY_STATUS);
			cv_status.put(KEY_VALUE, DB_KEY_STATUS_DEFAULT_VALUE);
			db.insert(DATABASE_TABLE_CHANNEL, null, cv_status);

			ContentValues cv_lang = new ContentValues(2);
			cv_lang.put(KEY_NAME, DB_KEY_LANGUAGE);
			// The language and channel defaults come from string resources, not constants.
			cv_lang.put(KEY_VALUE, mDBContext.getResources().getString(
					R.string.def_cb_language));
			db.insert(DATABASE_TABLE_CHANNEL, null, cv_lang);

			ContentValues cv_chnl = new ContentValues(2);

			cv_chnl.put(KEY_NAME, DB_KEY_CHANNEL);
			cv_chnl.put(KEY_VALUE, mDBContext.getResources().getString(
					R.string.def_cb_channel));
			db.insert(DATABASE_TABLE_CHANNEL, null, cv_chnl);

		}

		@Override
		/**
		 * It Updates the data base in case of any difference in the database versions and 
		 * all the old data stored is lost and new one is created.
		 */
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("CBDataBaseManager", "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			// Dropping the table and recreating it returns every stored setting to its default
			// after a version increase.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_CHANNEL);
			onCreate(db);
		}

	}

}
