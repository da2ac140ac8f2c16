/*
 * Stores a registration id under "regId" in the GCM preferences before Home starts, because
 * GCMRegistrar.register never yields one. The test then waits until the server has received that
 * id and the registered-on-server flag is set. It also checks that a wake lock tagged
 * CallerScreen:WakeLock was held exactly once and then released.
 */
package com.ixdanex.caller.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.PowerManager;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;

/** Push registration. */
public class PushRegistrationTest extends CallerTestBase {

	@Test
	public void splashSendsAStoredRegistrationToTheServer() {
		app.getSharedPreferences("com.google.android.gcm", 0).edit().putString("regId", "reg-a1").commit();
		startHome();
		waitFor(() -> server.registrations().contains("reg-a1"));
		waitFor(() -> GCMRegistrar.isRegisteredOnServer(app));
		// Splash's receiver took the DISPLAY_MESSAGE broadcast: it held the wake lock and let it go
		waitFor(() -> ShadowPowerManager.getLatestWakeLock() != null);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertEquals("CallerScreen:WakeLock", shadowOf(lock).getTag());
		assertEquals(1, shadowOf(lock).getTimesHeld());
		assertFalse(lock.isHeld());
	}
}
