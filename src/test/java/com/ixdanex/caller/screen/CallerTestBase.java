package com.ixdanex.caller.screen;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.android.vending.billing.BillingService;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import themeserver.ThemeServer;

/**
 * Shared set-up: the web service stand-in on 127.0.0.1, the app's process-wide state as on a new
 * start, and helpers that drive the main looper while Volley and AsyncTask work on their threads.
 */
@RunWith(CallerTestRunner.class)
public abstract class CallerTestBase {

	static ThemeServer server;
	protected Application app;

	@Before
	public void startFresh() throws Exception {
		// The server is static and started only once, so every test in the run shares it and its
		// download counts.
		if (server == null) {
			server = ThemeServer.start();
		}
		// Reset on every test, because a test may point the app at another path.
		Common.WEBSERVICE_URL = server.url();
		// These statics outlive any single activity, so each test sets them back to a new start's
		// values.
		Splash.flag = false;
		Common.ADD_COUNTER = 0;
		Common.resume_flag = 0;
		Common.mCallstate = 0;
		Common.arListBitmap.clear();
		BillingService.setPaid(InAppBuyPro.PRODUCT_ID, false);
		BillingService.setPaid("theme_sunset", false);
		// Deletes the app's folder tree, so theme images saved by an earlier test don't satisfy a
		// later file check.
		delete(new File(Common.CreateDirectory()));
		app = RuntimeEnvironment.getApplication();
	}

	private static void delete(File file) {
		// listFiles gives null for a plain file or a missing path, which ends the recursion.
		// Children go first because File.delete fails on a non-empty folder.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/** Runs the main looper, its clock moving on, until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) {
		// At most 600 rounds, each moving the looper clock 100 ms (60 s of app time). The 20 ms
		// sleep gives Volley and AsyncTask threads real time to deliver.
		for (int i = 0; i < 600; i++) {
			if (condition.getAsBoolean()) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	/** Waits for the next activity the app starts and returns its intent. */
	protected Intent nextStarted() {
		// Peek while waiting so the intent is still there to be taken.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	/** Launches the activity an intent names, as the system does. */
	protected static <T extends Activity> T launch(Intent intent, Class<T> expected) {
		assertNotNull(intent);
		if (!expected.getName().equals(intent.getComponent().getClassName())) {
			fail("started " + intent.getComponent().getClassName());
		}
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** The phone's own data (contacts, call log) as a test supplies it: only queries are answered. */
	public abstract static class PhoneProvider extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	protected void setOffline() {
		// With no active network info, the app treats the device as offline.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/**
	 * A returning user's start: disclaimer and terms accepted, Splash fetches the catalogue and
	 * opens Home once the splash time is over.
	 */
	protected Home startHome() {
		CallerPrefs prefs = new CallerPrefs(app);
		prefs.setDisclaimer_flag("true");
		// A returning user's flags, so Splash skips Disclaimer and SplashTerms.
		prefs.setSplash_flag("1");
		Robolectric.buildActivity(Splash.class).setup();
		return launch(nextStarted(), Home.class);
	}
}
