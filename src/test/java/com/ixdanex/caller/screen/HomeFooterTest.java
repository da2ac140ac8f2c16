/*
 * Tests Home's footer buttons, its header and ads, Back, and the PopupOptions screen. Clicks go
 * through a helper that runs the main looper, so fragment swaps and title changes land before they
 * are checked. The title is read from the static Home.notificationtime view, which is whatever
 * TextView a Home last stored there.
 */
package com.ixdanex.caller.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.BillingService;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Home's footer, header, ads and back; the call options screen. */
public class HomeFooterTest extends CallerTestBase {

	private static void click(Home home, int id) {
		home.findViewById(id).performClick();
		// Idling lets the fragment change and title update that the click posts take effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String title() {
		return Home.notificationtime.getText().toString();
	}

	@Test
	public void settingsOpensMoreAppsRateUnlockAndDisclaimer() {
		Home home = startHome();
		click(home, R.id.imgMoreApp);
		assertEquals("Settings", title());
		click(home, R.id.lMoreApps);
		// More Apps opens the Common.MOREAPP address.
		assertEquals(Uri.parse(Common.MOREAPP), nextStarted().getData());
		click(home, R.id.lRatethis);
		assertEquals("market://details?id=com.ixdanex.caller.screen", nextStarted().getDataString());
		click(home, R.id.lUnlock);
		assertEquals(InAppBuyPro.class.getName(), nextStarted().getComponent().getClassName());
		click(home, R.id.lDisclaimer);
		assertEquals("Terms And Conditions", title());
		// The disclaimer item switches to the TermsCondition fragment inside Home rather than
		// starting an activity.
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment1) instanceof TermsCondition);
	}

	@Test
	public void termsShowTheText() {
		Home home = startHome();
		click(home, R.id.imgRateme);
		assertEquals("Terms And Conditions", title());
		String text = ((TextView) home.findViewById(R.id.txtDisclaimerText)).getText().toString();
		assertTrue(text, text.startsWith("Disclaimer\nAll the Images and pictures"));
	}

	@Test
	public void shareOffersAChooserWithTheMessage() {
		Home home = startHome();
		click(home, R.id.imgFacebook);
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text is Common.SHAREMSG followed by the app's package name.
		assertEquals(Common.SHAREMSG + "com.ixdanex.caller.screen", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void headerShowsTheBatteryLevel() {
		// The sticky broadcast is sent before Home starts, so Home's receiver gets it when it
		// registers. Level 90 of scale 200 shows as 45%.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 90).putExtra(BatteryManager.EXTRA_SCALE, 200));
		Home home = startHome();
		assertEquals("45%", ((TextView) home.findViewById(R.id.txtBatterystatus)).getText().toString());
		ImageView icon = home.findViewById(R.id.notificationbattery);
		// At 45% the header shows the battery50 icon.
		assertEquals(R.drawable.battery50, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void adsAreAskedForUntilProIsBought() {
		// interstitial is static and would otherwise still hold the ad from an earlier Home.
		Home.interstitial = null;
		Home home = startHome();
		assertTrue(((AdView) home.findViewById(R.id.adView)).loadCount() > 0);
		assertTrue(Home.interstitial.loadCount() > 0);

		// Marking pro as paid and opening InAppBuyPro changes nothing on the running Home; only
		// the next start reads it.
		BillingService.setPaid(InAppBuyPro.PRODUCT_ID, true);
		click(home, R.id.imgMoreApp);
		click(home, R.id.lUnlock);
		launch(nextStarted(), InAppBuyPro.class);
		// a new start of the app, as after the purchase
		Home.interstitial = null;
		Common.ADD_COUNTER = 0;
		home = startHome();
		// After the purchase the ad container is hidden and neither the banner nor the
		// interstitial is ever asked to load.
		assertEquals(View.GONE, home.findViewById(R.id.addwrap).getVisibility());
		assertEquals(0, ((AdView) home.findViewById(R.id.adView)).loadCount());
		assertEquals(null, Home.interstitial);
		// nor when a call opens the call log
		launch(new Intent(app, Home.class).putExtra("activity", "call"), Home.class);
		assertEquals(null, Home.interstitial);
	}

	@Test
	public void popupOptionsShowsFourOptions() {
		// PopupOptions is built with no extras and still shows its four options.
		PopupOptions popup = Robolectric.buildActivity(PopupOptions.class).setup().get();
		for (int id : new int[] {R.id.keypad, R.id.contacts, R.id.loudspeaker, R.id.mute}) {
			assertTrue(popup.findViewById(id).isShown());
		}
	}

	@Test
	public void backReturnsToThemesThenLeaves() {
		Home home = startHome();
		click(home, R.id.imgRateme);
		home.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// From the terms fragment, Back returns to the theme list and its title.
		assertEquals("Themes", title());
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment1) instanceof ThemeList);
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}
}
