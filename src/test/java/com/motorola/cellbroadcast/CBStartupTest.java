/*
 * Checks how CBStartup reacts to system broadcasts. Boot and the updateril action apply the stored
 * status to the fake radio, and a series of service state changes disables cell broadcast and
 * later enables it again. Broadcasts are delivered synchronously by idling the main looper, but
 * radio calls still need awaitCalls.
 */
package com.motorola.cellbroadcast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.ServiceState;

import com.motorola.cellbroadcast.stubs.ShadowSmsManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CBStartupTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private void send(Intent intent) {
		app.sendBroadcast(intent);
		// Idling the main looper runs the registered receivers before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void sendServiceState(int radioTechnology) {
		ServiceState state = new ServiceState();
		state.setState(ServiceState.STATE_IN_SERVICE);
		state.setRilDataRadioTechnology(radioTechnology);
		Bundle extras = new Bundle();
		// Packs the in-service state and data radio technology into extras, in the form a
		// SERVICE_STATE intent carries.
		state.fillInNotifierBundle(extras);
		send(new Intent("android.intent.action.SERVICE_STATE").putExtras(extras));
	}

	@Test
	public void bootAndUpdateRilReapplyStoredSettings() throws Exception {
		ShadowSmsManager.enabledChannels.clear();
		// Channel 4370 starts out enabled, so the stored status 0 must visibly remove it on boot.
		ShadowSmsManager.enabledChannels.add(4370);
		ShadowSmsManager.calls = 0;
		CBSettingsTest.store(CBDataBaseManager.DB_KEY_CHANNEL, "4370");
		CBSettingsTest.store(CBDataBaseManager.DB_KEY_STATUS, "0");

		send(new Intent("android.intent.action.BOOT_COMPLETED"));
		ShadowSmsManager.awaitCalls(1);
		assertEquals(Set.of(), ShadowSmsManager.enabledChannels);

		// The updateril action reapplies the same stored settings, giving a second radio call and
		// a second false broadcast.
		send(new Intent("com.motorola.cellbroadcast.updateril"));
		ShadowSmsManager.awaitCalls(2);
		assertEquals(2, ShadowSmsManager.calls);
		assertEquals(List.of(false, false), CBSettingsTest.statusBarBroadcasts());
	}

	@Test
	public void serviceStateDisablesOnMoveFromSlowTechnologyAndReenablesAfter() throws Exception {
		Field erased = CBStartup.class.getDeclaredField("isCBErased");
		Field previous = CBStartup.class.getDeclaredField("previousRadioTechnology");
		erased.setAccessible(true);
		previous.setAccessible(true);
		// CBStartup keeps this state in static fields, which outlive single tests, so reflection
		// resets them first.
		erased.setBoolean(null, false);
		previous.setInt(null, ServiceState.RIL_RADIO_TECHNOLOGY_UNKNOWN);

		sendServiceState(ServiceState.RIL_RADIO_TECHNOLOGY_UMTS);
		assertEquals(List.of(), CBSettingsTest.statusBarBroadcasts());
		// Going from EDGE to HSUPA is expected to send one disable broadcast; staying on HSUPA for
		// two more reports is then expected to add an enable.
		sendServiceState(ServiceState.RIL_RADIO_TECHNOLOGY_EDGE);
		sendServiceState(ServiceState.RIL_RADIO_TECHNOLOGY_HSUPA);
		assertEquals(List.of(false), CBSettingsTest.statusBarBroadcasts());
		sendServiceState(ServiceState.RIL_RADIO_TECHNOLOGY_HSUPA);
		sendServiceState(ServiceState.RIL_RADIO_TECHNOLOGY_HSUPA);
		assertEquals(List.of(false, true), CBSettingsTest.statusBarBroadcasts());
	}
}
