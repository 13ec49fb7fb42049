/*
 * Tests for the AuthenticatorActivity sign-in gate, run on a plain Application. execute() starts
 * the gate for result from a host activity with a request code and an extra. When no one is signed
 * in the gate forwards to EmailAuthActivity; when someone is, it finishes at once with RESULT_OK.
 * Results are handed back by hand between the separately built activities. checkAuthenticated then
 * reads the gate's result for that request code and reports the action, the extra and whether
 * sign-in succeeded through a callback, which check() captures in answer.
 */
package me.veldabex.boatpilot.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.screens.email_auth.EmailAuthActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthenticatorActivityTest {
    /**
     * The request code passed to execute() and expected back as the action.
     */
    private static final int AT_EDIT = 7;
    /**
     * Its identity is compared with assertSame, so the gate must return this very instance as the
     * extra.
     */
    private final Object landmark = new Object();
    /**
     * Holds the callback's action, extra and success flag for the asserts.
     */
    private final Object[] answer = new Object[3];

    /**
     * Passes the request code the host used together with the gate's recorded result code and
     * intent, and returns whether checkAuthenticated treated it as an authentication result.
     */
    private boolean check(ShadowActivity.IntentForResult started, Activity gate) {
        return AuthenticatorActivity.checkAuthenticated(started.requestCode, shadowOf(gate).getResultCode(),
                shadowOf(gate).getResultIntent(), (action, extra, ok) -> {
                    answer[0] = action;
                    answer[1] = extra;
                    answer[2] = ok;
                });
    }

    @Test
    public void registeringThroughTheGateSignsInAndReturnsTheAction() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AuthenticatorActivity.execute(host, AT_EDIT, landmark, false);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        AuthenticatorActivity gate = Robolectric.buildActivity(AuthenticatorActivity.class, started.intent).setup().get();
        ShadowActivity.IntentForResult toEmail = shadowOf(gate).getNextStartedActivityForResult();
        assertEquals(EmailAuthActivity.class.getName(), toEmail.intent.getComponent().getClassName());

        EmailAuthActivity email = Robolectric.buildActivity(EmailAuthActivity.class, toEmail.intent).setup().get();
        email.findViewById(R.id.tvRegisterAccount).performClick();
        ((EditText) email.findViewById(R.id.etRegisterEmail)).setText("skipper@boat.example");
        ((EditText) email.findViewById(R.id.etRegisterPassword)).setText("harbour");
        ((EditText) email.findViewById(R.id.etRegisterPassword2)).setText("harbour");
        // Runs pending main-thread work before the register click, after the fields have been
        // filled.
        shadowOf(Looper.getMainLooper()).idle();
        email.findViewById(R.id.rlRegister).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(email.isFinishing());
        assertTrue(AuthenticatorActivity.isSignedIn());

        // Robolectric does not pass results between separately built activities, so the e-mail
        // screen's result is fed to the gate by hand.
        shadowOf(gate).receiveResult(toEmail.intent, shadowOf(email).getResultCode(), shadowOf(email).getResultIntent());
        assertTrue(gate.isFinishing());
        assertTrue(check(started, gate));
        assertEquals(AT_EDIT, answer[0]);
        assertSame(landmark, answer[1]);
        assertEquals(true, answer[2]);
        // authenticationStatus has to hold true as well as the callback.
        assertEquals(true, AuthenticatorActivity.authenticationStatus.getValue());

        // signed in: the gate answers at once, without the e-mail screen
        AuthenticatorActivity.execute(host, AT_EDIT, null, false);
        started = shadowOf(host).getNextStartedActivityForResult();
        gate = Robolectric.buildActivity(AuthenticatorActivity.class, started.intent).setup().get();
        assertNull(shadowOf(gate).getNextStartedActivityForResult());
        assertEquals(Activity.RESULT_OK, shadowOf(gate).getResultCode());
    }

    @Test
    public void cancelledSignInKeepsTheExtraAndOtherResultsAreNotAuthResults() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AuthenticatorActivity.execute(host, AT_EDIT, landmark, false);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        AuthenticatorActivity gate = Robolectric.buildActivity(AuthenticatorActivity.class, started.intent).setup().get();
        // Cancels the e-mail screen without a result intent.
        shadowOf(gate).receiveResult(shadowOf(gate).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        // A cancelled sign-in still counts as an authentication result: the extra comes back and
        // the success flag is false.
        assertTrue(check(started, gate));
        assertSame(landmark, answer[1]);
        assertEquals(false, answer[2]);
        assertFalse(AuthenticatorActivity.isSignedIn());
        // the same request code again (e.g. a gallery pick) is not an auth result any more
        assertFalse(AuthenticatorActivity.checkAuthenticated(AT_EDIT, Activity.RESULT_OK, new Intent(), (a, e, ok) -> {
        }));
    }
}
