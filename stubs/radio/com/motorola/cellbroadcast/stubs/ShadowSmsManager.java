/*
 * Stand-in for the phone's radio, a device this machine lacks: a Robolectric shadow of SmsManager
 * that keeps the set of cell broadcast channels the radio has enabled and logs each call.
 * Registered in src/test/resources/robolectric.properties.
 */
package com.motorola.cellbroadcast.stubs;

import android.telephony.SmsManager;
import android.util.Log;

import java.util.Set;
import java.util.TreeSet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SmsManager.class)
public class ShadowSmsManager {
	private static final String TAG = "Radio";

	public static final Set<Integer> enabledChannels = new TreeSet<>();
	/** Number of radio calls so far; the app makes them on threads of its own. */
	public static int calls;

	/** Waits up to five seconds until the radio has taken n calls in all. */
	public static void awaitCalls(int n) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		synchronized (enabledChannels) {
			while (calls < n && System.currentTimeMillis() < end) {
				enabledChannels.wait(100);
			}
		}
	}

	@Implementation
	protected boolean enableCellBroadcastRange(int start, int end, int ranType) {
		return set(true, start, end, ranType);
	}

	@Implementation
	protected boolean disableCellBroadcastRange(int start, int end, int ranType) {
		return set(false, start, end, ranType);
	}

	private static boolean set(boolean enable, int start, int end, int ranType) {
		Log.i(TAG, (enable ? "enable" : "disable") + " channels " + start + "-" + end + " ran " + ranType);
		synchronized (enabledChannels) {
			for (int channel = start; channel <= end; channel++) {
				if (enable) {
					enabledChannels.add(channel);
				} else {
					enabledChannels.remove(channel);
				}
			}
			calls++;
			enabledChannels.notifyAll();
		}
		return true;
	}
}
