package com.ixdanex.caller.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ixdanex.caller.screen.databaseadapter.DatabaseAdapter;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1, 2 and 3: first start, terms, offline start. */
public class FirstStartTest extends CallerTestBase {

	@Test
	public void firstStartGoesThroughDisclaimerAndTermsToHome() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		assertTrue(splash.isFinishing());
		Disclaimer disclaimer = launch(nextStarted(), Disclaimer.class);
		disclaimer.findViewById(R.id.btnAgree).performClick();
		assertEquals("true", new CallerPrefs(app).getDisclaimer_flag());

		launch(nextStarted(), Splash.class);
		SplashTerms terms = launch(nextStarted(), SplashTerms.class);
		// the catalogue is stored and the first theme's six images are the default
		assertEquals(3, new DatabaseAdapter(app).getAllTheme().size());
		assertEquals("3", new CallerPrefs(app).getTheme_id());
		assertEquals("1", new CallerPrefs(app).getDefault_theme());
		for (String image : new String[] {"background", "receive", "reject", "endcall", "exit", "calllog"}) {
			assertTrue(image, new File(Common.CreateDirectory() + "/.DefaultTheme/" + image + ".png").exists());
		}

		((CheckBox) terms.findViewById(R.id.chkAgree)).setChecked(true);
		terms.findViewById(R.id.imgcontinue).performClick();
		assertEquals("1", new CallerPrefs(app).getSplash_flag());
		Home home = launch(nextStarted(), Home.class);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(3, ((ListView) home.findViewById(R.id.themelist)).getAdapter().getCount());
	}
}
