/*
 * Drives the call screens the way the phone would: each test sends phone-state or outgoing-call
 * broadcasts through the app, idles the main looper, launches the activity that broadcast started,
 * and checks the name, theme, visible views and finishing. A fake contacts provider supplies
 * Alice. A recording subclass of PhoneClassReceiver, fed intents directly, checks how the base
 * rules turn a run of states into started, ended and missed calls.
 */
package com.ixdanex.caller.screen;

import static android.telephony.TelephonyManager.EXTRA_STATE_IDLE;
import static android.telephony.TelephonyManager.EXTRA_STATE_OFFHOOK;
import static android.telephony.TelephonyManager.EXTRA_STATE_RINGING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.ixdanex.caller.screen.databaseadapter.DatabaseAdapter;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowServiceManager;

/** Incoming and outgoing calls, and the receiver's call-state rules. */
public class CallScreensTest extends CallerTestBase {

	/** The phone's contacts: 5550100001 is Alice. */
	public static class Contacts extends PhoneProvider {
		/**
		 * MatrixCursor takes the app's projection, and addRow needs exactly one value per column,
		 * so the lookup must ask for two columns with the name first.
		 */
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor cursor = new MatrixCursor(p);
			// Any other number gets an empty cursor, which the screens show as an empty name, as
			// for 5550100009.
			if (uri.getLastPathSegment().equals("5550100001")) {
				cursor.addRow(new Object[] {"Alice", 7});
			}
			return cursor;
		}
	}

	/** Records what the real base rules report. */
	private static class Recorder extends PhoneClassReceiver {
		final List<String> calls = new ArrayList<String>();

		protected void onIncomingCallStarted(Context ctx, String number, Date start) {
			calls.add("incoming " + number);
		}

		protected void onOutgoingCallStarted(Context ctx, String number, Date start) {
			calls.add("outgoing " + number);
		}

		protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {
			calls.add("incoming ended " + number);
		}

		protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {
			calls.add("outgoing ended " + number);
		}

		protected void onMissedCall(Context ctx, String number, Date start) {
			calls.add("missed " + number);
		}
	}

	/** The phone's broadcast: PHONE_STATE with the state, or NEW_OUTGOING_CALL when it is null. */
	private static Intent phone(String state, String number) {
		if (state == null) {
			return new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
		}
		// The number goes in EXTRA_INCOMING_NUMBER for every state, null included, since that is
		// where onReceive reads it.
		return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
	}

	/** Broadcasts as the phone does and runs the looper past the screens' 800 ms delay. */
	private void broadcast(String state, String number) {
		app.sendBroadcast(phone(state, number));
		// Without idling, the activity start the broadcast causes would still be pending when the
		// test looks for it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * A phone with Alice among its contacts and no hidden telephony service: RejectCall's
	 * getITelephony gives null and the app's own catch takes it. (Robolectric keeps the "phone"
	 * binder it failed to build, so without this only a run's first RejectCall fails that way.)
	 */
	private void setUpPhone() {
		ShadowServiceManager.setServiceAvailability(Context.TELEPHONY_SERVICE, false);
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Contacts());
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("us");
	}

	/** That phone, with the app started, its themes fetched and the default theme saved. */
	private Home startPhone() {
		setUpPhone();
		Home home = startHome();
		// The preference reads "0" until the app saves a default theme, so this wait lets the
		// later theme lookups find a row.
		waitFor(() -> !"0".equals(new CallerPrefs(app).getDefault_theme()));
		return home;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static int shown(Activity screen, int id) {
		return screen.findViewById(id).getVisibility();
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// Idles briefly so the work a click posts to the main looper runs before the assertions.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The screen shows the background image and text colour of the theme saved in the folder. */
	private static void assertTheme(Activity screen, String folder, String colour) {
		BitmapDrawable background = (BitmapDrawable) screen.findViewById(R.id.background).getBackground();
		// sameAs compares pixels, so the screen must show this same file decoded, not just any
		// background; the cast fails if the background is not a BitmapDrawable.
		assertTrue(BitmapFactory.decodeFile(Common.CreateDirectory() + "/" + folder + "/background.png").sameAs(background.getBitmap()));
		assertEquals(Color.parseColor(colour), ((TextView) screen.findViewById(R.id.lblContName)).getCurrentTextColor());
	}

	@Test
	public void incomingCallShowsTheDefaultThemeAndFollowsTheAnsweredCall() {
		startPhone();
		broadcast(EXTRA_STATE_RINGING, "5550100001");
		// Ringing from IDLE is a new incoming call, which starts IncomingScreen; the test takes
		// that intent and launches the screen itself.
		Intent call = nextStarted();
		IncomingScreen screen = launch(call, IncomingScreen.class);
		assertEquals("Alice", text(screen, R.id.lblContName));
		assertEquals("5550100001", text(screen, R.id.lblContNumber));
		String theme = new CallerPrefs(app).getDefault_theme();
		// No theme is set for Alice, so the default theme's folder and its stored text colour are
		// expected.
		assertTheme(screen, ".DefaultTheme", new DatabaseAdapter(app).getThemeById(theme).get(0).getTextcolor());

		click(screen, R.id.btnReceive);
		assertEquals(View.VISIBLE, shown(screen, R.id.chronometer1));
		assertEquals(View.VISIBLE, shown(screen, R.id.lButtonEndcall));
		// Off-hook after ringing is the answered call, which was already reported, and idle then
		// ends it as incoming; no new screen opens, and the open one changes instead.
		broadcast(EXTRA_STATE_OFFHOOK, null);
		broadcast(EXTRA_STATE_IDLE, null);
		assertNull(shadowOf(app).peekNextStartedActivity());
		assertEquals("Call Ended", text(screen, R.id.incomingtxt));
		assertEquals(View.GONE, shown(screen, R.id.lButtonEndcall));
		assertEquals(View.VISIBLE, shown(screen, R.id.lButtonExitcalllog));

		click(screen, R.id.btnCalllog);
		// The call log button starts an activity with the extra activity=call and finishes this
		// screen.
		assertEquals("call", nextStarted().getStringExtra("activity"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void rejectedCallEndsAsMissedAndTheScreenCloses() {
		startPhone();
		broadcast(EXTRA_STATE_RINGING, "5550100009");
		IncomingScreen screen = launch(nextStarted(), IncomingScreen.class);
		assertEquals("", text(screen, R.id.lblContName));
		// The more button toggles the popup: the first click shows it and the second hides it.
		click(screen, R.id.more);
		assertEquals(View.VISIBLE, shown(screen, R.id.popupwrap));
		click(screen, R.id.more);
		assertEquals(View.GONE, shown(screen, R.id.popupwrap));

		click(screen, R.id.btnReject);
		assertEquals("Call Rejected", text(screen, R.id.incomingtxt));
		assertEquals(View.GONE, shown(screen, R.id.lButton));
		// Idle straight after ringing counts as missed, so the rejected call reads Call Missed.
		broadcast(EXTRA_STATE_IDLE, null);
		assertEquals("Call Missed", text(screen, R.id.incomingtxt));
		assertEquals(View.VISIBLE, shown(screen, R.id.lButtonExitcalllog));
		click(screen, R.id.btnExit);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void outgoingCallShowsTheContactsThemeAndItsEnd() throws Exception {
		startPhone();
		// Theme 1 is bound to Alice's number in the form Common.FixPhoneNumber gives, with its
		// first '0' dropped; the test relies on the outgoing screen looking up that same form.
		new DatabaseAdapter(app).addContactTheme("1", Common.FixPhoneNumber(app, "555-010-0001").replaceFirst("0", ""));
		new File(Common.CreateDirectory() + "/.Ocean").mkdirs();
		// The theme's background is copied from the stub server's image, so assertTheme compares
		// against the same file.
		Files.copy(new File("stubs/server/themeserver/images/ocean_background.png").toPath(),
				new File(Common.CreateDirectory() + "/.Ocean/background.png").toPath());
		broadcast(null, "5550100001");
		// The outgoing broadcast only saves the number; off-hook not after ringing then starts the
		// outgoing call with it, hence the number 5550100001 in the intent.
		broadcast(EXTRA_STATE_OFFHOOK, null);
		Intent call = nextStarted();
		assertEquals("5550100001", call.getStringExtra("number"));
		OutgoingScreen screen = launch(call, OutgoingScreen.class);
		assertEquals("Alice", text(screen, R.id.lblContName));
		assertTheme(screen, ".Ocean", "#FFFFFF");
		click(screen, R.id.more);
		assertEquals(View.VISIBLE, shown(screen, R.id.popupwrap));

		// Idle after an outgoing off-hook ends the call as outgoing.
		broadcast(EXTRA_STATE_IDLE, null);
		assertEquals("Call Ended", text(screen, R.id.incomingtxt));
		assertEquals(View.GONE, shown(screen, R.id.lButtonEndcall));
		assertEquals(View.VISIBLE, shown(screen, R.id.lButtonExitcalllog));
		click(screen, R.id.btnCalllog);
		assertEquals("call", nextStarted().getStringExtra("activity"));
		assertTrue(screen.isFinishing());

		broadcast(null, "5550100002");
		broadcast(EXTRA_STATE_OFFHOOK, null);
		screen = launch(nextStarted(), OutgoingScreen.class);
		click(screen, R.id.btnEndCall);
		assertEquals("Call Ended", text(screen, R.id.incomingtxt));
		assertEquals(View.VISIBLE, shown(screen, R.id.lButtonExitcalllog));
		click(screen, R.id.btnExit);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void callScreensWorkBeforeAnyThemeIsFetched() {
		// Home is not started, so no themes or default theme exist; both screens must still open
		// and react.
		setUpPhone();
		broadcast(EXTRA_STATE_RINGING, "5550100001");
		IncomingScreen incoming = launch(nextStarted(), IncomingScreen.class);
		assertEquals("Alice", text(incoming, R.id.lblContName));
		click(incoming, R.id.btnReject);
		assertEquals("Call Rejected", text(incoming, R.id.incomingtxt));
		// This idle returns the state to IDLE. Without it, the next off-hook would follow ringing
		// and count as an answered incoming call, and no outgoing screen would start.
		broadcast(EXTRA_STATE_IDLE, null);

		broadcast(null, "5550100002");
		broadcast(EXTRA_STATE_OFFHOOK, null);
		OutgoingScreen outgoing = launch(nextStarted(), OutgoingScreen.class);
		assertEquals("5550100002", text(outgoing, R.id.lblContNumber));
		click(outgoing, R.id.btnEndCall);
		assertEquals("Call Ended", text(outgoing, R.id.incomingtxt));
	}

	@Test
	public void callScreensWorkWithoutTheNumber() {
		startPhone();
		// Ringing with no number; the screen must still handle reject and back.
		broadcast(EXTRA_STATE_RINGING, null);
		IncomingScreen incoming = launch(nextStarted(), IncomingScreen.class);
		click(incoming, R.id.btnReject);
		assertEquals("Call Rejected", text(incoming, R.id.incomingtxt));
		incoming.onBackPressed();
		assertTrue(incoming.isFinishing());

		OutgoingScreen outgoing = launch(new Intent(app, OutgoingScreen.class), OutgoingScreen.class);
		click(outgoing, R.id.btnEndCall);
		assertEquals("Call Ended", text(outgoing, R.id.incomingtxt));
		outgoing.onBackPressed();
		assertTrue(outgoing.isFinishing());
	}

	@Test
	public void receiverTellsCallsApartByTheStateBefore() {
		// The receiver is called directly rather than through the app, so only the recorder
		// reports, while the state still passes through Common.mCallstate.
		Recorder receiver = new Recorder();
		// Ringing 1 reports incoming 1, the repeat is ignored, off-hook after ringing is silent,
		// idle ends incoming 1 and its repeat is ignored. Ringing 2 then idle gives missed 2.
		// Outgoing 3 saves the number, off-hook reports outgoing 3, the repeat is ignored, and
		// idle ends outgoing 3.
		String[][] broadcasts = {{EXTRA_STATE_RINGING, "1"}, {EXTRA_STATE_RINGING, "1"}, {EXTRA_STATE_OFFHOOK, null},
			{EXTRA_STATE_IDLE, null}, {EXTRA_STATE_IDLE, null}, {EXTRA_STATE_RINGING, "2"}, {EXTRA_STATE_IDLE, null},
			{null, "3"}, {EXTRA_STATE_OFFHOOK, null}, {EXTRA_STATE_OFFHOOK, null}, {EXTRA_STATE_IDLE, null}};
		for (String[] broadcast : broadcasts) {
			receiver.onReceive(app, phone(broadcast[0], broadcast[1]));
		}
		assertEquals(Arrays.asList("incoming 1", "incoming ended 1", "incoming 2", "missed 2", "outgoing 3", "outgoing ended 3"),
				receiver.calls);
	}
}
