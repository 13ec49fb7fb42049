/*
 * Finds the profile screen's views under a root view, stores them into ProfileFragment's fields,
 * and connects the fragment's handlers to clicks, spinner selections and text edits. The
 * constructor does all lookups and listener registrations in one pass. unbind undoes this once: it
 * clears the fragment's view fields, then detaches every listener, and a second call throws. Views
 * that carry a listener are also kept in private fields, so unbind can still reach them after the
 * fragment's fields are set to null.
 */
package me.veldabex.boatpilot.screens.account2.profile;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import me.veldabex.boatpilot.R;

public class ProfileFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a null value marks the bindings as cleared.
   */
  private ProfileFragment target;

  /**
   * Holds the login button so unbind can remove its click listener. The fragment's own field is
   * already null by then.
   */
  private View view7f0901e3;

  private View view7f0900f9;

  private View view7f09016f;

  private View view7f090224;

  /**
   * The watcher is kept because removeTextChangedListener needs the same instance that was added.
   */
  private TextWatcher view7f090224TextWatcher;

  private View view7f09012e;

  private TextWatcher view7f09012eTextWatcher;

  private View view7f090252;

  private TextWatcher view7f090252TextWatcher;

  private View view7f0902b0;

  private View view7f090255;

  private View view7f0900ae;

  /**
   * Every lookup is required: Utils.findRequiredView throws when the id is missing under source,
   * and the description string names the field or method in that error. castView and
   * findRequiredViewAsType also throw when the view has an unexpected type.
   */
  public ProfileFragment_ViewBinding(final ProfileFragment target, View source) {
    this.target = target;

    // Reused for each view that needs both a fragment field and a listener.
    View view;
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", ContentLoadingProgressBar.class);
    target.mLoginText = Utils.findRequiredView(source, R.id.login_text, "field 'mLoginText'");
    view = Utils.findRequiredView(source, R.id.login_button, "field 'mLoginButton' and method 'setLoginButtonClick'");
    target.mLoginButton = view;
    view7f0901e3 = view;
    // ButterKnife's debouncing listener drops a second click that arrives right after the first,
    // so quick repeated taps reach setLoginButtonClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setLoginButtonClick();
      }
    });
    target.mContentContainer = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mContentContainer'", ScrollView.class);
    view = Utils.findRequiredView(source, R.id.country_spinner, "field 'mCountrySpinner' and method 'onCountryItemSelected'");
    target.mCountrySpinner = Utils.castView(view, R.id.country_spinner, "field 'mCountrySpinner'", Spinner.class);
    view7f0900f9 = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the spinner and the selected position p2 reach the fragment; the row view p1 and
        // the id p3 are dropped.
        target.onCountryItemSelected(Utils.<Spinner>castParam(p0, "onItemSelected", 0, "onCountryItemSelected", 0, Spinner.class), p2);
      }

      // An empty selection is ignored, so the fragment keeps its last chosen country.
      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    view = Utils.findRequiredView(source, R.id.gender_spinner, "field 'mGenderSpinner' and method 'onGenderItemSelected'");
    target.mGenderSpinner = Utils.castView(view, R.id.gender_spinner, "field 'mGenderSpinner'", Spinner.class);
    view7f09016f = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        // Same pattern as the country spinner: the fragment receives the spinner and the position.
        target.onGenderItemSelected(Utils.<Spinner>castParam(p0, "onItemSelected", 0, "onGenderItemSelected", 0, Spinner.class), p2);
      }

      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    target.mAccoutTypeTextView = Utils.findRequiredViewAsType(source, R.id.account_type_textview, "field 'mAccoutTypeTextView'", TextView.class);
    target.mNameTitle = Utils.findRequiredViewAsType(source, R.id.name_title, "field 'mNameTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.name_edit_text, "field 'mNameEditText' and method 'onNameChanged'");
    target.mNameEditText = Utils.castView(view, R.id.name_edit_text, "field 'mNameEditText'", EditText.class);
    view7f090224 = view;
    // Only onTextChanged forwards, so the fragment gets the whole current text on every edit. The
    // before and after callbacks are empty.
    view7f090224TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onNameChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view7f090224TextWatcher);
    target.mEmailTitle = Utils.findRequiredViewAsType(source, R.id.email_title, "field 'mEmailTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.email_edit_text, "field 'mEmailEditText' and method 'onEmailChanged'");
    target.mEmailEditText = Utils.castView(view, R.id.email_edit_text, "field 'mEmailEditText'", EditText.class);
    view7f09012e = view;
    // The email watcher works like the name watcher and calls onEmailChanged with the full text.
    view7f09012eTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onEmailChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view7f09012eTextWatcher);
    target.mPhoneTitle = Utils.findRequiredViewAsType(source, R.id.phone_title, "field 'mPhoneTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.phone_edit_text, "field 'mPhoneEditText' and method 'onPhoneChanged'");
    target.mPhoneEditText = Utils.castView(view, R.id.phone_edit_text, "field 'mPhoneEditText'", EditText.class);
    view7f090252 = view;
    // The phone watcher works the same way and calls onPhoneChanged.
    view7f090252TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onPhoneChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view7f090252TextWatcher);
    view = Utils.findRequiredView(source, R.id.save_button, "field 'mSaveButton' and method 'onSaveButtonClick'");
    target.mSaveButton = view;
    view7f0902b0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveButtonClick();
      }
    });
    target.mProfileDataFullnessProgress = Utils.findRequiredViewAsType(source, R.id.profile_data_fullness_progress, "field 'mProfileDataFullnessProgress'", ProgressBar.class);
    target.mProfileDataText = Utils.findRequiredViewAsType(source, R.id.profile_data_text, "field 'mProfileDataText'", TextView.class);
    target.mBpInfoText = Utils.findRequiredViewAsType(source, R.id.text_view_bp_info, "field 'mBpInfoText'", TextView.class);
    // The photo view is cast to SimpleDraweeView for the field, but its click listener is
    // registered on the plain view.
    view = Utils.findRequiredView(source, R.id.photo, "field 'mPhotoView' and method 'photoClick'");
    target.mPhotoView = Utils.castView(view, R.id.photo, "field 'mPhotoView'", SimpleDraweeView.class);
    view7f090255 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.photoClick();
      }
    });
    target.mEmailLine = Utils.findRequiredView(source, R.id.email_line, "field 'mEmailLine'");
    target.mPhoneLine = Utils.findRequiredView(source, R.id.phone_line, "field 'mPhoneLine'");
    target.mUserLine = Utils.findRequiredView(source, R.id.name_line, "field 'mUserLine'");
    target.birthDateTV = Utils.findRequiredViewAsType(source, R.id.tvBirthDate, "field 'birthDateTV'", TextView.class);
    target.mBirthDateLine = Utils.findRequiredView(source, R.id.birth_date_line, "field 'mBirthDateLine'");
    // This button has no field in the fragment, only a click handler. Only the private field here
    // keeps its reference for unbind.
    view = Utils.findRequiredView(source, R.id.change_account_button, "method 'onChangeAccountButtonClick'");
    view7f0900ae = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeAccountButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    ProfileFragment target = this.target;
    // unbind may run only once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so any later call hits the check above even if a step below throws.
    this.target = null;

    // After this, fragment code that touches these view fields sees null.
    target.mProgress = null;
    target.mLoginText = null;
    target.mLoginButton = null;
    target.mContentContainer = null;
    target.mCountrySpinner = null;
    target.mGenderSpinner = null;
    target.mAccoutTypeTextView = null;
    target.mNameTitle = null;
    target.mNameEditText = null;
    target.mEmailTitle = null;
    target.mEmailEditText = null;
    target.mPhoneTitle = null;
    target.mPhoneEditText = null;
    target.mSaveButton = null;
    target.mProfileDataFullnessProgress = null;
    target.mProfileDataText = null;
    target.mBpInfoText = null;
    target.mPhotoView = null;
    target.mEmailLine = null;
    target.mPhoneLine = null;
    target.mUserLine = null;
    target.birthDateTV = null;
    target.mBirthDateLine = null;

    // Listeners are removed through the private fields, because the fragment's fields were nulled
    // above.
    view7f0901e3.setOnClickListener(null);
    view7f0901e3 = null;
    ((AdapterView<?>) view7f0900f9).setOnItemSelectedListener(null);
    view7f0900f9 = null;
    ((AdapterView<?>) view7f09016f).setOnItemSelectedListener(null);
    view7f09016f = null;
    ((TextView) view7f090224).removeTextChangedListener(view7f090224TextWatcher);
    view7f090224TextWatcher = null;
    view7f090224 = null;
    ((TextView) view7f09012e).removeTextChangedListener(view7f09012eTextWatcher);
    view7f09012eTextWatcher = null;
    view7f09012e = null;
    ((TextView) view7f090252).removeTextChangedListener(view7f090252TextWatcher);
    view7f090252TextWatcher = null;
    view7f090252 = null;
    view7f0902b0.setOnClickListener(null);
    view7f0902b0 = null;
    view7f090255.setOnClickListener(null);
    view7f090255 = null;
    view7f0900ae.setOnClickListener(null);
    view7f0900ae = null;
  }
}
