/*
 * Tests PreviewScreen, a mock incoming call drawn in a theme. It is reached either through Preview
 * on the theme list, which first fetches Ocean from the test server, or through the footer demo,
 * which uses the saved default theme. Shown bitmaps are compared pixel by pixel with the PNG files
 * the server hands out. Button groups are checked for visibility as the call rings, is answered,
 * ends or is rejected.
 */
package com.ixdanex.caller.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdanex.caller.screen.databaseadapter.DatabaseAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowVibrator;

/** A theme's preview and the footer demo. */
public class PreviewTest extends CallerTestBase {

	@Test
	public void previewRingsWithTheThemeAndCanBeAnsweredAndEnded() {
		Intent intent = previewOcean();
		PreviewScreen screen = launch(intent, PreviewScreen.class);
		// Ocean draws its text in white.
		assertShows(screen, "ocean", "#FFFFFF");
		ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
		// The preview vibrates while ringing; answering stops it.
		assertTrue(vibrator.isVibrating());

		click(screen, R.id.btnReceive);
		assertFalse(vibrator.isVibrating());
		// Answering swaps the ringing buttons for a timer and an end-call button. Ending it shows
		// only exit and call log.
		assertVisible(screen, R.id.chronometer1, R.id.lButtonEndcall);
		assertGone(screen, R.id.lButton, R.id.lButtonExitcalllog);
		click(screen, R.id.btnEndCall);
		assertEquals("Call Ended", text(screen, R.id.incomingtxt));
		assertVisible(screen, R.id.lButtonExitcalllog);
		assertGone(screen, R.id.lButtonEndcall);
		click(screen, R.id.btnExit);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void previewRejectPopupTogglesBackAndCallLog() {
		Intent intent = previewOcean();
		PreviewScreen screen = launch(intent, PreviewScreen.class);
		click(screen, R.id.btnReject);
		assertEquals("Call Rejected", text(screen, R.id.incomingtxt));
		assertVisible(screen, R.id.lButtonExitcalllog);
		assertGone(screen, R.id.lButton, R.id.lButtonEndcall);

		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		click(screen, R.id.more);
		assertVisible(screen, R.id.popupwrap);
		// Mute and loudspeaker each swap to a pressed twin and switch the matching AudioManager
		// setting. Clicking the pressed twin undoes both.
		click(screen, R.id.mute);
		assertVisible(screen, R.id.mutepressed);
		assertGone(screen, R.id.mute);
		assertTrue(audio.isMicrophoneMute());
		click(screen, R.id.loudspeaker);
		assertVisible(screen, R.id.loudspeakerpressed);
		assertGone(screen, R.id.loudspeaker);
		assertTrue(audio.isSpeakerphoneOn());
		click(screen, R.id.mutepressed);
		click(screen, R.id.loudspeakerpressed);
		assertVisible(screen, R.id.mute, R.id.loudspeaker);
		assertGone(screen, R.id.mutepressed, R.id.loudspeakerpressed);
		assertFalse(audio.isMicrophoneMute());
		assertFalse(audio.isSpeakerphoneOn());
		click(screen, R.id.keypad);
		assertEquals(Intent.ACTION_DIAL, nextStarted().getAction());
		// Contacts opens the phone's contacts list and closes the popup.
		click(screen, R.id.contacts);
		Intent contacts = nextStarted();
		assertEquals(Intent.ACTION_VIEW, contacts.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, contacts.getData());
		assertGone(screen, R.id.popupwrap);

		// More toggles the popup. With the popup open, the first Back only closes it; the second
		// finishes the screen.
		click(screen, R.id.more);
		click(screen, R.id.more);
		assertGone(screen, R.id.popupwrap);
		click(screen, R.id.more);
		screen.onBackPressed();
		assertGone(screen, R.id.popupwrap);
		assertFalse(screen.isFinishing());
		screen.onBackPressed();
		assertTrue(screen.isFinishing());

		// The same intent is launched again, because its images are already fetched.
		screen = launch(intent, PreviewScreen.class);
		click(screen, R.id.btnReject);
		click(screen, R.id.btnCalllog);
		assertTrue(screen.isFinishing());
		Intent callLog = nextStarted();
		assertEquals("call", callLog.getStringExtra("activity"));
		Home home = launch(callLog, Home.class);
		idle();
		// Call log finishes the preview and opens Home in "call" mode, which shows CallLogList
		// once the looper has run.
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment1) instanceof CallLogList);
	}

	@Test
	public void leavingThePreviewLetsGoOfItsWakeLock() {
		// The controller is kept so the activity can be taken through pause, stop and destroy. The
		// wake lock taken during set-up is released by then.
		ActivityController<PreviewScreen> preview = Robolectric.buildActivity(PreviewScreen.class, previewOcean()).setup();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		click(preview.get(), R.id.btnReject);
		click(preview.get(), R.id.btnExit);
		preview.pause().stop().destroy();
		assertFalse(lock.isHeld());
	}

	@Test
	public void backLeavesAPreviewOpenedOffline() {
		Intent intent = previewOcean();
		// Going offline after previewOcean returns leaves the fetched images in place. Back still
		// finishes the screen.
		setOffline();
		PreviewScreen screen = launch(intent, PreviewScreen.class);
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void demoWithNoThemeStoredTakesTheDialogDown() {
		// Home as after an offline start: no catalogue, so no theme to preview
		new DatabaseAdapter(app).createDatabase();
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		home.findViewById(R.id.imgDemo).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void demoPreviewsTheSavedDefaultTheme() {
		Home home = startHome();
		// The default theme is saved asynchronously after the start, so the test waits until it is
		// no longer "0".
		waitFor(() -> !"0".equals(new CallerPrefs(app).getDefault_theme()));
		String id = new CallerPrefs(app).getDefault_theme();
		assertEquals("3", id);
		home.findViewById(R.id.imgDemo).performClick();
		Intent intent = nextStarted();
		// download "0" tells the preview to use the stored theme, id 3, which is sunset with
		// yellow text.
		assertEquals("0", intent.getStringExtra("download"));
		assertEquals(id, intent.getStringExtra("themeid"));
		assertShows(launch(intent, PreviewScreen.class), "sunset", "#FFFF00");
	}

	/** Ocean's Preview on the theme list; returns the activity it starts once its images are in. */
	private Intent previewOcean() {
		Home home = startHome();
		idle();
		ListView list = (ListView) home.findViewById(R.id.themelist);
		// getView builds row 2 directly, without scrolling. That row is Ocean, theme id "1", and
		// download "1" means it is fetched first.
		list.getAdapter().getView(2, null, list).findViewById(R.id.txtPreview).performClick();
		Intent intent = nextStarted();
		assertEquals("1", intent.getStringExtra("themeid"));
		assertEquals("1", intent.getStringExtra("download"));
		return intent;
	}

	private static void assertShows(PreviewScreen screen, String theme, String textColor) {
		TextView incoming = (TextView) screen.findViewById(R.id.incomingtxt);
		assertEquals(Color.parseColor(textColor), incoming.getCurrentTextColor());
		View background = screen.findViewById(R.id.background);
		// sameAs compares pixels, so a differently decoded copy of the same image still matches.
		assertTrue(served(theme, "background").sameAs(((BitmapDrawable) background.getBackground()).getBitmap()));
		int[] buttons = {R.id.btnReceive, R.id.btnReject, R.id.btnEndCall, R.id.btnExit, R.id.btnCalllog};
		// The names pair up with the buttons by index. The end-call image is served as "end".
		String[] images = {"receive", "reject", "end", "exit", "calllog"};
		for (int i = 0; i < buttons.length; i++) {
			ImageView button = (ImageView) screen.findViewById(buttons[i]);
			assertTrue(images[i], served(theme, images[i]).sameAs(((BitmapDrawable) button.getDrawable()).getBitmap()));
		}
	}

	private static Bitmap served(String theme, String image) {
		// The path is relative to the working directory the tests run in.
		return BitmapFactory.decodeFile("stubs/server/themeserver/images/" + theme + "_" + image + ".png");
	}

	private static void click(PreviewScreen screen, int id) {
		screen.findViewById(id).performClick();
	}

	private static String text(PreviewScreen screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void assertVisible(PreviewScreen screen, int... ids) {
		for (int id : ids) {
			assertEquals(View.VISIBLE, screen.findViewById(id).getVisibility());
		}
	}

	private static void assertGone(PreviewScreen screen, int... ids) {
		for (int id : ids) {
			assertEquals(View.GONE, screen.findViewById(id).getVisibility());
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
