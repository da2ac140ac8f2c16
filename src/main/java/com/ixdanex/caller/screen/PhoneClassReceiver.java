package com.ixdanex.caller.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Date;

/**
 * Follows one call across the phone's broadcasts and reports its start, end or miss. A receiver is
 * made anew for each broadcast, so the call's state is kept in static fields, the last state in
 * Common.mCallstate.
 */
public abstract class PhoneClassReceiver extends BroadcastReceiver {

	/**
	 * These fields are static because each broadcast gets a new receiver instance. They carry one
	 * call across broadcasts.
	 */
	private static Date callStartTime;
	private static boolean isIncoming;
	private static String savedNumber;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The dialled number arrives before the call goes off-hook.
		if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
			// Kept for the off-hook that follows, since that PHONE_STATE broadcast does not carry
			// the dialled number.
			savedNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		} else {
			String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
			// Any other state, including a missing extra, counts as idle.
			int state = TelephonyManager.CALL_STATE_IDLE;
			if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(stateStr)) {
				state = TelephonyManager.CALL_STATE_OFFHOOK;
			} else if (TelephonyManager.EXTRA_STATE_RINGING.equals(stateStr)) {
				state = TelephonyManager.CALL_STATE_RINGING;
			}
			onCallStateChanged(context, state, number);
		}
	}

	/**
	 * Ringing starts an incoming call; off-hook not after ringing starts an outgoing one; idle
	 * after ringing is a missed call, otherwise the end of the call that was going on.
	 */
	public void onCallStateChanged(Context context, int state, String number) {
		if (Common.mCallstate == state) {
			// The same state reported twice is one change.
			return;
		}
		switch (state) {
		case TelephonyManager.CALL_STATE_RINGING:
			isIncoming = true;
			callStartTime = new Date();
			// Saved here because the idle that ends this call carries no number.
			savedNumber = number;
			onIncomingCallStarted(context, number, callStartTime);
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			// Off-hook after ringing is an answered incoming call, which is already reported.
			if (Common.mCallstate != TelephonyManager.CALL_STATE_RINGING) {
				isIncoming = false;
				callStartTime = new Date();
				onOutgoingCallStarted(context, savedNumber, callStartTime);
			}
			break;
		case TelephonyManager.CALL_STATE_IDLE:
			if (Common.mCallstate == TelephonyManager.CALL_STATE_RINGING) {
				// A missed call reports the ringing start time and no end time.
				onMissedCall(context, savedNumber, callStartTime);
			} else if (isIncoming) {
				onIncomingCallEnded(context, savedNumber, callStartTime, new Date());
			} else {
				onOutgoingCallEnded(context, savedNumber, callStartTime, new Date());
			}
			break;
		}
		// The state is stored after the callbacks, so each case above compares against the state
		// before this broadcast.
		Common.mCallstate = state;
	}

	protected abstract void onIncomingCallStarted(Context ctx, String number, Date start);

	protected abstract void onOutgoingCallStarted(Context ctx, String number, Date start);

	protected abstract void onIncomingCallEnded(Context ctx, String number, Date start, Date end);

	protected abstract void onOutgoingCallEnded(Context ctx, String number, Date start, Date end);

	protected abstract void onMissedCall(Context ctx, String number, Date start);
}
