/*
 * Tests the Contacts tab and the theme chooser opened for one contact. Contact rows come from a
 * test provider registered for the contacts authority, and startHome brings the app up through
 * Splash. Each test then clicks rows, reads the dialogs and started intents, and launches the next
 * activity by hand. Contact-to-theme links are written straight into DatabaseAdapter under key(),
 * the form the app itself looks up, so rows can show a theme without going through the chooser.
 * The server object lives across tests, so download counts are read before an action and compared
 * after it.
 */
package com.ixdanex.caller.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixdanex.caller.screen.databaseadapter.DatabaseAdapter;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

/** The Contacts tab and choosing a theme for a contact. */
public class ContactsTest extends CallerTestBase {

	/** The phone's contacts provider: a fresh cursor of the given rows for each query. */
	public static class Contacts extends PhoneProvider {
		/**
		 * Each row must follow the cursor's column order: name, number, contact id. The name may
		 * be null.
		 */
		final List<Object[]> rows = new ArrayList<Object[]>();

		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// A new cursor is built on every query, so a later query (for example after the search
			// is cleared) starts before the first row and sees every row.
			MatrixCursor cursor = new MatrixCursor(new String[] {Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID});
			for (Object[] row : rows) {
				// MatrixCursor.addRow needs exactly as many values as there are columns, which is
				// three here.
				cursor.addRow(row);
			}
			return cursor;
		}
	}

	/**
	 * Arguments alternate name and number, and the contact id is the index i. For three contacts
	 * the ids are 0, 2 and 4. An odd count throws at nameNumber[i + 1].
	 */
	private void givenContacts(String... nameNumber) {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("us");
		Contacts contacts = new Contacts();
		for (int i = 0; i < nameNumber.length; i += 2) {
			contacts.rows.add(new Object[] {nameNumber[i], nameNumber[i + 1], i});
		}
		// Registering replaces any provider under ContactsContract.AUTHORITY. It runs before
		// startHome in these tests, so Home's first query already reaches it.
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, contacts);
	}

	private String key(String number) {
		// replaceFirst is not anchored, so it drops the first "0" wherever it appears in the
		// number FixPhoneNumber returns. The themeForContact test shows the app stores its link
		// under this same form.
		return Common.FixPhoneNumber(app, number).replaceFirst("0", "");
	}

	/** Scrolls the list to the row, as the user does, and returns it. */
	private static View row(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The child index is the adapter position minus the first visible position. Position 2
		// with row 1 at the top gives child 1.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static ListView tab(Home home, int button, int list) {
		home.findViewById(button).performClick();
		// Idling lets the tab's fragment change take effect before the list is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) home.findViewById(list);
	}

	@Test
	public void contactsTabListsSearchesAndOpensThemeChoiceOrPreview() {
		givenContacts("Alice", "555-010-0001", null, "555-010-0003", "Bob", "555-010-0002");
		Home home = startHome();
		// The link is written after startHome, so Splash has already stored the catalogue. The
		// contact list is only built when its tab opens, so it still shows this link.
		new DatabaseAdapter(app).addContactTheme("2", key("555-010-0002"));
		ListView list = tab(home, R.id.imgContact, R.id.contactlist);
		assertEquals("Alice", text(row(list, 0), R.id.textView_calltype));
		assertEquals("Select Theme", text(row(list, 0), R.id.txtSelect));
		assertEquals("unknown", text(row(list, 1), R.id.textView_calltype));
		// Theme id "2" is Forest in the served catalogue.
		assertEquals("Forest", text(row(list, 2), R.id.txtSelect));

		// a contact without a name is passed over by the search
		((EditText) home.findViewById(R.id.edtSearch)).setText("BO");
		// "BO" finds Bob whatever the case. The nameless contact cannot match.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Bob", text(row(list, 0), R.id.textView_calltype));
		((EditText) home.findViewById(R.id.edtSearch)).setText("");
		assertEquals(3, list.getAdapter().getCount());

		// A contact with no theme opens Home in "contact" mode, carrying that contact's number.
		row(list, 0).findViewById(R.id.subrow).performClick();
		Intent choose = nextStarted();
		assertEquals("contact", choose.getStringExtra("activity"));
		assertEquals("555-010-0001", choose.getStringExtra("contact_number"));
		Home chooser = launch(choose, Home.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Select Theme For Alice", ((TextView) chooser.findViewById(R.id.txtContactName)).getText().toString());

		row(list, 2).findViewById(R.id.txtSelect).performClick();
		Intent preview = nextStarted();
		assertEquals(PreviewScreen.class.getName(), preview.getComponent().getClassName());
		assertEquals("2", preview.getStringExtra("themeid"));
		// The six images are loaded into Common's bitmap list before PreviewScreen starts.
		assertEquals(6, Common.getArListBitmap().size());
		PreviewScreen screen = launch(preview, PreviewScreen.class);
		assertEquals("Bob", ((TextView) screen.findViewById(R.id.lblContName)).getText().toString());
		assertEquals("555-010-0002", ((TextView) screen.findViewById(R.id.lblContNumber)).getText().toString());

		// the theme is gone by the time the drawn row is clicked: the dialog closes again
		View bob = row(list, 2);
		// The row was drawn while Bob still had Forest. Re-linking him to an id the catalogue
		// lacks makes the click find no theme.
		new DatabaseAdapter(app).addContactTheme("99", key("555-010-0002"));
		bob.findViewById(R.id.txtSelect).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private Home chooseThemeFor(String name, String number) {
		Home home = launch(new Intent(app, Home.class).putExtra("activity", "contact")
				.putExtra("contact_name", name).putExtra("contact_number", number), Home.class);
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	private static AlertDialog select(ListView list, int position) {
		row(list, position).findViewById(R.id.txtSetdefault).performClick();
		// The dialog returned is the one this click opened: confirm, buy or limit.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void themeForContactSortsSavesTheThemeOnlineAndLinksTheContact() {
		givenContacts("Alice", "555-010-0001");
		startHome();
		ListView list = (ListView) chooseThemeFor("Alice", "555-010-0001").findViewById(R.id.themelist);
		// The sort spinner is a sibling of the theme list, in the list's parent layout.
		Spinner sort = (Spinner) ((View) list.getParent()).findViewById(R.id.spnSortby);
		sort.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		// Sort option 1 keeps two of the three themes.
		assertEquals(2, list.getAdapter().getCount());
		sort.setSelection(2);
		// Sort option 2 puts a paid theme first, labelled "Buy". Confirming it opens the store
		// page for the pro package.
		assertEquals("Buy", text(row(list, 0), R.id.txtSetdefault));
		select(list, 0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent store = nextStarted();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.ixdanex.caller.screen.pro", store.getDataString());

		sort.setSelection(0);
		assertEquals("Ocean", text(row(list, 2), R.id.txtThemename));
		// Theme "1" is Ocean. The count is read first because the server's counts carry over
		// between tests.
		int downloads = server.downloads("1");
		AlertDialog confirm = select(list, 2);
		assertEquals("Set this theme for Alice?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Home home = launch(nextStarted(), Home.class);
		// Setting a theme online counts one download and saves its six images under a hidden
		// folder named after the theme.
		assertEquals(downloads + 1, server.downloads("1"));
		for (String image : new String[] {"background", "receive", "reject", "endcall", "exit", "calllog"}) {
			assertTrue(image, new File(Common.CreateDirectory() + "/.Ocean/" + image + ".png").exists());
		}
		assertEquals("Ocean", new DatabaseAdapter(app).getContactTheme(key("555-010-0001")).get(0).getTitle());
		ListView contacts = tab(home, R.id.imgContact, R.id.contactlist);
		assertEquals("Ocean", text(row(contacts, 0), R.id.txtSelect));
	}

	@Test
	public void offlineOnlyLinksAndTheFifthContactThemeIsTheFreeLimit() {
		// No contacts provider is registered here. Offline, choosing Forest only links the number:
		// nothing is downloaded and no image folder is made.
		startHome();
		setOffline();
		int downloads = server.downloads("2");
		ListView list = (ListView) chooseThemeFor("Bob", "555-010-0002").findViewById(R.id.themelist);
		select(list, 1).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(Home.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("Forest", new DatabaseAdapter(app).getContactTheme(key("555-010-0002")).get(0).getTitle());
		assertEquals(downloads, server.downloads("2"));
		assertFalse(new File(Common.CreateDirectory() + "/.Forest").exists());

		DatabaseAdapter db = new DatabaseAdapter(app);
		// Together with Bob's link this makes four linked numbers (0002 to 0005), and choosing
		// still asks to confirm.
		for (int i = 3; i <= 5; i++) {
			db.addContactTheme("1", key("555-010-000" + i));
		}
		assertEquals("Set this theme for Bob?", shadowOf(select(list, 1)).getMessage().toString());
		// A fifth link makes the next choice show the purchase prompt instead, even for Bob, who
		// is already linked.
		db.addContactTheme("1", key("555-010-0006"));
		assertEquals("Your limit is over. Do you want purchase pro version?", shadowOf(select(list, 1)).getMessage().toString());
	}
}
