package com.motorola.cellbroadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;

import com.motorola.cellbroadcast.stubs.ShadowSmsManager;

import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CBSettingsTest {

	@Test
	public void launchOnNewInstallEnablesDefaultChannel() throws Exception {
		ShadowSmsManager.enabledChannels.clear();
		ShadowSmsManager.calls = 0;
		CBSettings screen = Robolectric.buildActivity(CBSettings.class).setup().get();
		ShadowSmsManager.awaitCalls(1);

		assertTrue(((CheckBoxPreference) screen.findPreference("enable_cell_broadcast")).isChecked());
		CBDataBaseManager store = new CBDataBaseManager(screen);
		String[][] seeded = { { CBDataBaseManager.DB_KEY_AVAILABLE, "0" },
				{ CBDataBaseManager.DB_KEY_STATUS, "1" }, { CBDataBaseManager.DB_KEY_LANGUAGE, "all" },
				{ CBDataBaseManager.DB_KEY_CHANNEL, "50" } };
		for (String[] row : seeded) {
			assertEquals(row[0], row[1], CBSettings.readDatabaseField(row[0], store));
		}
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(1, sent.size());
		assertEquals("android.intent.action.ACTION_CELLBROADCAST_STATUS_BAR_ENABLED", sent.get(0).getAction());
		assertTrue(sent.get(0).getBooleanExtra("enable", false));
		assertEquals(Set.of(50), ShadowSmsManager.enabledChannels);
	}
}
