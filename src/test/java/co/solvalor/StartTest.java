/*
 * Robolectric tests of how SplashLoginActivity starts. A first launch sends a push registration
 * request, stores the id once it is answered, and shows the login. Leaving before the splash delay
 * starts nothing. With no connection, the app shows a message and closes.
 */
package co.solvalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import co.solvalor.activities.SplashLoginActivity;
import co.solvalor.fragments.LoginFragment;
import co.solvalor.notification.GoogleCloudMessagingUtilities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends AppTestBase {

    @Test
    public void firstLaunchRegistersForPushAndShowsTheLogin() {
        SplashLoginActivity splash = launch().get();

        // The push registration is sent as a service intent with the C2DM REGISTER action,
        // addressed to the Google services package.
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", registration.getAction());
        assertEquals("com.google.android.gsf", registration.getPackage());

        answerRegistration();

        assertEquals(REGISTRATION_ID, GoogleCloudMessagingUtilities.getRegistrationId(app));
        assertTrue(splash.getSupportFragmentManager().findFragmentById(R.id.frame_splash) instanceof LoginFragment);
        assertNotNull(splash.findViewById(R.id.et_dni_login));
    }

    @Test
    public void leavingTheSplashBeforeItsDelayStartsNothing() {
        // Built directly rather than through launch(), so the test controls each lifecycle step.
        ActivityController<SplashLoginActivity> controller = Robolectric.buildActivity(SplashLoginActivity.class).setup();
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        // Lets 1600 ms pass after destruction, so any delayed start would have run by then.
        idleFor(1600);

        assertNull(shadowOf(app).getNextStartedService());
        assertNull(latestDialog());
    }

    @Test
    public void withoutConnectionTheMessageShowsAndTheAppCloses() {
        // Set before launching, since the check happens as the splash starts.
        setConnected(false);
        SplashLoginActivity splash = launch().get();

        assertEquals(text(R.string.no_internet), dialogMessage());
        acceptDialog();
        assertTrue(splash.isFinishing());
    }
}
