/*
 * Checks the call log tab against a fake call-log provider: Home is started, the tab opened, and
 * each filter tab's rows are read back as text joined with '|', so one string comparison covers
 * both order and content.
 */
package com.ixdanex.caller.screen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;

/** The call log tab. */
public class CallLogTest extends CallerTestBase {

	/** The phone's call log provider, newest call first, with the numbers' labels. */
	public static class Log extends PhoneProvider {
		/**
		 * Projection, selection and order are ignored, so every query gets the same four rows,
		 * newest first.
		 */
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor cursor = new MatrixCursor(new String[] {Calls.NUMBER, Calls.TYPE, Calls.DATE, Calls.DURATION, Calls.CACHED_NAME,
				Calls.CACHED_NUMBER_LABEL});
			cursor.addRow(new Object[] {"5550100001", Calls.INCOMING_TYPE, at(15, 7), 65, "Alice", "Office"});
			// This row has no cached name, so the row shows the number twice.
			cursor.addRow(new Object[] {"5550100002", Calls.OUTGOING_TYPE, at(12, 30), 30, null, null});
			// An empty name also falls back to the number, and 0:05 exercises the 12 AM hour.
			cursor.addRow(new Object[] {"5550100003", Calls.MISSED_TYPE, at(0, 5), 0, "", null});
			// Voicemail shows an empty type and appears only under All.
			cursor.addRow(new Object[] {"5550100004", Calls.VOICEMAIL_TYPE, at(0, 1), 20, "Bob", ""});
			return cursor;
		}
	}

	/** 5 March 2024 at the given local time. */
	private static long at(int hour, int minute) {
		Calendar calendar = Calendar.getInstance();
		// Milliseconds keep the current clock's value, which the minute-level text does not show.
		calendar.set(2024, Calendar.MARCH, 5, hour, minute, 0);
		return calendar.getTimeInMillis();
	}

	/** Taps the tab and reads the given texts of every row, scrolling as the user does. */
	private static String show(Home home, int tab, int... views) {
		home.findViewById(tab).performClick();
		ListView list = (ListView) home.findViewById(R.id.listView_calldata);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// setSelection scrolls row i into view; ListView holds only visible children, hence
			// the index taken relative to getFirstVisiblePosition.
			list.setSelection(i);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			View row = list.getChildAt(i - list.getFirstVisiblePosition());
			for (int view : views) {
				shown.append(((TextView) row.findViewById(view)).getText()).append('|');
			}
		}
		return shown.toString();
	}

	@Test
	public void callLogTabShowsTheLatestCallsAndFiltersThemByType() {
		// Registered before startHome so the tab's first query reaches the fake provider.
		ShadowContentResolver.registerProviderInternal(CallLog.AUTHORITY, new Log());
		Home home = startHome();
		home.findViewById(R.id.imgCallog).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Alice|5550100001|INCOMING|05 Mar 2024 3:07 PM|65 sec|"
				+ "5550100002|5550100002|OUTGOING|05 Mar 2024 12:30 PM|30 sec|"
				+ "5550100003|5550100003|MISSED|05 Mar 2024 12:05 AM|0 sec|"
				+ "Bob|5550100004||05 Mar 2024 12:01 AM|20 sec|",
				show(home, R.id.all, R.id.textView_callname, R.id.textView_callnumber, R.id.textView_calltype,
						R.id.textView_calldate, R.id.textView_callduration));
		assertEquals("5550100001|", show(home, R.id.incoming, R.id.textView_callnumber));
		assertEquals("5550100002|", show(home, R.id.outgoing, R.id.textView_callnumber));
		assertEquals("5550100003|", show(home, R.id.missed, R.id.textView_callnumber));
		// Returning to All after the filters shows all four rows again, in the same order.
		assertEquals("5550100001|5550100002|5550100003|5550100004|", show(home, R.id.all, R.id.textView_callnumber));
	}
}
