/*
 * Shows the signed-in user's profile as editable fields, a fullness bar and a photo, and sends
 * every user edit to ProfileViewModel, whose profileChanged state enables the save button and
 * answers isCanExit. onViewCreated binds the views, shows the progress state and prepares the
 * controls. It then fills the screen from cached data and refreshes it again whenever the service
 * client reports that the profile or photo was downloaded. While the fields are being filled from
 * code, mDisableUiListeners stays set, so those values are not submitted as edits. A photo change
 * runs through permission checks, a camera or gallery chooser and a temp file in mTemp, then
 * CropActivity, and ends with saving the cropped file and asking the service to upload it.
 */
package me.veldabex.boatpilot.screens.account2.profile;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemSelected;
import butterknife.OnTextChanged;
import butterknife.Unbinder;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.common.util.ArrayUtils;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import me.drakeet.support.toast.ToastCompat;
import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.analitics.FBA;
import me.veldabex.boatpilot.common_service.CommonServiceClient;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceEvent;
import me.veldabex.boatpilot.common_service.misc.shared.ServiceRequest;
import me.veldabex.boatpilot.core.domain.entity.AccountType;
import me.veldabex.boatpilot.core.domain.entity.Gender;
import me.veldabex.boatpilot.core.helpers.AppEvent;
import me.veldabex.boatpilot.core.helpers.FileUtils;
import me.veldabex.boatpilot.core.helpers.Utils;
import me.veldabex.boatpilot.cropper.CropActivity;
import me.veldabex.boatpilot.map.events.PermissionsGrantedEvent;
import me.veldabex.boatpilot.screens.account2.shared.CanExitable;
import me.veldabex.boatpilot.social.AuthenticatorActivity;
import me.veldabex.boatpilot.userdata.Country;
import me.veldabex.boatpilot.userdata.UserDataTools;
import me.veldabex.boatpilot.userdata.UserProfile;
import me.veldabex.boatpilot.widget.text.BPTextInputEditText;

/**
 * Through CanExitable the host can ask isCanExit before leaving. Through SetUserDataListener the
 * birthday dialog, which gets this fragment as its target, reports the chosen date to
 * onDialogPositiveClick.
 */
