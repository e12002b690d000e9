/*
 * Launches the settings activity and waits for its first radio call. It then prints the screen
 * title, each preference with a checkbox mark and summary, every broadcast sent with its enable
 * extra, and the channels the fake radio has enabled. It asserts nothing.
 */
package com.motorola.cellbroadcast;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.motorola.cellbroadcast.stubs.ShadowSmsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as its launcher does, on Robolectric, and prints what it shows and sends. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		CBSettings screen = Robolectric.buildActivity(CBSettings.class).setup().get();
		// The first radio call runs on another thread; waiting for it lets the printout show the
		// radio's state after launch.
		ShadowSmsManager.awaitCalls(1);

		PreferenceScreen prefs = screen.getPreferenceScreen();
		System.out.println("Screen: " + screen.getTitle());
		for (int i = 0; i < prefs.getPreferenceCount(); i++) {
			Preference p = prefs.getPreference(i);
			String checked = p instanceof CheckBoxPreference
					? " [" + (((CheckBoxPreference) p).isChecked() ? "x" : " ") + "]" : "";
			System.out.println("  " + p.getTitle() + checked + " - " + p.getSummary());
		}
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// A broadcast without an enable extra prints enable=false.
			System.out.println("Broadcast: " + sent.getAction() + " enable=" + sent.getBooleanExtra("enable", false));
		}
		System.out.println("Radio channels enabled: " + ShadowSmsManager.enabledChannels);
	}
}
