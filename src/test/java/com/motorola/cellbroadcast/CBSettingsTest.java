/*
 * Drives the CBSettings activity against the fake radio in ShadowSmsManager and the real channel
 * database. The tests check first-launch seeding, toggling the checkbox, reloading on resume,
 * updateRIL's handling of a missing channel row and the language filter table. The fake radio
 * keeps its state in static fields, and radio calls happen on threads of the app's own, so each
 * test waits on awaitCalls before it asserts.
 */
package com.motorola.cellbroadcast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.CheckBoxPreference;

import com.motorola.cellbroadcast.stubs.ShadowSmsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CBSettingsTest {
	/**
	 * The action of the broadcasts whose enable extra the tests record.
	 */
	static final String STATUS_BAR = "android.intent.action.ACTION_CELLBROADCAST_STATUS_BAR_ENABLED";

	@Before
	public void resetRadio() {
		// The fake radio's static state would otherwise carry over from earlier tests in the same
		// JVM.
		ShadowSmsManager.enabledChannels.clear();
		ShadowSmsManager.calls = 0;
	}

	/** The enable extras of the status-bar broadcasts sent so far, in order. */
	static List<Boolean> statusBarBroadcasts() {
		List<Boolean> enables = new ArrayList<>();
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (STATUS_BAR.equals(sent.getAction())) {
				// A broadcast without the extra counts as false.
				enables.add(sent.getBooleanExtra("enable", false));
			}
		}
		return enables;
	}

	/**
	 * Writes one row through its own store, as another component would, and closes it again.
	 */
	static void store(String name, String value) {
		CBDataBaseManager store = new CBDataBaseManager(RuntimeEnvironment.getApplication()).open();
		store.updateEntry(name, value);
		store.close();
	}

	@Test
	public void launchOnNewInstallEnablesDefaultChannel() throws Exception {
		CBSettings screen = Robolectric.buildActivity(CBSettings.class).setup().get();
		// Launching makes one radio call on another thread, so the test waits for it before
		// asserting.
		ShadowSmsManager.awaitCalls(1);

		assertTrue(((CheckBoxPreference) screen.findPreference("enable_cell_broadcast")).isChecked());
		CBDataBaseManager store = new CBDataBaseManager(screen);
		String[][] seeded = { { CBDataBaseManager.DB_KEY_AVAILABLE, "0" },
				{ CBDataBaseManager.DB_KEY_STATUS, "1" }, { CBDataBaseManager.DB_KEY_LANGUAGE, "all" },
				{ CBDataBaseManager.DB_KEY_CHANNEL, "50" } };
		for (String[] row : seeded) {
			// The row name serves as the assertion message, and the second entry is the expected
			// seeded value.
			assertEquals(row[0], row[1], CBSettings.readDatabaseField(row[0], store));
		}
		assertEquals(List.of(true), statusBarBroadcasts());
		assertEquals(Set.of(50), ShadowSmsManager.enabledChannels);
	}

	@Test
	public void tappingCheckboxTurnsCellBroadcastOffAndOn() throws Exception {
		CBSettings screen = Robolectric.buildActivity(CBSettings.class).setup().get();
		ShadowSmsManager.awaitCalls(1);
		CBDataBaseManager store = new CBDataBaseManager(screen);

		// Position 0 is the enable checkbox; each click sends one more radio call, hence the
		// rising awaitCalls counts.
		screen.getListView().performItemClick(null, 0, 0);
		ShadowSmsManager.awaitCalls(2);
		assertFalse(((CheckBoxPreference) screen.findPreference("enable_cell_broadcast")).isChecked());
		assertEquals("0", CBSettings.readDatabaseField(CBDataBaseManager.DB_KEY_STATUS, store));
		assertEquals(Set.of(), ShadowSmsManager.enabledChannels);

		screen.getListView().performItemClick(null, 0, 0);
		ShadowSmsManager.awaitCalls(3);
		assertEquals("1", CBSettings.readDatabaseField(CBDataBaseManager.DB_KEY_STATUS, store));
		assertEquals(Set.of(50), ShadowSmsManager.enabledChannels);
		assertEquals(List.of(true, false, true), statusBarBroadcasts());
	}

	@Test
	public void resumeShowsStatusChangedWhileHidden() {
		ActivityController<CBSettings> controller = Robolectric.buildActivity(CBSettings.class).setup();
		controller.pause().stop();
		// Changes the status while the activity is stopped, so only a reload on resume can uncheck
		// the box.
		store(CBDataBaseManager.DB_KEY_STATUS, "0");
		controller.restart().start().resume();

		assertFalse(((CheckBoxPreference) controller.get().findPreference("enable_cell_broadcast")).isChecked());
	}

	@Test
	public void updateRilWithoutChannelRowLogsAndSendsNothing() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Opening once creates and seeds the database, so the channel row exists to be deleted by
		// raw SQL.
		new CBDataBaseManager(app).open().close();
		app.openOrCreateDatabase("CBDataBase.db", 0, null).execSQL(
				"delete from channel_database where name=?", new Object[] { CBDataBaseManager.DB_KEY_CHANNEL });

		CBSettings.updateRIL(app);
		// updateRIL may run its work off this thread; the sleep gives it time before asserting
		// that nothing happened.
		Thread.sleep(100);

		assertEquals(List.of(), statusBarBroadcasts());
		assertEquals(0, ShadowSmsManager.calls);
		// The missing channel is expected to show up only as a logged NumberFormatException, with
		// no broadcast and no radio call.
		assertTrue(ShadowLog.getLogsForTag("CBSettings").stream()
				.anyMatch(log -> log.throwable instanceof NumberFormatException));
	}

	@Test
	public void languageFilterMatchesNamesExactly() {
		assertArrayEquals(new int[] { 1, 1 }, CBSettings.getLanguageFilter("english"));
		assertArrayEquals(new int[] { 8, 8 }, CBSettings.getLanguageFilter("portuguese"));
		assertArrayEquals(new int[] { 4, 4 }, CBSettings.getLanguageFilter("spanish"));
		assertArrayEquals(new int[] { 3, 3 }, CBSettings.getLanguageFilter("french"));
		// Matching is case-sensitive: "French" gets the same 0 to 255 pair as "all".
		assertArrayEquals(new int[] { 0, 255 }, CBSettings.getLanguageFilter("French"));
		assertArrayEquals(new int[] { 0, 255 }, CBSettings.getLanguageFilter("all"));
	}
}
