/*
 * Shows the cell broadcast on/off checkbox, keeps its state in the settings table, and pushes the
 * stored settings to the radio. On creation the activity fills in any missing rows with defaults,
 * loads the stored status into the checkbox and calls updateRIL. A click on the checkbox writes
 * "1" or "0" into the status row and then calls updateRIL again. updateRIL reads the status and
 * channel back from the table, broadcasts whether cell broadcast is on, and enables or disables
 * that channel through SmsManager on a worker thread. Every database access opens the manager and
 * closes it again in a finally block, so no connection stays open between calls.
 */
package com.motorola.cellbroadcast;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.telephony.SmsCbMessage;
import android.telephony.SmsManager;
import android.util.Log;

public class CBSettings extends PreferenceActivity {
	private static final String TAG = "CBSettings";

	/**
	 * Key of the checkbox in the preference XML; findPreference returns null if no preference has
	 * this key.
	 */
	private static final String ENABLES_CB = "enable_cell_broadcast";

	/**
	 * Values stored in the status row; updateRIL treats anything other than "1" as disabled.
	 */
	protected static final String CB_ENABLE = "1";
	private static final String CB_DISABLE = "0";
	
	/**
	 * Language ids returned by getLanguageFilter; the ALL pair spans the whole range from 0 to
	 * 255.
	 */
	private static final int LANG_ENGLISH=1;
	private static final int LANG_PORTUGUESE=8;
	private static final int LANG_SPANISH=4;
	private static final int LANG_FRENCH=3;
	private static final int LANG_ALL_START=0;
	private static final int LANG_ALL_END=255;
	
	private static final String DEFAULT_CB_AVAILABLE = "1";
	private static final String DEFAULT_CB_STATUS = "1";

	private CheckBoxPreference mEnableCB;
	/**
	 * Static, so it is shared by all instances of the activity and replaced each time
	 * initializeDatabase runs.
	 */
	private static CBDataBaseManager mCBDataBase;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Log.i(TAG, " In On Create : ");
		// Must run before the status is read below, because it creates the manager and any missing
		// rows.
		initializeDatabase();
		addPreferencesFromResource(R.xml.cellbroadcast_prefs);

		mEnableCB = (CheckBoxPreference) findPreference(ENABLES_CB);
		
