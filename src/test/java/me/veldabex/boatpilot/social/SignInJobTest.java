/*
 * One long Robolectric job test of e-mail sign-in started from the side menu. The flow goes from
 * the map activity to the gate and then the e-mail screen, where it checks the field errors, a
 * login to an unknown account, a mismatched registration and finally a real registration. The
 * results are then passed back by hand, and the map activity opens Account2Activity. The test
 * checks that the Firebase id token reaches Data and the server's store.json, and that the profile
 * loads. It then signs out from the account screen, which clears the profile and token, and ends
 * with a password reset and a fresh login.
 */
package me.veldabex.boatpilot.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.ShadowAppProcess;
import me.veldabex.boatpilot.common_service.Data;
import me.veldabex.boatpilot.screens.account2.Account2Activity;
import me.veldabex.boatpilot.screens.email_auth.EmailAuthActivity;
import me.veldabex.boatpilot.server.ApiStandIn;
import me.veldabex.boatpilot.start.AppHost;
import me.veldabex.boatpilot.userdata.UserDataTools;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppProcess.class)
public class SignInJobTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void loginFromTheSideMenuRegistersSendsTheTokenToServiceAndServerAndSignsOut() throws Exception {
        ApiStandIn server = AppHost.server(folder.getRoot());
        AppHost host = new AppHost();
        Activity map = host.launch((String) null);
        host.run(1);
        host.acceptAgreement();
        host.open("login");
        // Idles the main looper so the start of the gate from the menu is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult toGate = shadowOf(map).getNextStartedActivityForResult();
        AuthenticatorActivity gate = Robolectric.buildActivity(AuthenticatorActivity.class, toGate.intent).setup().get();
        ShadowActivity.IntentForResult toEmail = shadowOf(gate).getNextStartedActivityForResult();
        EmailAuthActivity email = Robolectric.buildActivity(EmailAuthActivity.class, toEmail.intent).setup().get();

        // Both fields are empty, so both error labels must show.
        click(email, R.id.rlLogin);
        assertEquals(View.VISIBLE, email.findViewById(R.id.tvLoginEmailError).getVisibility());
        assertEquals(View.VISIBLE, email.findViewById(R.id.tvLoginPasswordError).getVisibility());
        type(email, R.id.etLoginEmail, "skipper@boat.example");
        type(email, R.id.etLoginPassword, "harbour");
        click(email, R.id.rlLogin);
        assertEquals(View.GONE, email.findViewById(R.id.tvLoginEmailError).getVisibility());
        // Nothing is registered yet, so the login fails with a toast instead of a field error.
        assertEquals("There is no account for this e-mail address.", ShadowToast.getTextOfLatestToast());

        click(email, R.id.tvRegisterAccount);
        type(email, R.id.etRegisterEmail, "skipper@boat.example");
        type(email, R.id.etRegisterPassword, "harbour");
        // The second password differs from the first, so the repeat field's error must show.
        type(email, R.id.etRegisterPassword2, "harbor");
        click(email, R.id.rlRegister);
        assertEquals(View.VISIBLE, email.findViewById(R.id.tvRegisterPassword2Error).getVisibility());
        type(email, R.id.etRegisterPassword2, "harbour");
        click(email, R.id.rlRegister);
        assertTrue(email.isFinishing());
        // Results are forwarded by hand from the e-mail screen to the gate and from the gate to
        // the map; a successful gate result makes the map start Account2Activity.
        shadowOf(gate).receiveResult(toEmail.intent, shadowOf(email).getResultCode(), null);
        shadowOf(map).receiveResult(toGate.intent, shadowOf(gate).getResultCode(), null);
        Intent account = shadowOf(map).getNextStartedActivity();
        assertEquals(Account2Activity.class.getName(), account.getComponent().getClassName());

        // the id token reaches the service, whose profile sync the server answers for that token
        String token = FirebaseAuth.getInstance().getCurrentUser().getIdToken(false).getResult().getToken();
        UserDataTools tools = new UserDataTools(Boatpilot.applicationComponent().configuration());
        waitFor(host, () -> tools.getProfile() != null);
        assertEquals(token, Data.getInstance().getFirebaseAuthToken());
        // The token appears in store.json only if a request carrying it reached the server.
        assertTrue(new String(Files.readAllBytes(new File(folder.getRoot(), "store.json").toPath())).contains(token));

        Account2Activity screen = Robolectric.buildActivity(Account2Activity.class, account).setup().get();
        host.run(0.5);
        // "user1" is the name the server returned for this account in the profile.
        assertEquals("user1", ((EditText) screen.findViewById(R.id.name_edit_text)).getText().toString());
        // The change-account button signs out, finishes the screen and clears the profile and
        // token asynchronously.
        click(screen, R.id.change_account_button);
        assertTrue(screen.isFinishing());
        assertFalse(AuthenticatorActivity.isSignedIn());
        waitFor(host, () -> tools.getProfile() == null);
        assertNull(Data.getInstance().getFirebaseAuthToken());

        // A bare EditText screen without a gate intent, used for the password reset and the final
        // login.
        email = Robolectric.buildActivity(EmailAuthActivity.class).setup().get();
        type(email, R.id.etLoginEmail, "skipper@boat.example");
        // Only the e-mail is filled in, which is enough for the reset toast.
        click(email, R.id.tvResetPassword);
        assertEquals(email.getString(R.string.email_auth_reset_sent), ShadowToast.getTextOfLatestToast());
        type(email, R.id.etLoginPassword, "harbour");
        click(email, R.id.rlLogin);
        assertTrue(email.isFinishing() && AuthenticatorActivity.isSignedIn());
        host.close();
        server.stop();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Idles the main looper after the click so its posted work, such as toasts and finishing the
     * activity, has run before the next assert.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits up to ten seconds and ignores the result, so the assert that follows reports the
     * failure.
     */
    private static void waitFor(AppHost host, BooleanSupplier done) throws InterruptedException {
        host.waitFor(10, done);
    }
}
