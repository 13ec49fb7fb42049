/*
 * Exercises EmailAuthViewModel's register and login against Firebase auth in the test process,
 * reading the status LiveData after idling the main looper. It covers success followed by sign out
 * and sign in again, a weak password rejected at registration, and a wrong password rejected at
 * login with its error message kept.
 */
package me.veldabex.boatpilot.screens.email_auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

import me.veldabex.boatpilot.social.AuthenticatorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmailAuthViewModelTest {
    /**
     * JUnit creates a new test instance for every test method, so each test starts with its own
     * model and an unset status.
     */
    private final EmailAuthViewModel model = new EmailAuthViewModel();

    /**
     * Idles the main looper first so values posted to the main thread are delivered before status
     * is read.
     */
    private List<Integer> status() {
        shadowOf(Looper.getMainLooper()).idle();
        return model.status.getValue();
    }

    @Test
    public void registerSignOutAndSignInAgain() {
        model.performRegister("skipper@boat.example", "harbour", "harbour");
        assertEquals(Collections.singletonList(EmailAuthViewModel.SUCCESS_LOGIN_REGISTER), status());
        assertTrue(AuthenticatorActivity.isSignedIn());

        AuthenticatorActivity.signOut();
        assertFalse(AuthenticatorActivity.isSignedIn());

        model.performLogin("skipper@boat.example", "harbour");
        assertEquals(Collections.singletonList(EmailAuthViewModel.SUCCESS_LOGIN_REGISTER), status());
        assertTrue(AuthenticatorActivity.isSignedIn());
    }

    @Test
    public void wrongPasswordAndWeakPasswordAreReported() {
        // A three-character password must fail registration with ERROR_REGISTER.
        model.performRegister("mate@boat.example", "abc", "abc");
        assertEquals(Collections.singletonList(EmailAuthViewModel.ERROR_REGISTER), status());

        model.performRegister("mate@boat.example", "harbour", "harbour");
        // No status is read between these two calls, yet the list afterwards holds only
        // ERROR_LOGIN, so each outcome replaces the previous status instead of adding to it.
        model.performLogin("mate@boat.example", "anchor");
        assertEquals(Collections.singletonList(EmailAuthViewModel.ERROR_LOGIN), status());
        assertNotNull(model.lastErrorMessage);
    }
}