		String cb_enable = readDatabaseField(CBDataBaseManager.DB_KEY_STATUS,mCBDataBase);
		if(cb_enable != null)
		{
		// When the status row is missing, the checkbox keeps whatever state it already had.
		mEnableCB.setChecked(cb_enable.equals(CB_ENABLE));
		}
		updateRIL(this);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again on every resume, so a status changed while the activity was hidden is shown.
		String cb_enable = readDatabaseField(CBDataBaseManager.DB_KEY_STATUS,mCBDataBase);
		if(cb_enable != null)
		{
		mEnableCB.setChecked(cb_enable.equals(CB_ENABLE));
		}
	}

	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		if (preference == mEnableCB) {
			Log.i(TAG,"onPreferenceTreeClick enable = " + mEnableCB.isChecked());
			updateDatabase();
		}
		// Returning false leaves the click to the default preference handling.
		return false;
	}

	/**
	 * This function updates the given value to database
	 * 
	 * @param name
	 * @param value
	 */

	private void updateDatabaseField(String name, String value) {
		// Only updates an existing row; if the row is missing nothing is written, which is why
		// initializeDatabase creates missing rows first.
		try {
			mCBDataBase.open();
			Log.i(TAG, "Updating database: KEY_NAME= "
					+ name + "  KEY_VALUE= " + value);
			mCBDataBase.updateEntry(name, value);

		} catch (SQLException ex) {
			Log.e(TAG, ex.getMessage());
		} finally {
			mCBDataBase.close();
		}
	}

	/**
	 * This function reads the value form database for particular field
	 * 
	 * @param name
	 * 
	 */

	protected static String readDatabaseField(String name,
			CBDataBaseManager cbDataBase) {
		// Returns null when no row matches, when the first row's name differs from the given one,
		// or when the query throws an SQLException; otherwise it returns the value column. The
		// finally block closes the cursor before the database, and it also runs after the early
		// returns.
		Cursor cbCursor = null;

		try {

			cbDataBase.open();

			Log.i(TAG, "Reading database: KEY_NAME= "
							+ name);

			cbCursor = cbDataBase.readEntry(name);
			if (!(cbCursor.getCount() > 0)) {
				return null;
			}
			cbCursor.moveToFirst();

			// Column 0 is name and column 1 is value, because readEntry selects all columns in
			// table order.
			if (cbCursor.getString(0).equals(name)) {
				return cbCursor.getString(1);
			} else {
				return null;
			}

		} catch (SQLException ex) {
			Log.e(TAG, ex.getMessage());
			return null;
		} finally {
			if (cbCursor != null) {
				cbCursor.close();
			}
			cbDataBase.close();
		}

	}

	private void createDatabaseField(String name, String value) {
		try {
			mCBDataBase.open();
			Log.i(TAG, "Updating database: KEY_NAME= "
					+ name + "  KEY_VALUE= " + value);
			// If the name already exists, the unique column makes the insert fail with -1 rather
			// than an exception, so nothing is logged as an error.
			mCBDataBase.createEntry(name, value);

		} catch (SQLException ex) {
			Log.e(TAG, ex.getMessage());
		} finally {
			mCBDataBase.close();
		}

	}

	/**
	 * This funtion is called at the creation time of actuvity to populate data
	 * base with some initial values.
	 */
	private void initializeDatabase() {
		// The first readDatabaseField call opens the database, which creates and seeds the table
		// if it does not exist. Each check below then adds a row only for a setting that is still
		// missing.
		mCBDataBase = new CBDataBaseManager(this);
		Log.i(TAG, " In initializeDatabase : ");

		if (readDatabaseField(CBDataBaseManager.DB_KEY_CHANNEL,mCBDataBase) == null) {
			Log.i(TAG,"DB_KEY_CHANNAL is null , setting default");
			String default_channel = getResources().getString(
					R.string.def_cb_channel);
			Log.w(TAG, "DB_KEY_CHANNAL is null , setting default=" + default_channel);
			createDatabaseField(CBDataBaseManager.DB_KEY_CHANNEL,
					default_channel);
		}
		if (readDatabaseField(CBDataBaseManager.DB_KEY_LANGUAGE,mCBDataBase) == null) {
			Log.i(TAG,"DB_KEY_LANGUAGE is null , setting default");
			String default_language = getResources().getString(
					R.string.def_cb_language);
			Log.w(TAG,"DB_KEY_CHANNAL is null , setting default=" + default_language);
			createDatabaseField(CBDataBaseManager.DB_KEY_LANGUAGE,
					default_language);

		}
		if (readDatabaseField(CBDataBaseManager.DB_KEY_STATUS,mCBDataBase) == null) {
			Log.i(TAG,"DB_KEY_STATUS is null , setting default");
			createDatabaseField(CBDataBaseManager.DB_KEY_STATUS, DEFAULT_CB_STATUS);
		}
		if (readDatabaseField(CBDataBaseManager.DB_KEY_AVAILABLE,mCBDataBase) == null) {
            Log.i(TAG,"DB_KEY_AVAILABLE is null , setting default");
            createDatabaseField(CBDataBaseManager.DB_KEY_AVAILABLE, DEFAULT_CB_AVAILABLE);
        }

	}

	/**
	 * This fuction is called when a check box is selected and updates the
	 * database and call a function updateRIL inside CBSettings
	 */
	private void updateDatabase() {
		
		// The row is written before updateRIL runs, because updateRIL reads the status back from
		// the database rather than from the checkbox.
		updateDatabaseField(CBDataBaseManager.DB_KEY_STATUS, mEnableCB.isChecked()?CB_ENABLE:CB_DISABLE);
		updateRIL(this);

	}
	
	/**
	 * Reads the stored status and channel and enables or disables cell
	 * broadcast for that channel accordingly.
	 */
	
	public static synchronized void updateRIL(Context context)
	{
		// Only one updateRIL call runs at a time, because the method is synchronized on the class.
		// It builds its own manager from the given context, so CBStartup can call it without an
		// activity.
		try{
        		CBDataBaseManager cbDataBase=new CBDataBaseManager(context);
        	int language_array[];
    		String cb_lang = readDatabaseField(CBDataBaseManager.DB_KEY_LANGUAGE,cbDataBase);
    		if(cb_lang != null)
    		{
    			language_array = getLanguageFilter(cb_lang);
    			Log.e(TAG, "setting language_array "+language_array[0] +", " + language_array[1] + ", true");
    		}
    		// A stored "50" gives channel 50. If the channel row is missing, parseInt gets null
    		// and throws; the catch below logs it, and neither the broadcast nor the radio call
    		// happens.
    		int cb_channel = Integer.parseInt(readDatabaseField(CBDataBaseManager.DB_KEY_CHANNEL,cbDataBase));
    		Log.e(TAG, "setting cb_channel "+cb_channel);
    		Log.e(TAG, "Updating CB information. Send Event to RIL");
    		final SmsManager smsManager = SmsManager.getDefault();
    		String cb_enable = readDatabaseField(CBDataBaseManager.DB_KEY_STATUS,cbDataBase);
    		// A missing status row is treated the same as "0", so the disable branch runs.
    		if(cb_enable != null && cb_enable.equals(CB_ENABLE))
    		{
    			// The status bar intent is sent before the radio call starts, so it does not
    			// depend on whether that call succeeds.
    			Intent intent = new Intent("android.intent.action.ACTION_CELLBROADCAST_STATUS_BAR_ENABLED");
                intent.putExtra("enable", true);
                context.sendBroadcast(intent);
    			// The radio call runs on a new thread so the caller returns at once; its outcome
    			// is never checked here.
    			Thread th_enable = new Thread(){ 
        				@Override
        				public void run() {
        					smsManager.enableCellBroadcastRange(cb_channel, cb_channel, SmsCbMessage.MESSAGE_FORMAT_3GPP);
        				}
        			};
              th_enable.start();
    		}
    		else
    		{
    			Intent intent = new Intent("android.intent.action.ACTION_CELLBROADCAST_STATUS_BAR_ENABLED");
                intent.putExtra("enable", false);
                context.sendBroadcast(intent);
    			Thread th_disable = new Thread(){ 
        				@Override
        				public void run() {
        					smsManager.disableCellBroadcastRange(cb_channel, cb_channel, SmsCbMessage.MESSAGE_FORMAT_3GPP);
        				}
        			};
              th_disable.start();
    		}
        	}catch(Exception ex)
        	{
        		Log.e(TAG,"error in enable/disable",ex);
        	}
	}
	
	/**
	 * 
	 * @param cb_lang
	 * @return
	 * language_array holding the first and last language id of the filter range
	 */
	
	 protected static int[] getLanguageFilter(String cb_lang)
	 {
		 // Matching is exact and case sensitive. "french" gives {3, 3}, while "French", "all" or
		 // any unknown name gives the full range {0, 255}. A null cb_lang would throw, so callers
		 // check for null first.
		 int language_array[]=new int[2];
		 if(cb_lang.equals("english"))
		 {
			 language_array[0]=LANG_ENGLISH;
			 language_array[1]=LANG_ENGLISH;
		 }
		 else if(cb_lang.equals("portuguese"))
		 {
			 language_array[0]=LANG_PORTUGUESE;
			 language_array[1]=LANG_PORTUGUESE;
		 }
		 else if(cb_lang.equals("spanish"))
		 {
			 language_array[0]=LANG_SPANISH;
			 language_array[1]=LANG_SPANISH;
		 }
		 else if(cb_lang.equals("french"))
		 {
			 language_array[0]=LANG_FRENCH;
			 language_array[1]=LANG_FRENCH;
		 }
		 else
		 {
			 language_array[0]=LANG_ALL_START;
			 language_array[1]=LANG_ALL_END;
		 }
		return language_array;
	 }
	 
	 
}
