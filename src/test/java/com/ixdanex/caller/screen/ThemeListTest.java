/*
 * Drives Home's Themes and Favourites tabs against ThemeServer's catalogue, which lists as Sunset
 * (id 3), Forest (2) and Ocean (1). The tests check row titles under each sort and heart taps
 * stored through DatabaseAdapter. Set Default raises the server's download count and writes six
 * theme images under .DefaultTheme. When offline, each action only shows Common.INTERNET_MSG.
 * assertDefault compares saved files pixel for pixel with the server's PNGs, while thumbnails get
 * a colour tolerance.
 */
package com.ixdanex.caller.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixdanex.caller.screen.databaseadapter.DatabaseAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The theme list, favourites, set default. */
public class ThemeListTest extends CallerTestBase {

	@Test
	public void listShowsStoredThemesWithThumbnailsAndSavesTheFirstAsDefault() {
		Home home = startHome();
		idle();
		assertEquals("Sunset,Forest,Ocean", titles(home));
		// no default was set on this start, so the first listed theme became the default
		assertDefault("3", "sunset");
		// Row 2 is Ocean.
		ImageView thumb = (ImageView) row(home, 2).findViewById(R.id.imgThemeimage);
		// Volley decodes it as RGB_565, so the colour is compared with some tolerance
		int colour = served("ocean_preview").getPixel(16, 24);
		// The thumbnail arrives over the network, so the check is polled through waitFor rather
		// than asserted once.
		waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable
				&& near(colour, ((BitmapDrawable) thumb.getDrawable()).getBitmap()));
	}

	@Test
	public void sortSpinnerGivesAllFreePaidLatestAndTopDownloaded() {
		Home home = startHome();
		idle();
		DatabaseAdapter db = new DatabaseAdapter(app);
		// counts sort as numbers: 100 above 50 above 9
		db.updateDownload("1", "100");
		db.updateDownload("2", "50");
		db.updateDownload("3", "9");
		// Indexed by spinner position: all, free, paid, latest and top downloaded. Latest is
		// highest id first, here the same order as all. In top downloaded, Ocean's 100 beats
		// Forest's 50 and Sunset's 9. Compared as text, "9" would come first.
		String[] expected = {"Sunset,Forest,Ocean", "Forest,Ocean", "Sunset", "Sunset,Forest,Ocean",
				"Ocean,Forest,Sunset"};
		Spinner sort = (Spinner) home.findViewById(R.id.spnSortby);
		// Position 0 comes last, after 4, so each selection differs from the one before it.
		for (int pos : new int[] {1, 2, 3, 4, 0}) {
			sort.setSelection(pos);
			idle();
			assertEquals(expected[pos], titles(home));
		}
	}

	@Test
	public void heartStoresAndRemovesFavouritesThatTheFavouritesTabLists() {
		Home home = startHome();
		idle();
		View footer = home.findViewById(R.id.footerbg);
		footer.findViewById(R.id.imgFavourite).performClick();
		idle();
		assertFavouritesEmpty(home);

		footer.findViewById(R.id.imgTheme).performClick();
		idle();
		DatabaseAdapter db = new DatabaseAdapter(app);
		View ocean = row(home, 2);
		ocean.findViewById(R.id.imgFavourite).performClick();
		// Ocean's id is "1"; checkFavourite answers 1 once it is stored, and the row then shows
		// the filled heart.
		assertEquals(1, db.checkFavourite("1"));
		assertEquals(View.VISIBLE, ocean.findViewById(R.id.imgUnFavourite).getVisibility());
		View forest = row(home, 1);
		forest.findViewById(R.id.imgFavourite).performClick();
		// Adding then removing Forest leaves it out of the favourites.
		forest.findViewById(R.id.imgUnFavourite).performClick();
		assertEquals(0, db.checkFavourite("2"));
		assertEquals(View.VISIBLE, forest.findViewById(R.id.imgFavourite).getVisibility());
		// Hearts never change the order of the Themes list.
		assertEquals("Sunset,Forest,Ocean", titles(home));

		footer.findViewById(R.id.imgFavourite).performClick();
		idle();
		// The Favourites tab lists only what is still stored.
		assertEquals("Ocean", titles(home));
		row(home, 0).findViewById(R.id.imgUnFavourite).performClick();
		assertEquals(0, db.checkFavourite("1"));
		assertFavouritesEmpty(home);
	}

	@Test
	public void setDefaultCountsTheDownloadAndSavesTheThemeAsDefault() {
		Home home = startHome();
		idle();
		// The starting count comes from catalogue.json, so the check is relative to it.
		int before = server.downloads("2");
		TextView setDefault = (TextView) row(home, 1).findViewById(R.id.txtSetdefault);
		assertEquals("Set Default", setDefault.getText().toString());
		setDefault.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The default is saved after the server answers, so wait for the preference.
		waitFor(() -> "2".equals(new CallerPrefs(app).getDefault_theme()));
		// addDownload.php adds one, and the app stores the answered count in its database; a count
		// of 20 becomes 21 in both places.
		assertEquals(before + 1, server.downloads("2"));
		assertEquals(String.valueOf(before + 1),
				new DatabaseAdapter(app).getThemeById("2").get(0).getDownloads());
		assertDefault("2", "forest");
		// a default is set, so a new theme list keeps it
		home.findViewById(R.id.imgTheme).performClick();
		idle();
		assertDefault("2", "forest");

		// a failed request closes the dialog and keeps the default
		Common.WEBSERVICE_URL = server.url() + "missing/";
		// With the extra segment the server sees missing/addDownload.php, which it answers with
		// 404.
		row(home, 2).findViewById(R.id.txtSetdefault).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The latest dialog is the progress dialog of that request; its closing marks the failure
		// as handled.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		assertDefault("2", "forest");
	}

	@Test
	public void offlineSetDefaultPreviewAndDemoOnlyTellTheUser() {
		Home home = startHome();
		idle();
		int before = server.downloads("2");
		// Going offline after the start keeps the list and the default loaded at start.
		setOffline();
		View forest = row(home, 1);
		forest.findViewById(R.id.txtSetdefault).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Common.INTERNET_MSG, ShadowToast.getTextOfLatestToast());
		// Clearing toasts between taps makes each assertion see only its own message.
		ShadowToast.reset();
		forest.findViewById(R.id.txtPreview).performClick();
		assertEquals(Common.INTERNET_MSG, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		home.findViewById(R.id.imgDemo).performClick();
		assertEquals(Common.INTERNET_MSG, ShadowToast.getTextOfLatestToast());
		idle();
		// No activity was launched, and the server counted no download.
		assertNull(shadowOf(app).peekNextStartedActivity());
		assertEquals(before, server.downloads("2"));
		assertDefault("3", "sunset");
	}

	private void assertFavouritesEmpty(Home home) {
		// An empty favourites view is the FavouriteList fragment showing txtError in place of the
		// list.
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment1) instanceof FavouriteList);
		assertEquals(View.VISIBLE, home.findViewById(R.id.txtError).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.themelist).getVisibility());
	}

	private void assertDefault(String id, String theme) {
		// the default is saved off the UI thread
		waitFor(() -> !"0".equals(new CallerPrefs(app).getDefault_theme()));
		assertEquals(id, new CallerPrefs(app).getDefault_theme());
		// Each pair maps a file under .DefaultTheme to a server image suffix; only endcall
		// differs, matching e.g. forest_end.png for Forest.
		String[][] files = {{"background", "background"}, {"receive", "receive"}, {"reject", "reject"},
				{"endcall", "end"}, {"exit", "exit"}, {"calllog", "calllog"}};
		for (String[] file : files) {
			Bitmap saved = BitmapFactory.decodeFile(Common.CreateDirectory() + "/.DefaultTheme/" + file[0] + ".png");
			// sameAs needs identical size and pixels; the file name is the failure message.
			assertTrue(file[0], saved != null && served(theme + "_" + file[1]).sameAs(saved));
		}
	}

	private static boolean near(int colour, Bitmap bitmap) {
		// Samples the same pixel, (16, 24), that the test read from the served PNG.
		int pixel = bitmap.getPixel(16, 24);
		// The bitmap must be 32 by 48, and each channel may differ by at most 8, since RGB_565
		// keeps only 5 or 6 bits per channel.
		return bitmap.getWidth() == 32 && bitmap.getHeight() == 48
				&& Math.abs(Color.red(pixel) - Color.red(colour)) < 9
				&& Math.abs(Color.green(pixel) - Color.green(colour)) < 9
				&& Math.abs(Color.blue(pixel) - Color.blue(colour)) < 9;
	}

	private static Bitmap served(String name) {
		// Uses the same relative directory that ThemeServer serves its images from.
		return BitmapFactory.decodeFile("stubs/server/themeserver/images/" + name + ".png");
	}

	private static View row(Home home, int pos) {
		ListView list = (ListView) home.findViewById(R.id.themelist);
		return list.getAdapter().getView(pos, null, list);
	}

	private static String titles(Home home) {
		ListView list = (ListView) home.findViewById(R.id.themelist);
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Joins each row's title with commas, in adapter order.
			titles.append(i > 0 ? "," : "").append(((TextView) row(home, i).findViewById(R.id.txtThemename)).getText());
		}
		return titles.toString();
	}

	private static void idle() {
		// Runs queued main-looper work so list and fragment changes are done before asserting.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
