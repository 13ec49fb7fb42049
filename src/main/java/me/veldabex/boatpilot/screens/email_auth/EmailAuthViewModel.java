/*
 * Checks login, registration and password-reset input locally, then calls Firebase Authentication.
 * Results go out as a list of int codes on the status LiveData. Validation failures post all field
 * error codes at once. Otherwise one in-progress code is posted, followed by one success or
 * failure code when the Firebase task completes. On failure the exception message is stored in
 * lastErrorMessage before its code is posted. mode holds the LOGIN/REGISTER choice and starts at
 * LOGIN.
 */
package me.veldabex.boatpilot.screens.email_auth;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EmailAuthViewModel extends ViewModel {

  /**
   * Field validation codes; a single post can carry several of these, one per failing field.
   */
  public static final int ERROR_LOGIN_INVALID_EMAIL = 20;
  public static final int ERROR_LOGIN_PASSWORD_TOO_SHORT = 21;
  public static final int ERROR_REGISTER_INVALID_EMAIL = 30;
  public static final int ERROR_REGISTER_PASSWORD_TOO_SHORT = 31;
  public static final int ERROR_REGISTER_PASSWORD2_NOT_EQUAL = 32;

  /**
   * Outcome codes for completed Firebase tasks, always posted as a one-element list.
   */
  public static final int SUCCESS_LOGIN_REGISTER = 0;
  public static final int ERROR_LOGIN = 1;
  public static final int ERROR_REGISTER = 2;

  public static final int RESET_EMAIL_SENT = 3;
  public static final int ERROR_PASSWORD_RESET = 4;

  /**
   * Posted before the Firebase call starts; password reset also posts IN_PROGRESS_LOGIN.
   */
  public static final int IN_PROGRESS_LOGIN = 10;
  public static final int IN_PROGRESS_REGISTER = 11;

  final MutableLiveData<Mode> mode = new MutableLiveData<>(Mode.LOGIN);
  /**
   * Starts empty; each perform call replaces it with either the validation errors or a single
   * status code.
   */
  final MutableLiveData<List<Integer>> status = new MutableLiveData<>(Collections.emptyList());

  /**
   * Reset to null at the start of every perform call and filled only on a failed task, before its
   * error code is posted.
   */
  public String lastErrorMessage = null;

  public enum Mode {
    LOGIN, REGISTER
  }

  /**
   * Both checks always run, so for "a@b" and "12" the posted list is [20, 21] and both fields can
   * show errors together.
   */
  void performLogin(String email, String password) {
    lastErrorMessage = null;
    ArrayList<Integer> errors = new ArrayList<>();
    validateEmail(email, errors, ERROR_LOGIN_INVALID_EMAIL);
    validatePassword(password, errors, ERROR_LOGIN_PASSWORD_TOO_SHORT);
    if (errors.isEmpty()) {
      status.postValue(Collections.singletonList(IN_PROGRESS_LOGIN));
      // The email is trimmed to match what validateEmail checked; the password is sent unchanged.
      FirebaseAuth.getInstance()
          .signInWithEmailAndPassword(email.trim(), password)
          .addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
              status.postValue(Collections.singletonList(SUCCESS_LOGIN_REGISTER));
            }
            else {
              // Any exception while reading the failure message is swallowed, leaving
              // lastErrorMessage null while ERROR_LOGIN is still posted.
              try {
                lastErrorMessage = task.getException().getMessage();
              }
              catch (Exception ignore) {
              }
              status.postValue(Collections.singletonList(ERROR_LOGIN));
            }
          });
    }
    else {
      status.postValue(errors);
    }
  }

  /**
   * Password equality is checked only when email and password pass. Valid email, "abc", "abd"
   * posts [32]; "ab" and "xyz" posts only [31].
   */
  void performRegister(final String email, String password, String password2) {
    lastErrorMessage = null;
    ArrayList<Integer> errors = new ArrayList<>();
    validateEmail(email, errors, ERROR_REGISTER_INVALID_EMAIL);
    validatePassword(password, errors, ERROR_REGISTER_PASSWORD_TOO_SHORT);
    if (errors.isEmpty()) {
      validatePasswordsEquals(password, password2, errors);
    }
    if (errors.isEmpty()) {
      status.postValue(Collections.singletonList(IN_PROGRESS_REGISTER));
      FirebaseAuth.getInstance()
          .createUserWithEmailAndPassword(email.trim(), password)
          .addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
              status.postValue(Collections.singletonList(SUCCESS_LOGIN_REGISTER));
            }
            else {
              try {
                lastErrorMessage = task.getException().getMessage();
              }
              catch (Exception ignore) {
              }
              status.postValue(Collections.singletonList(ERROR_REGISTER));
            }
          });
    }
    else {
      status.postValue(errors);
    }
  }

  /**
   * Reuses the login email code and IN_PROGRESS_LOGIN, so the result shows against the login
   * form's email field.
   */
  void performResetPassword(String email) {
    lastErrorMessage = null;
    ArrayList<Integer> errors = new ArrayList<>();
    validateEmail(email, errors, ERROR_LOGIN_INVALID_EMAIL);
    if (errors.isEmpty()) {
      status.postValue(Collections.singletonList(IN_PROGRESS_LOGIN));
      FirebaseAuth.getInstance().sendPasswordResetEmail(email.trim()).addOnCompleteListener(task -> {
        if (task.isSuccessful()) {
          status.postValue(Collections.singletonList(RESET_EMAIL_SENT));
        }
        else {
          try {
            lastErrorMessage = task.getException().getMessage();
          }
          catch (Exception ignore) {
          }
          status.postValue(Collections.singletonList(ERROR_PASSWORD_RESET));
        }
      });
    }
    else {
      status.postValue(errors);
    }
  }

  private void validateEmail(String email, ArrayList<Integer> result, int errorCode) {
    if (email == null) {
      result.add(errorCode);
    }
    else {
      email = email.trim();
      if (email.length() < 5 || !email.contains("@") || !email.contains(".")) {
        result.add(errorCode);
      }
    }
  }

  /**
   * Length is counted without trimming, so "ab" fails and "   " (three spaces) passes.
   */
  private void validatePassword(String password, ArrayList<Integer> result, int errorCode) {
    if (password == null || password.length() < 3) {
      result.add(errorCode);
    }
  }

  /**
   * A null first password counts as a mismatch; a null second password fails through equals.
   */
  private void validatePasswordsEquals(String password1, String password2, ArrayList<Integer> res) {
    if (password1 == null || !password1.equals(password2)) {
      res.add(ERROR_REGISTER_PASSWORD2_NOT_EQUAL);
    }
  }

}
