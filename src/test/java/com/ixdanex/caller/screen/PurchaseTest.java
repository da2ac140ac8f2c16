/*
 * Checks buying from the Sunset row's Buy dialog. The positive button goes to the pro purchase and
 * the negative one to a single-theme purchase. BillingService.setPaid, called before Home starts,
 * decides the answer. An unpaid answer finishes the purchase activity with a toast and unlocks
 * nothing. A paid theme is stored in the database by id. Paid pro sets the preference flag, turns
 * every row to Set Default and keeps a later Home from loading a banner.
 */
package com.ixdanex.caller.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.BillingService;
import com.google.android.gms.ads.AdView;
import com.ixdanex.caller.screen.databaseadapter.DatabaseAdapter;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Buying a theme or pro. */
public class PurchaseTest extends CallerTestBase {

	@Test
	public void unpaidBuyAllAndBuyOneUnlockNothing() {
		Home home = startHome();
		idle();
		// The app without pro asks for a banner, so at least one loadAd reached the view.
		assertTrue(((AdView) home.findViewById(R.id.adView)).loadCount() > 0);
		InAppBuyPro pro = launch(buy(home, AlertDialog.BUTTON_POSITIVE), InAppBuyPro.class);
		assertTrue(pro.isFinishing());
		assertEquals("The purchase was not completed.", ShadowToast.getTextOfLatestToast());
		// Nothing was paid, so the pro flag stays false.
		assertFalse(new CallerPrefs(app).isIsinapppro());

		Intent one = buy(home, AlertDialog.BUTTON_NEGATIVE);
		// Sunset's theme id "3" travels as an extra, and its title becomes the dialog title.
		assertEquals("3", one.getStringExtra("theme_id"));
		assertEquals("Sunset", Common.dialog_title);
		InAppBuy buy = launch(one, InAppBuy.class);
		assertTrue(buy.isFinishing());
		assertEquals("Sunset was not purchased.", ShadowToast.getTextOfLatestToast());
		assertTrue(new DatabaseAdapter(app).getAllPurchasedThemes().isEmpty());
		// Only Sunset, the first row, still needs buying.
		assertEquals("Buy,Set Default,Set Default", buttons(home));
	}

	@Test
	public void paidThemeIsStoredAndShowsSetDefault() {
		BillingService.setPaid("theme_sunset", true);
		Home home = startHome();
		idle();
		launch(buy(home, AlertDialog.BUTTON_NEGATIVE), InAppBuy.class);
		assertEquals("Sunset is unlocked.", ShadowToast.getTextOfLatestToast());
		// Only the bought theme's id is stored, and pro stays off.
		assertEquals(Arrays.asList("3"), new DatabaseAdapter(app).getAllPurchasedThemes());
		assertFalse(new CallerPrefs(app).isIsinapppro());
		assertEquals("Set Default,Set Default,Set Default", buttons(home));
	}

	@Test
	public void paidProUnlocksEveryThemeAndStopsTheBanner() {
		BillingService.setPaid(InAppBuyPro.PRODUCT_ID, true);
		Home home = startHome();
		idle();
		launch(buy(home, AlertDialog.BUTTON_POSITIVE), InAppBuyPro.class);
		assertTrue(new CallerPrefs(app).isIsinapppro());
		// Pro unlocks without storing any theme, yet every row offers Set Default.
		assertTrue(new DatabaseAdapter(app).getAllPurchasedThemes().isEmpty());
		assertEquals("Set Default,Set Default,Set Default", buttons(home));

		// A new Home is built after the purchase, so its banner state reflects the pro flag: no
		// load and the ad wrapper hidden.
		Home next = Robolectric.buildActivity(Home.class).setup().get();
		idle();
		assertEquals(0, ((AdView) next.findViewById(R.id.adView)).loadCount());
		assertEquals(View.GONE, next.findViewById(R.id.addwrap).getVisibility());
	}

	/** Taps Sunset's "Buy" and answers the offer; returns the activity it starts. */
	private Intent buy(Home home, int button) {
		// Row 0 is Sunset, whose button must still read Buy before the tap.
		TextView buy = (TextView) row(home, 0).findViewById(R.id.txtSetdefault);
		assertEquals("Buy", buy.getText().toString());
		buy.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		return nextStarted();
	}

	/** The Themes tab again, and the label of each row's button. */
	private static String buttons(Home home) {
		// Reopening the Themes tab rebuilds the list, so the labels reflect the purchase just
		// made.
		home.findViewById(R.id.imgTheme).performClick();
		idle();
		ListView list = (ListView) home.findViewById(R.id.themelist);
		StringBuilder labels = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			labels.append(i > 0 ? "," : "").append(((TextView) row(home, i).findViewById(R.id.txtSetdefault)).getText());
		}
		return labels.toString();
	}

	private static View row(Home home, int pos) {
		ListView list = (ListView) home.findViewById(R.id.themelist);
		// A null convertView asks the adapter for a newly built row, reflecting its current data.
		return list.getAdapter().getView(pos, null, list);
	}

	private static void idle() {
		// Runs the tasks queued on the main looper so posted UI work is done before the next
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
