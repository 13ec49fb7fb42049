/*
 * Holds two forms, login and registration, and the view model's mode decides which one is shown:
 * exactly one of the two scroll views is visible at a time. Every status update is a list of
 * codes, and showStatus redraws all error labels and both progress bars from that list, so a code
 * left out of the latest list hides its view. The click handlers only pass the typed texts to the
 * view model, and the results come back through status. The activity is closed either on a success
 * code or by the cancel handler.
 */
package me.veldabex.boatpilot.screens.email_auth;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.lifecycle.ViewModelProviders;

import java.util.List;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import me.veldabex.boatpilot.R;

/**
 * E-mail sign-in and registration screen; finishes with RESULT_OK once signed in.
 */
public class EmailAuthActivity extends AppCompatActivity {

    ScrollView svLogin;
    EditText etLoginEmail;
    TextView tvLoginEmailError;
    EditText etLoginPassword;
    TextView tvLoginPasswordError;
    ContentLoadingProgressBar clpbLogin;
    ScrollView svRegister;
    EditText etRegisterEmail;
    TextView tvRegisterEmailError;
    EditText etRegisterPassword;
    TextView tvRegisterPasswordError;
    EditText etRegisterPassword2;
    TextView tvRegisterPassword2Error;
    TextView tvRegisterLogin;
    RelativeLayout rlRegisterCancel;
    RelativeLayout rlRegister;
    ContentLoadingProgressBar clpbRegister;

    private EmailAuthViewModel viewModel;
    /**
     * Returned by ButterKnife.bind and released in onDestroy.
     */
    private Unbinder unbinder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_auth);
        unbinder = ButterKnife.bind(this);
        viewModel = ViewModelProviders.of(this).get(EmailAuthViewModel.class);
        viewModel.mode.observe(this, mode -> {
            // GONE is used rather than INVISIBLE, so the hidden form takes up no space.
            svLogin.setVisibility(mode == EmailAuthViewModel.Mode.LOGIN ? View.VISIBLE : View.GONE);
            svRegister.setVisibility(mode == EmailAuthViewModel.Mode.REGISTER ? View.VISIBLE : View.GONE);
        });
        viewModel.status.observe(this, this::showStatus);
    }

    @Override
    protected void onDestroy() {
        unbinder.unbind();
        super.onDestroy();
    }

    /**
     * Each code is checked on its own, so several errors can show at once: a list holding both
     * ERROR_REGISTER_PASSWORD_TOO_SHORT and ERROR_REGISTER_PASSWORD2_NOT_EQUAL shows both password
     * labels.
     */
    private void showStatus(List<Integer> codes) {
        showIf(tvLoginEmailError, codes.contains(EmailAuthViewModel.ERROR_LOGIN_INVALID_EMAIL));
        showIf(tvLoginPasswordError, codes.contains(EmailAuthViewModel.ERROR_LOGIN_PASSWORD_TOO_SHORT));
        showIf(tvRegisterEmailError, codes.contains(EmailAuthViewModel.ERROR_REGISTER_INVALID_EMAIL));
        showIf(tvRegisterPasswordError, codes.contains(EmailAuthViewModel.ERROR_REGISTER_PASSWORD_TOO_SHORT));
        showIf(tvRegisterPassword2Error, codes.contains(EmailAuthViewModel.ERROR_REGISTER_PASSWORD2_NOT_EQUAL));
        if (codes.contains(EmailAuthViewModel.IN_PROGRESS_LOGIN)) clpbLogin.show(); else clpbLogin.hide();
        if (codes.contains(EmailAuthViewModel.IN_PROGRESS_REGISTER)) clpbRegister.show(); else clpbRegister.hide();
        // Success is checked first, then the reset notice, then the stored error, so each update
        // either finishes the activity or shows at most one toast.
        if (codes.contains(EmailAuthViewModel.SUCCESS_LOGIN_REGISTER)) {
            // RESULT_OK alone does not count as signed in, because AuthenticatorActivity also
            // checks for a current user.
            setResult(RESULT_OK);
            finish();
        } else if (codes.contains(EmailAuthViewModel.RESET_EMAIL_SENT)) {
            Toast.makeText(this, R.string.email_auth_reset_sent, Toast.LENGTH_LONG).show();
        } else if (viewModel.lastErrorMessage != null) {
            Toast.makeText(this, viewModel.lastErrorMessage, Toast.LENGTH_LONG).show();
        }
    }

    private static void showIf(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    void loginClick() {
        viewModel.performLogin(etLoginEmail.getText().toString(), etLoginPassword.getText().toString());
    }

    void registerClick() {
        viewModel.performRegister(etRegisterEmail.getText().toString(), etRegisterPassword.getText().toString(),
                etRegisterPassword2.getText().toString());
    }

    void resetPasswordClick() {
        // The reset uses the login form's e-mail field, so the address has to be typed there
        // first.
        viewModel.performResetPassword(etLoginEmail.getText().toString());
    }

    void registerAccountClick() {
        // The mode is changed with setValue, so these handlers must run on the main thread.
        viewModel.mode.setValue(EmailAuthViewModel.Mode.REGISTER);
    }

    void registerLoginClick() {
        viewModel.mode.setValue(EmailAuthViewModel.Mode.LOGIN);
    }

    void loginRegisterCancelClick() {
        // A cancel here makes AuthenticatorActivity finish with RESULT_CANCELED as well.
        setResult(RESULT_CANCELED);
        finish();
    }
}
