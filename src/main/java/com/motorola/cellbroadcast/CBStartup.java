/*
 * Reacts to system broadcasts to keep cell broadcast in step with the radio. Boot completion, or
 * the package's own updateril action, re-applies the stored settings through CBSettings.updateRIL.
 * Service state changes drive a small state machine kept in two static fields that last as long as
 * the process. It decides when to tell the status bar that cell broadcast is off, and when it is
 * back on.
 */
package com.motorola.cellbroadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.ServiceState;
import android.util.Log;

public class CBStartup extends BroadcastReceiver {

	private ServiceState mServiceState;
	private static final String TAG = "CBStartup";
	/**
	 * Static, so the value survives between broadcasts, each of which gets a new receiver
	 * instance. After a process restart it starts at false, and previousRadioTechnology starts at
	 * 0, RIL_RADIO_TECHNOLOGY_UNKNOWN.
	 */
	private static boolean isCBErased = false;
	private static int previousRadioTechnology;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action == null) {
			Log.i(TAG, "Action null");
		} else {
			Log.i(TAG, "CB Startup : Action : " + action);
			Log.i(TAG, "isCBErased :" + isCBErased);

			// On service state changes while in service, remember a radio
			// technology of GPRS or EDGE and, when switching from it to UMTS,
			// HSDPA, HSUPA or HSPA, tell the status bar that cell broadcast is
			// disabled; re-enable it on the next in-service state.

			if (action.equals("android.intent.action.SERVICE_STATE")) {
				// Rebuilds the service state from the intent's extras; the getState and
				// getRilDataRadioTechnology checks below read this snapshot.
				mServiceState = ServiceState.newFromBundle(intent.getExtras());
				Log.i(TAG, "Get radio state "
						+ mServiceState.getRilDataRadioTechnology());
				if (mServiceState.getState() == ServiceState.STATE_IN_SERVICE) {
					// Any later in-service event clears the flag and re-enables before the
					// technology checks run. For example, on GPRS previousRadioTechnology becomes
					// GPRS, and a move to UMTS sends enable=false and resets it to UNKNOWN, so the
					// next in-service event sends enable=true once and later ones on UMTS send
					// nothing.
					if(isCBErased)
					{
					Intent intent_erased = new Intent("android.intent.action.ACTION_CELLBROADCAST_STATUS_BAR_ENABLED");
		                    intent_erased.putExtra("enable", true);
		                    context.sendBroadcast(intent_erased);
					isCBErased = false;
					
					}
					if (mServiceState.getRilDataRadioTechnology() == ServiceState.RIL_RADIO_TECHNOLOGY_GPRS
							|| mServiceState.getRilDataRadioTechnology() == ServiceState.RIL_RADIO_TECHNOLOGY_EDGE)
					{
						previousRadioTechnology = mServiceState.getRilDataRadioTechnology();
						Log.i(TAG, "Previous state set: " + previousRadioTechnology);
					}
						
					if (mServiceState.getRilDataRadioTechnology() == ServiceState.RIL_RADIO_TECHNOLOGY_UMTS
	                        || mServiceState.getRilDataRadioTechnology() == ServiceState.RIL_RADIO_TECHNOLOGY_HSDPA
	                        || mServiceState.getRilDataRadioTechnology() == ServiceState.RIL_RADIO_TECHNOLOGY_HSUPA
	                        || mServiceState.getRilDataRadioTechnology() == ServiceState.RIL_RADIO_TECHNOLOGY_HSPA)
				    {
						if ((previousRadioTechnology == ServiceState.RIL_RADIO_TECHNOLOGY_EDGE)
							|| (previousRadioTechnology == ServiceState.RIL_RADIO_TECHNOLOGY_GPRS)) {
						Intent intent_erased = new Intent("android.intent.action.ACTION_CELLBROADCAST_STATUS_BAR_ENABLED");
						isCBErased = true;
						previousRadioTechnology = ServiceState.RIL_RADIO_TECHNOLOGY_UNKNOWN;
	                    intent_erased.putExtra("enable", false);
	                    context.sendBroadcast(intent_erased);
		        	}
			    }
				}
			}

			else if (action.equals("android.intent.action.BOOT_COMPLETED")
					|| action.equals("com.motorola.cellbroadcast.updateril")) {
				Log.i(TAG, "Handling Boot complete , com.motorola.cellbroadcast.updateril");
				// Re-sends the stored status and channel to the radio; this path never reads or
				// changes the service-state fields.
				CBSettings.updateRIL(context);
			}
		}

	}

}
