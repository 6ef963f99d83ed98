/*
 * Robolectric tests that drive the login form and the log-out menu item, then check three results:
 * the user row kept by SQLiteHandler, the login flag kept by SessionManager, and the toast or next
 * started activity. Each test builds its activities fresh. Tests that need a server answer wait
 * for it with idleUntil before asserting.
 */
package com.garrozo.garrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.garrozo.garrozo.activity.LoginActivity;
import com.garrozo.garrozo.helper.SQLiteHandler;
import com.garrozo.garrozo.helper.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    /**
     * setup() takes the activity through create, start and resume before the fields exist to fill.
     * The click returns before any server answer arrives, so a caller that expects a network
     * result must wait with idleUntil.
     */
    private LoginActivity logIn(String username, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.username)).setText(username);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
        return activity;
    }

    @Test
    public void goodLoginStoresTheUserAndOpensTheMainScreen() throws Exception {
        LoginActivity activity = logIn("demo", "demo-pass");
        // The activity finishing is the signal that the login answer was handled, so the stored
        // token and the flag are read only after it.
        idleUntil(activity::isFinishing);

        // The token the server returned for these credentials must be kept under the key
        // access_token.
        assertEquals("demo-token", new SQLiteHandler(activity).getUserDetails().get("access_token"));
        assertTrue(new SessionManager(activity).isLoggedIn());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity activity = logIn("demo", "wrong");
        // A refused login leaves the activity open, so the toast is the only thing to wait for.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        // This is the text PlatformServer sends in its message field when no user matches both
        // username and password, shown unchanged.
        assertEquals("Wrong username or password", ShadowToast.getTextOfLatestToast());
        assertFalse(new SessionManager(activity).isLoggedIn());
        assertTrue(new SQLiteHandler(activity).getUserDetails().isEmpty());
    }

    @Test
    public void emptyFieldAsksForCredentials() {
        // There is no wait here because the empty-field check runs on the click itself, before any
        // request.
        logIn("demo", "");

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.please_enter_your_credentials), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loggedInSessionGoesStraightOn() {
        // With a user already stored, setup alone finishes LoginActivity and starts MainActivity,
        // without any click.
        storeUser("demo", "demo-token");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logOutClearsTheUserAndReturnsToLogIn() {
        storeUser("demo", "demo-token");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

        // Calls the menu handler directly with a fake item rather than opening the options menu.
        main.get().onOptionsItemSelected(new RoboMenuItem(R.id.log_out));

        assertTrue(main.get().isFinishing());
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(new SessionManager(main.get()).isLoggedIn());
        assertTrue(new SQLiteHandler(main.get()).getUserDetails().isEmpty());
        // The next start asks to log in again
        assertFalse(Robolectric.buildActivity(LoginActivity.class).setup().get().isFinishing());
    }
}
