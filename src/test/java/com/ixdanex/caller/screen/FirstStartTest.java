/*
 * Drives the app's start-up chain: Splash, Disclaimer, Splash again, SplashTerms, Home. Preference
 * flags decide which screen each start opens. Robolectric only records started activities, so each
 * next screen is launched by hand from the intent the previous one started. Further tests cover an
 * offline start, a service that fails, and a catalogue fetch that only inserts themes above the
 * stored theme_id.
 */
package com.ixdanex.caller.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ixdanex.caller.screen.bean.ThemeBean;
import com.ixdanex.caller.screen.databaseadapter.DatabaseAdapter;

import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/** First start, terms, offline start. */
public class FirstStartTest extends CallerTestBase {

	@Test
	public void firstStartGoesThroughDisclaimerAndTermsToHome() {
		// With fresh preferences the disclaimer is not accepted, so Splash finishes at once and
		// starts Disclaimer.
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		assertTrue(splash.isFinishing());
		Disclaimer disclaimer = launch(nextStarted(), Disclaimer.class);
		disclaimer.findViewById(R.id.btnAgree).performClick();
		assertEquals("true", new CallerPrefs(app).getDisclaimer_flag());

		// Once the disclaimer is accepted, Splash starts again. The splash flag is not yet "1", so
		// it goes on to SplashTerms.
		launch(nextStarted(), Splash.class);
		SplashTerms terms = launch(nextStarted(), SplashTerms.class);
		// unticked, Continue only asks for the tick
		terms.findViewById(R.id.imgcontinue).performClick();
		assertEquals("Please accept our terms and condition to continue.", ShadowToast.getTextOfLatestToast());
		assertFalse(terms.isFinishing());
		assertNull(shadowOf(app).peekNextStartedActivity());
		// the catalogue is stored and the first theme's six images are the default
		assertEquals(3, new DatabaseAdapter(app).getAllTheme().size());
		// theme_id holds the highest stored id, 3. A later fetch skips ids up to it.
		assertEquals("3", new CallerPrefs(app).getTheme_id());
		assertEquals("1", new CallerPrefs(app).getDefault_theme());
		for (String image : new String[] {"background", "receive", "reject", "endcall", "exit", "calllog"}) {
			assertTrue(image, new File(Common.CreateDirectory() + "/.DefaultTheme/" + image + ".png").exists());
		}

		((CheckBox) terms.findViewById(R.id.chkAgree)).setChecked(true);
		terms.findViewById(R.id.imgcontinue).performClick();
		// Splash flag "1" makes later starts skip the terms screen.
		assertEquals("1", new CallerPrefs(app).getSplash_flag());
		Home home = launch(nextStarted(), Home.class);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Home's theme list shows all three stored themes once the looper has run.
		assertEquals(3, ((ListView) home.findViewById(R.id.themelist)).getAdapter().getCount());
	}

	@Test
	public void disclaimerExitClosesWithoutTheFlag() {
		Robolectric.buildActivity(Splash.class).setup();
		Disclaimer disclaimer = launch(nextStarted(), Disclaimer.class);
		disclaimer.findViewById(R.id.btnExit).performClick();
		assertTrue(disclaimer.isFinishing());
		assertNull(shadowOf(app).peekNextStartedActivity());
		// The flag keeps its unaccepted value "false", so the next start goes to Disclaimer again.
		assertEquals("false", new CallerPrefs(app).getDisclaimer_flag());
	}

	@Test
	public void offlineStartAlertsAndOpensHomeAfterTheSplashTime() {
		// unpaused frames would run the splash's floating animations, moving the clock about 16 s
		ShadowChoreographer.setPaused(true);
		setOffline();
		CallerPrefs prefs = new CallerPrefs(app);
		prefs.setDisclaimer_flag("true");
		prefs.setSplash_flag("1");
		Robolectric.buildActivity(Splash.class).setup();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		// Offline, Splash shows this alert instead of fetching the catalogue.
		assertEquals("Internet Connection Error", shadowOf(alert).getTitle());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6900));
		// No activity has started 6.9 s in. nextStarted then moves the clock on in 100 ms steps
		// until Home starts.
		assertNull(shadowOf(app).peekNextStartedActivity());
		launch(nextStarted(), Home.class);
		// No catalogue was fetched, so no themes are stored.
		assertEquals(0, new DatabaseAdapter(app).getAllTheme().size());
	}

	@Test
	public void startWithTheServiceFailingOpensHome() {
		// The server does not answer under "moved/", so the fetch fails. Splash still starts Home.
		Common.WEBSERVICE_URL = server.url() + "moved/";
		CallerPrefs prefs = new CallerPrefs(app);
		prefs.setDisclaimer_flag("true");
		prefs.setSplash_flag("1");
		Robolectric.buildActivity(Splash.class).setup();
		launch(nextStarted(), Home.class);
	}

	/**
	 * Only themes above the stored theme_id are inserted; a later start adds no rows, takes the
	 * download counts and, with the server answering success "0", still opens Home.
	 */
	@Test
	public void fetchInsertsNewerThemesOnlyAndUpdatesDownloads() throws Exception {
		// With theme_id "1", only themes 2 and 3 are new, so two rows are stored and theme_id
		// moves up to "3".
		new CallerPrefs(app).setTheme_id("1");
		startHome();
		DatabaseAdapter db = new DatabaseAdapter(app);
		assertEquals(2, db.getAllTheme().size());
		assertEquals("3", new CallerPrefs(app).getTheme_id());

		// Counting a download for theme 3 directly on the server makes the refresh on the next
		// start visible.
		new URL(server.url() + "addDownload.php?themeid=3").openStream().close();
		startHome();
		ArrayList<ThemeBean> themes = db.getAllTheme();
		assertEquals(2, themes.size());
		// Theme 3 comes first in getAllTheme's order. Each row's downloads must match the server's
		// current count.
		assertEquals("3", themes.get(0).getId());
		assertEquals(String.valueOf(server.downloads("3")), themes.get(0).getDownloads());
		assertEquals(String.valueOf(server.downloads("2")), themes.get(1).getDownloads());
	}
}
