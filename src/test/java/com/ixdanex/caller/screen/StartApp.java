package com.ixdanex.caller.screen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import themeserver.ThemeServer;

/**
 * The start example (README: mvn -q test -Dtest=StartApp): the host's part only. It starts the
 * web service stand-in, launches the manifest's launcher activity, runs the splash time and prints
 * the screen that shows with its visible text.
 */
@RunWith(CallerTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ThemeServer server = ThemeServer.start();
		Common.WEBSERVICE_URL = server.url();
		Activity screen = Robolectric.buildActivity(Splash.class).setup().get();
		// 40 rounds of 250 ms move the looper clock 10 s past the splash; the short real sleeps
		// let the server's answers arrive.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			Thread.sleep(25);
		}
		// Null when the splash did not move on; the splash itself is then printed.
		Intent next = shadowOf(screen).getNextStartedActivity();
		if (next != null) {
			screen = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
		}
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
		server.stop();
	}

	private static void print(View view) {
		// A hidden view hides its children too, so only text on screen is printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