public class ProfileFragment
  extends Fragment
  implements CanExitable, SetUserBirthdayDialogFragment.SetUserDataListener
{
  private static final int PROGRESS_BAR_STEPS = 100;
  /**
   * Request code for the camera plus storage permission request; both onRequestPermissionsResult
   * and onPermissionsGrantedEvent check for it.
   */
  private static final int RP_PHOTO = 1005;
  /**
   * Activity request codes that onActivityResult tells apart; the result of any other code goes to
   * the superclass.
   */
  public static final int RC_PHOTO = 1006;
  public static final int RC_GALLERY = 1007;
  public static final int RC_CROP = 1008;
  @BindView(R.id.birth_date_line)
  View mBirthDateLine;
  @BindView(R.id.gender_spinner)
  Spinner mGenderSpinner;
  @BindView(R.id.tvBirthDate)
  TextView birthDateTV;
  @BindView(R.id.country_spinner)
  Spinner mCountrySpinner;
  @BindView(R.id.phone_title)
  TextView mPhoneTitle;
  @BindView(R.id.email_title)
  TextView mEmailTitle;
  @BindView(R.id.name_title)
  TextView mNameTitle;
  @BindView(R.id.name_line)
  View mUserLine;
  @BindView(R.id.phone_line)
  View mPhoneLine;
  @BindView(R.id.email_line)
  View mEmailLine;
  @BindView(R.id.email_edit_text)
  EditText mEmailEditText;
  @BindView(R.id.name_edit_text)
  EditText mNameEditText;
  @BindView(R.id.phone_edit_text)
  EditText mPhoneEditText;
  @BindView(R.id.account_type_textview)
  TextView mAccoutTypeTextView;
  @BindView(R.id.scroll_view)
  ScrollView mContentContainer;
  @BindView(R.id.progress)
  ContentLoadingProgressBar mProgress;
  @BindView(R.id.login_text)
  View mLoginText;
  @BindView(R.id.login_button)
  View mLoginButton;
  @BindView(R.id.profile_data_text)
  TextView mProfileDataText;
  @BindView(R.id.profile_data_fullness_progress)
  ProgressBar mProfileDataFullnessProgress;
  @BindView(R.id.save_button)
  View mSaveButton;
  @BindView(R.id.photo)
  SimpleDraweeView mPhotoView;
  @BindView(R.id.text_view_bp_info)
  TextView mBpInfoText;
  private ProfileViewModel viewModel;
  private Unbinder mUnbinder;
  /**
   * Set while fields, spinners or adapters are filled from code, so the text and item-selected
   * handlers ignore those changes and only user edits reach the view model.
   */
  private boolean mDisableUiListeners;
  /**
   * The country adapter labels items by name and identifies them by the name's hash; the gender
   * adapter labels by the enum's string resource and identifies by ordinal.
   */
  private final DropdownListAdapter<Country> mCountriesAdapter = new DropdownListAdapter<>(Country::getName, country -> country.getName().hashCode());
  private final DropdownListAdapter<Gender> mGenderAdapter = new DropdownListAdapter<>(gender -> Boatpilot.applicationComponent().resources().getString(gender.resId), Gender::ordinal);
  final UserDataTools userDataTools = new UserDataTools(Boatpilot.applicationComponent().configuration());
  /**
   * Source image for the next crop: the camera's output file or a copy of the gallery image. It is
   * saved as a path in onSaveInstanceState and deleted when the crop result arrives.
   */
  File mTemp;
  /**
   * Bound to the main looper, so the delayed phone check touches views on the UI thread.
   */
  private final Handler uiHandler = new Handler(Looper.getMainLooper());
  /**
   * Debounced phone validation scheduled by the phone TextWatcher; any exception thrown while
   * reading or styling the views is swallowed.
   */
  private final Runnable rCheckPhone = new Runnable()
  {
    public void run()
    {
      try
      {
        boolean valid = ProfileFieldsValidator.isPhoneValid(ProfileFragment.this.mPhoneEditText.getText().toString());
        ProfileFragment.this.setFieldValid(ProfileFragment.this.mPhoneTitle, ProfileFragment.this.mPhoneEditText, ProfileFragment.this.mPhoneLine, valid);
        return;
      }
      catch (Exception e) {}
    }
  };
  /**
   * On any focus change in the tree, this scrolls a newly focused EditText to its top and re-runs
   * validation of all fields, so a field the user just left is marked at once.
   */
  private final ViewTreeObserver.OnGlobalFocusChangeListener mFocusListener = new ViewTreeObserver.OnGlobalFocusChangeListener()
  {
    public void onGlobalFocusChanged(View oldFocus, View newFocus)
    {
      if (((newFocus instanceof EditText)) && (ProfileFragment.this.getView().hasFocus())) {
        ProfileFragment.this.mContentContainer.smoothScrollTo(0, newFocus.getTop());
      }
      ProfileFragment.this.visualFieldsValidation();
    }
  };
  /**
   * The dialog gets this fragment as target so it can call onDialogPositiveClick with the chosen
   * date.
   */
  private final View.OnClickListener birthDateOnClickListener = view -> {
    DialogFragment dialog = new SetUserBirthdayDialogFragment().newInstance(getResources().getString(R.string.account_birthdate_dialog_title));
    dialog.setTargetFragment(ProfileFragment.this, 0);
    dialog.show(getActivity().getSupportFragmentManager(), "");
  };
  /**
   * Losing focus hides the soft keyboard for that field.
   */
  private final View.OnFocusChangeListener editTextOnFocus = new View.OnFocusChangeListener()
  {
    public void onFocusChange(View view, boolean hasFocus)
    {
      if (!hasFocus) {
        ProfileFragment.this.hideKeyboard(view);
      }
    }
  };
  
  /**
   * A retained instance keeps this object and its fields through configuration changes while the
   * view is rebuilt, so onCreate's restore of mTemp only matters when the fragment is created anew
   * with saved state.
   */
  public ProfileFragment()
  {
    setRetainInstance(true);
  }
  
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Boatpilot.applicationComponent().bus().register(this);
    // Restores the temp image path, so a camera or gallery result that arrives after recreation
    // still has its source file for cropping.
    if ((savedInstanceState != null) && (savedInstanceState.containsKey("mTemp")))
    {
      String path = savedInstanceState.getString("mTemp");
      if (path != null) {
        this.mTemp = new File(path);
      }
    }
    this.viewModel = ((ProfileViewModel)ViewModelProviders.of(this).get(ProfileViewModel.class));
    // The save button follows the view model's changed flag for as long as this fragment is alive.
    this.viewModel.profileChanged.observe(this, this::setSaveButtonEnabled);
  }
  
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.fragment_profile, container, false);
  }
  
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Views must be bound before any method below touches them. The progress state shows until a
    // profile is present, and the two direct calls render whatever is already cached without
    // waiting for a service event.
    this.mUnbinder = ButterKnife.bind(this, view);
    showProgress();
    prepareControls(view);
    // Tied to the view's lifecycle owner, so the listener goes away with the view and never calls
    // into unbound fields.
    CommonServiceClient.getInstance().serviceEvent.addListener(getViewLifecycleOwner(), (AppEvent.Subject<ServiceEvent>) this::onServiceEvent);
    userProfileDownloaded();
    userProfilePhotoDownloaded();
  }
  
  public void onSaveInstanceState(Bundle outState) {
    if (this.mTemp != null) {
      outState.putString("mTemp", this.mTemp.getAbsolutePath());
    }
    super.onSaveInstanceState(outState);
  }
  
  /**
   * After unbind the view fields are cleared, so nothing in this method uses them afterwards.
   */
  public void onDestroyView() { this.mUnbinder.unbind();
    View view = getView();
    if (view != null) {
      // The view is already detached: the listener sits in the window's observer it was merged into.
      requireActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalFocusChangeListener(this.mFocusListener);
      // Hides the keyboard if a child of this view still holds focus.
      View focusedView = view.findFocus();
      if (view.findFocus() != null)
        hideKeyboard(focusedView);
    }
    super.onDestroyView();
  }
  
  public void onDestroy() {
    // Pairs with the bus registration in onCreate.
    Boatpilot.applicationComponent().bus().unregister(this);
    super.onDestroy();
  }
  
  /**
   * Profile and account-type events both re-render the whole profile, photo upload and download
   * events both reload the image, and other event types are ignored.
   */
  void onServiceEvent(ServiceEvent ev) {
    switch (ev.eventType) {
    case PROFILE_DOWNLOADED: 
      userProfileDownloaded();
      break;
    case ACCOUNT_TYPE: 
      userProfileDownloaded();
      break;
    case PROFILE_PHOTO_UPLOADED: 
      userProfilePhotoDownloaded();
      break;
    case PROFILE_PHOTO_DOWNLOADED: 
      userProfilePhotoDownloaded();
      break;
    default: 
      break;
    }
  }
  
  /**
   * Posted to a view, so the update runs on the UI thread whatever thread raised the event. When
   * signed in with a cached profile, the fields are filled with listeners disabled and the content
   * shows. With no profile yet, the fields are cleared and the progress stays up. Either way the
   * view model receives the profile, which may be null. When not signed in, the login prompt shows
   * instead.
   */
  public void userProfileDownloaded() {
    this.mNameEditText.post(() -> {
      if (AuthenticatorActivity.isSignedIn()) {
        UserProfile profile = this.userDataTools.getProfile();
        Log.d("app", "profile = " + profile);
        this.mDisableUiListeners = true;
        int fulllnessProgress;
        if (profile != null) {
          HashMap<String, String> result = this.userDataTools.getProfileResult();
          if (result != null) {
            result.containsKey("country");
          }
          this.mNameEditText.setText(profile.getUsername());
          this.mEmailEditText.setText(profile.getEmail());
          this.mCountrySpinner.setSelection(Country.positionById(profile.getCountry()));
          this.mPhoneEditText.setText(profile.getPhone());
          this.birthDateTV.setText(profile.getBirthDate());
          AccountType accountType = profile.getAccountType() != null ? profile.getAccountType() : AccountType.NONE;
          this.mAccoutTypeTextView.setText(accountType.getResId());
          this.mGenderSpinner.setSelection(Gender.position(profile.getGender(), 0));
          
          // The bar's maximum is 100, so a larger fill value is capped; for example 130 shows as
          // 100.
          fulllnessProgress = Math.min(profile.getFilledBy(), 100);
          showContent();
        } else {
          this.mNameEditText.setText("");
          this.mEmailEditText.setText("");
          // Position -1 clears the selection; the item-selected handlers skip -1.
          this.mCountrySpinner.setSelection(-1);
          this.mPhoneEditText.setText("");
          this.birthDateTV.setText("");
          this.mGenderSpinner.setSelection(-1);
          this.mPhotoView.setImageURI((String)null);
          showProgress();
          fulllnessProgress = 0;
        }
        this.mProfileDataFullnessProgress.setProgress(fulllnessProgress);
        this.mDisableUiListeners = false;
        // Listeners are re-enabled before the view model is told, so later edits count as user
        // changes.
        this.viewModel.profileReceived(profile);
      }
      else {
        showNotAuthorized();
      }
    });
  }
  
  /**
   * A new timestamp query makes every URI distinct, so the image view loads the current file
   * instead of a cached image for the same path; if the file does not exist, a null URI clears the
   * photo.
   */
  public void userProfilePhotoDownloaded() {
    this.mPhotoView.post(() -> {
      File fp = this.userDataTools.getProfilePhotoFile();
      String uriString = null;
      if (fp.exists()) {
        uriString = Uri.fromFile(fp).toString() + "?t=" + System.currentTimeMillis();
      }
      this.mPhotoView.setImageURI(uriString);
    });
  }
  
  private void prepareControls(View view) {
    // Setting adapters and items can fire selection callbacks; the flag keeps them from submitting
    // values.
    this.mDisableUiListeners = true;
    this.mGenderAdapter.setItems(Gender.items);
    view.setOnClickListener(clicked -> {
      hideKeyboard(clicked);
    });
    
    // Actions 0 and 1 are MotionEvent's ACTION_DOWN and ACTION_UP. Returning false leaves the
    // touch to the ScrollView, so scrolling still works while the keyboard hides.
    this.mContentContainer.setOnTouchListener((v, e) -> {
      if ((e.getAction() == 0) || (e.getAction() == 1)) {
        this.hideKeyboard(v);
      }
      return false;
    });
    this.mContentContainer.performClick();
    
    this.mCountrySpinner.setAdapter(this.mCountriesAdapter);
    this.mCountriesAdapter.setItems(Country.getCountries());
    this.mGenderSpinner.setAdapter(this.mGenderAdapter);
    // Matches the 100 cap applied in userProfileDownloaded.
    this.mProfileDataFullnessProgress.setMax(100);
    this.birthDateTV.setOnClickListener(this.birthDateOnClickListener);
    
    this.mNameEditText.setOnFocusChangeListener(this.editTextOnFocus);
    this.mEmailEditText.setOnFocusChangeListener(this.editTextOnFocus);
    this.mPhoneEditText.setOnFocusChangeListener(this.editTextOnFocus);
    this.mPhoneEditText.addTextChangedListener(new TextWatcher()
    {
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
      
      public void onTextChanged(CharSequence s, int start, int before, int count) {}
      
      public void afterTextChanged(Editable s)
      {
        // Each change cancels the pending check and reschedules it 1.5 s later, so validation runs
        // once typing pauses; keystrokes at 0, 0.5 and 1 s give one check at 2.5 s.
        ProfileFragment.this.uiHandler.removeCallbacks(ProfileFragment.this.rCheckPhone);
        ProfileFragment.this.uiHandler.postDelayed(ProfileFragment.this.rCheckPhone, 1500L);
      }
    });
    this.mDisableUiListeners = false;
    String bpInfoString = getString(R.string.account_profile_bp_info);
    SpannableStringBuilder sb = new SpannableStringBuilder(bpInfoString);
    ForegroundColorSpan bluteToothColorSpan = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.colorAccent));
    ForegroundColorSpan bluteToothInfoSpan = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.colorAccent));
    
    Drawable dr = getActivity().getDrawable(R.drawable.ic_bp_point);
    // An ImageSpan draws its drawable within the bounds set here, so they must be set before the
    // span is used.
    dr.setBounds(0, 0, dr.getIntrinsicHeight(), dr.getIntrinsicWidth());
    
    // Fixed character offsets into the info text: an inline icon and two highlighted ranges
    sb.setSpan(new ImageSpan(dr, 1), 51, 52, 17);
    sb.setSpan(bluteToothColorSpan, 34, 50, 33);
    sb.setSpan(bluteToothInfoSpan, 80, 104, 33);
    this.mBpInfoText.setText(sb);
    
    // Registered on the fragment's view; onDestroyView removes it from the window's observer.
    view.getViewTreeObserver().addOnGlobalFocusChangeListener(this.mFocusListener);
  }
  
  /**
   * Called by the birthday dialog. It runs only on a user's choice, so it does not check
   * mDisableUiListeners.
   */
  public void onDialogPositiveClick(String userBirthDate)
  {
    this.birthDateTV.setText(userBirthDate);
    this.viewModel.submitProfileField("birthDate", userBirthDate);
  }
  
  @OnTextChanged(R.id.name_edit_text)
  void onNameChanged(CharSequence text) { if (!this.mDisableUiListeners) {
      this.viewModel.submitProfileField("username", text.toString());
    }
  }
  
  @OnTextChanged(R.id.email_edit_text)
  void onEmailChanged(CharSequence text) { if (!this.mDisableUiListeners) {
      this.viewModel.submitProfileField("email", text.toString());
    }
  }
  
  @OnTextChanged(R.id.phone_edit_text)
  void onPhoneChanged(CharSequence text) { if (!this.mDisableUiListeners) {
      this.viewModel.submitProfileField("phone", text.toString());
    }
  }
  
  @OnItemSelected(R.id.country_spinner)
  public void onCountryItemSelected(Spinner spinner, int position) {
    if ((!this.mDisableUiListeners) && (position != -1)) {
      this.viewModel.submitProfileField("country", ((Country)this.mCountriesAdapter.getItem(position)).getId());
    }
  }
  
  @OnItemSelected(R.id.gender_spinner)
  public void onGenderItemSelected(Spinner spinner, int position) { if ((!this.mDisableUiListeners) && (position != -1)) {
      this.viewModel.submitProfileField("gender", ((Gender)this.mGenderAdapter.getItem(position)).name());
    }
  }
  
  @OnClick(R.id.login_button)
  void setLoginButtonClick() {
    FBA.event("account", new String[] { "section", "profile", "action", "firebase_login" });
    // Starts sign-in with request code 0, which onActivityResult passes to the superclass.
    AuthenticatorActivity.execute(this, 0, null, false);
  }
  
  @OnClick(R.id.change_account_button)
  void onChangeAccountButtonClick() {
    // Signs out and closes the host activity rather than returning to the login state.
    FBA.event("account", new String[] { "section", "profile", "action", "facebook_logout" });
    AuthenticatorActivity.signOut();
    getActivity().finish();
  }
  
  @OnClick(R.id.save_button)
  void onSaveButtonClick() {
    FBA.event("account", new String[] { "section", "profile", "action", "profile_save" });
    // The save button is enabled only while the view model reports unsaved changes.
    this.viewModel.saveProfile();
  }
  
  /**
   * INVISIBLE keeps the content's layout space while loading.
   */
  public void showProgress() {
    this.mProgress.show();
    this.mContentContainer.setVisibility(View.INVISIBLE);
    this.mLoginText.setVisibility(View.GONE);
    this.mLoginButton.setVisibility(View.GONE);
  }
  
  public void showContent() {
    // hide() alone can leave the bar visible, so GONE is set as well.
    this.mProgress.hide();
    this.mProgress.setVisibility(View.GONE);
    this.mContentContainer.setVisibility(View.VISIBLE);
    this.mLoginText.setVisibility(View.GONE);
    this.mLoginButton.setVisibility(View.GONE);
  }
  
  /**
   * Leaves the screen in the same state as showNotAuthorized.
   */
  public void showDataNotAvailable() {
    this.mProgress.hide();
    this.mProgress.setVisibility(View.GONE);
    this.mContentContainer.setVisibility(View.INVISIBLE);
    this.mLoginText.setVisibility(View.VISIBLE);
    this.mLoginButton.setVisibility(View.VISIBLE);
  }
  
  public void showNotAuthorized() {
    this.mProgress.hide();
    this.mProgress.setVisibility(View.GONE);
    this.mContentContainer.setVisibility(View.INVISIBLE);
    this.mLoginText.setVisibility(View.VISIBLE);
    this.mLoginButton.setVisibility(View.VISIBLE);
  }
  
  /**
   * Dismissing the dialog by any route finishes the host activity; the exception from a detached
   * fragment is ignored.
   */
  void showError() {
    showNotAuthorized();
    
    new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme)
      .setTitle(R.string.system_error)
      .setMessage(R.string.unable_to_retrieve_profile)
      .setPositiveButton(R.string.ok, (di, which) -> {
      di.dismiss();
    })
      .setOnDismissListener(dialog -> {
      try {
        getActivity().finish();
      } catch (Exception e) {}
    }).show();
  }
  
  /**
   * Marks each text field and returns the number of problems: one for each invalid text field,
   * plus one for each spinner with no selection; for example an empty name and no gender give 2.
   */
  private int visualFieldsValidation()
  {
    int errorsCount = 0;
    
    boolean valid = ProfileFieldsValidator.isNameValid(this.mNameEditText.getText().toString());
    setFieldValid(this.mNameTitle, this.mNameEditText, this.mUserLine, valid);
    if (!valid) {
      errorsCount++;
    }
    valid = ProfileFieldsValidator.isEmailValid(this.mEmailEditText.getText().toString());
    setFieldValid(this.mEmailTitle, this.mEmailEditText, this.mEmailLine, valid);
    if (!valid) {
      errorsCount++;
    }
    valid = ProfileFieldsValidator.isPhoneValid(this.mPhoneEditText.getText().toString());
    setFieldValid(this.mPhoneTitle, this.mPhoneEditText, this.mPhoneLine, valid);
    if (!valid) {
      errorsCount++;
    }
    if (this.mGenderSpinner.getSelectedItemPosition() < 0) {
      errorsCount++;
    }
    if (this.mCountrySpinner.getSelectedItemPosition() < 0) {
      errorsCount++;
    }
    return errorsCount;
  }
  
  private void setFieldValid(TextView title, EditText field, View line, boolean valid) {
    // The activated state carries the error flag, so state-based backgrounds can react to it.
    field.setActivated(!valid);
    if (!valid) {
      title.setTextColor(getResources().getColor(R.color.hud_indicator_accent_value));
      field.setBackgroundColor(getResources().getColor(R.color.common_error_field_background));
      if (line != null)
        line.setBackgroundColor(getResources().getColor(R.color.hud_indicator_accent_value));
    }
    else {
      title.setTextColor(getResources().getColor(R.color.colorAccent));
      field.setBackgroundColor(0);
      if (line != null)
        line.setBackgroundColor(getResources().getColor(R.color.colorAccent));
    }
    if ((field instanceof BPTextInputEditText)) {
      // Only the custom input field also shows an inline error text; on valid input the error is
      // cleared with null.
      field.setError(valid ? null : "Incorrect value");
    }
  }
  
  /**
   * Clearing focus first also fires editTextOnFocus and the global focus listener.
   */
  private void hideKeyboard(View view)
  {
    view.clearFocus();
    
    // "input_method" is the value of Context.INPUT_METHOD_SERVICE.
    InputMethodManager imm = (InputMethodManager)getContext().getSystemService("input_method");
    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }
  
  void setSaveButtonEnabled(boolean enabled)
  {
    this.mSaveButton.setEnabled(enabled);
  }
  
  /**
   * Leaving is allowed only when the view model holds no unsaved changes.
   */
  public boolean isCanExit()
  {
    return !this.viewModel.isProfileChanged();
  }
  
  @OnClick(R.id.photo)
  public void photoClick() { 
    // The chooser needs both permissions: storage for the temp copy and camera for capture. If
    // either is missing, both are requested together.
    if ((ActivityCompat.checkSelfPermission(getContext(), "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) || 
      (ActivityCompat.checkSelfPermission(getContext(), "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)) {
      requestPermissions(new String[] { "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE" }, RP_PHOTO);
    }
    else {
      selectPhotoSource();
    }
  }
  
  /**
   * The photo chooser opens only if storage write was granted, because both
   * sources write a temp file.
   */
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    Log.d("app", "ProfileFragment.onRequestPermissionsResult(" + requestCode + ", " + permissions + ", " + grantResults + ")");
    if (requestCode == RP_PHOTO) {
      ArrayList<String> grantedPermissions = Utils.getPermissionsGranted(permissions, grantResults);
      for (String permission : grantedPermissions) {
        Log.d("app", "PG = " + permission);
      }
      if (grantedPermissions.contains("android.permission.WRITE_EXTERNAL_STORAGE")) {
        selectPhotoSource();
      }
    }
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }
  
  /**
   * Bus route for permission results: the chooser opens for the photo request code only if CAMERA
   * is among the granted permissions.
   */
  @Subscribe
  public void onPermissionsGrantedEvent(PermissionsGrantedEvent event)
  {
    if ((event.getRequestCode() == RP_PHOTO) && 
      (ArrayUtils.contains(event.getPermissions(), "android.permission.CAMERA"))) {
      selectPhotoSource();
    }
  }
  
  /**
   * Item 0 picks from the gallery and item 1 takes a picture, following the order of the choice
   * array.
   */
  void selectPhotoSource()
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
    builder.setItems(R.array.landmark_editor_add_photo_gallery_camera_choice, (dialog, item) -> {
      switch (item) {
      case 0: 
        pickPhotoFromGalleryAndSend();
        break;
      case 1: 
        makePhotoAndSend();
      }
      dialog.dismiss();
    });
    
    builder.setCancelable(true);
    builder.setOnCancelListener(cancelled -> {
      cancelled.dismiss();
    });
    AlertDialog dialog = builder.create();
    // It must be requested before show.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.show();
  }
  
  /**
   * The camera app gets a FileProvider URI for a new temp file as its "output" extra
   * (MediaStore.EXTRA_OUTPUT), so the full picture is written to mTemp. Failures are only logged
   * and no activity starts.
   */
  void makePhotoAndSend()
  {
    try {
      this.mTemp = FileUtils.createImageFile();
      Uri uri = FileProvider.getUriForFile(getContext(), getActivity().getApplicationContext().getPackageName() + ".me.boatpilot.provider", this.mTemp);
      Intent photoIntent = new Intent("android.media.action.IMAGE_CAPTURE");
      photoIntent.putExtra("output", uri);
      
      startActivityForResult(photoIntent, RC_PHOTO);
    } catch (Exception ex) {
      Log.d("app", "makePhotoAndSend()", ex); }
  }
  
  void pickPhotoFromGalleryAndSend()
  {
    // The picked image comes back as a content URI in the result's data.
    Intent photoPickerIntent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    startActivityForResult(photoPickerIntent, RC_GALLERY);
  }
  
  /**
   * Camera and gallery results both end in CropActivity, with mTemp as
   * the source and a fresh file as the destination.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // The camera has already written mTemp, so cropping goes straight from it into a new
    // destination file.
    if (requestCode == RC_PHOTO) {
      if (resultCode == Activity.RESULT_OK)
      {
        try {
          File image = FileUtils.createImageFile();
          CropActivity.start(this, RC_CROP, this.mTemp, image);
        } catch (Exception ex) {}
      }
    }
    else if (requestCode == RC_GALLERY) {
      if (resultCode == Activity.RESULT_OK)
      {
        try
        {
          // The gallery stream is copied into a new mTemp in 16 KB chunks before cropping, because
          // CropActivity takes a File. A null stream shows a toast and stops the flow.
          Uri imageUri = data.getData();
          InputStream is = getContext().getContentResolver().openInputStream(imageUri);
          if (is == null) {
            this.mPhotoView.post(() -> {
              try {
                ToastCompat.makeText(getContext(), "Bad image selected!", Toast.LENGTH_SHORT).show();
              }
              catch (Exception ex) {
                Log.d("app", "onActivityResult", ex);
              }
            });
            return;
          }
          
          this.mTemp = FileUtils.createImageFile();
          FileOutputStream fos = new FileOutputStream(this.mTemp, false);
          int size = 16384;
          byte[] buf = new byte[size];
          int bytesRead;
          // read returns -1 at end of stream; zero-length reads write nothing.
          while ((bytesRead = is.read(buf)) > -1) {
            if (bytesRead > 0)
            {
              fos.write(buf, 0, bytesRead);
            }
          }
          fos.flush();
          fos.close();
          File image = FileUtils.createImageFile();
          CropActivity.start(this, RC_CROP, this.mTemp, image);
          
          return;
        } catch (Exception e) {
          Log.d("app", "onActivityResult(" + requestCode + ", " + resultCode + ", " + data + ")", e);
        }
      }
    }
    else if (requestCode == RC_CROP) {
      // The temp source is deleted whatever the crop outcome. On success, mTemp is cleared so
      // saved state no longer points at it. The cropped file is stored as the profile photo and an
      // upload is requested, whose upload event later reloads the photo through onServiceEvent.
      this.mTemp.delete();
      if (resultCode == Activity.RESULT_OK)
      {
        this.mTemp = null;
        Log.d("app", "Cropped image file: " + data.getStringExtra(CropActivity.DESTINATION_IMAGE));
        File imageFile = new File(data.getStringExtra(CropActivity.DESTINATION_IMAGE));
        this.userDataTools.saveProfilePhoto(imageFile);
        CommonServiceClient.getInstance().serviceRequest(ServiceRequest.Type.UPDATE_PROFILE_PHOTO);
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }
}
