/*
 * Runs CBDataBaseManager against Robolectric's in-process SQLite. One test creates, reads and
 * updates name/value rows. The other writes a flex properties file before the first open and
 * checks which seeded values it replaces.
 */
package com.motorola.cellbroadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CBDataBaseManagerTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Returns the value column (index 1) of the first matching row, or null when there is none;
	 * try-with-resources closes the cursor.
	 */
	private static String value(CBDataBaseManager store, String name) {
		try (Cursor cursor = store.readEntry(name)) {
			return cursor.moveToFirst() ? cursor.getString(1) : null;
		}
	}

	@Test
	public void storeCreatesReadsAndUpdatesRows() {
		CBDataBaseManager store = new CBDataBaseManager(app).open();

		assertTrue(store.createEntry("extra", "x") > 0);
		// The channel row already exists once the store is open, so a second create of that name
		// is expected to return -1.
		assertEquals(-1, store.createEntry(CBDataBaseManager.DB_KEY_CHANNEL, "1"));
		assertEquals("x", value(store, "extra"));
		assertEquals(1, store.updateEntry(CBDataBaseManager.DB_KEY_CHANNEL, "4370"));
		assertEquals("4370", value(store, CBDataBaseManager.DB_KEY_CHANNEL));
		// A name with no row updates nothing and yields 0.
		assertEquals(0, store.updateEntry("unknown", "1"));
		ContentValues cv = new ContentValues();
		cv.put(CBDataBaseManager.KEY_VALUE, "0");
		// This overload gets no name, yet the test expects it to change the status row.
		assertEquals(1, store.updateEntry(cv));
		assertEquals("0", value(store, CBDataBaseManager.DB_KEY_STATUS));
		store.close();
	}

	@Test
	public void overlayReplacesSeededDefaultsAtFirstOpen() throws Exception {
		File overlay = new File(app.getFilesDir(), "flex/channel_database.properties");
		overlay.getParentFile().mkdirs();
		Files.writeString(overlay.toPath(), "db_key_channel=4370\nunknown=5\n");

		CBDataBaseManager store = new CBDataBaseManager(app).open();

		assertEquals("4370", value(store, CBDataBaseManager.DB_KEY_CHANNEL));
		assertEquals("all", value(store, CBDataBaseManager.DB_KEY_LANGUAGE));
		// The overlay's unknown=5 line creates no row, because the overlay only updates rows whose
		// name already exists.
		assertEquals(null, value(store, "unknown"));
		store.close();
	}
}
