package com.android.internal.telephony;

import android.os.RemoteException;

/**
 * Stand-in for the device's hidden telephony interface, which the code reaches by reflection
 * through TelephonyManager.getITelephony. Only the three calls the code makes; there is no phone
 * service here, so nothing implements it.
 */
public interface ITelephony {

	boolean endCall() throws RemoteException;

	void answerRingingCall() throws RemoteException;

	void silenceRinger() throws RemoteException;
}
