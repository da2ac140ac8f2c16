/*
 * Opens a full-screen incoming or outgoing call activity when one of the start hooks it overrides
 * fires. When a call ends or is missed, it updates that activity's static views. The end and
 * missed hooks reach the screens only through their static fields, so they depend on the matching
 * screen having been created first.
 */
package com.ixdanex.caller.screen;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import java.util.Date;

public class CallRecevier extends PhoneClassReceiver {

	@Override
	protected void onIncomingCallStarted(final Context ctx, String number,
			Date start) {
		try {
		  		
		  		// The launch is delayed by 800 ms on a handler tied to the calling thread's
		  		// looper. NEW_TASK is needed because ctx is not necessarily an Activity, and
		  		// CLEAR_TOP closes activities above an existing instance of the screen in its
		  		// task.
		  		Handler incall=new Handler();
		  		incall.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						Intent i = new Intent(ctx, IncomingScreen.class);
						i.putExtra("number", number);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						ctx.startActivity(i);
					}
				}, 800);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onOutgoingCallStarted(final Context ctx, String number,
			Date start) {
		try {	
		  		Handler outcall=new Handler();
		  		outcall.postDelayed(new Runnable() {
					
					@Override
					public void run() {					
						Intent i = new Intent(ctx, OutgoingScreen.class);
						i.putExtra("number", number);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						ctx.startActivity(i);					
					}
				}, 800);		
			
		} catch (Exception e) {
		}
	}

	@Override
	protected void onIncomingCallEnded(final Context ctx, String number,
			Date start, Date end) {
		// If the screen's static views were never set, the first null access throws and is
		// swallowed, and the remaining steps, including RejectCall, are skipped.
		try {
			
			IncomingScreen.timer.stop(); 
			IncomingScreen.txtIcomingCall.setText("Call Ended");
			IncomingScreen.lButton.setVisibility(View.GONE);
			IncomingScreen.lButtonEndcall.setVisibility(View.GONE);
			IncomingScreen.lButtonExitcalllog.setVisibility(View.VISIBLE);
			IncomingScreen.RejectCall();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onOutgoingCallEnded(final Context ctx, String number,
			Date start, Date end) {
		try {
			
			OutgoingScreen.timer.stop();
			OutgoingScreen.txtIcomingCall.setText("Call Ended");
			OutgoingScreen.lButtonEndcall.setVisibility(View.GONE);
			OutgoingScreen.lButtonExitcalllog.setVisibility(View.VISIBLE);
			OutgoingScreen.RejectCall();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onMissedCall(Context ctx, String number, Date start) {
	// Unlike the ended cases, no timer is stopped and RejectCall is not invoked.
	try {	
			
			IncomingScreen.txtIcomingCall.setText("Call Missed");
			IncomingScreen.lButtonExitcalllog.setVisibility(View.VISIBLE);
			IncomingScreen.lButton.setVisibility(View.GONE);
			IncomingScreen.lButtonEndcall.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

}
