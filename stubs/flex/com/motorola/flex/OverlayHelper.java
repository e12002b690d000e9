/*
 * Stand-in for the device maker's overlay helper, which is platform code that no registry serves.
 * It overlays the device's setting values on top of the seeded defaults: the name=value lines of
 * flex/<table>.properties in the context's files directory replace the value of each existing row
 * whose name they list. Without that file nothing changes.
 */
package com.motorola.flex;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class OverlayHelper {
	private static final String TAG = "OverlayHelper";

	private final Context mContext;

	public OverlayHelper(Context context) {
		mContext = context;
	}

	public void apply(SQLiteDatabase db, String table) {
		File file = new File(mContext.getFilesDir(), "flex/" + table + ".properties");
		if (!file.exists()) {
			return;
		}
		Properties values = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			values.load(in);
		} catch (IOException ex) {
			Log.e(TAG, "cannot read " + file, ex);
			return;
		}
		for (String name : values.stringPropertyNames()) {
			ContentValues cv = new ContentValues(1);
			cv.put("value", values.getProperty(name));
			db.update(table, cv, "name=?", new String[] { name });
		}
	}
}
