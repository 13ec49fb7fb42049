/*
 * Shows a non-cancelable alert dialog with the terms, and keeps the accept button disabled until
 * the checkbox is ticked. Accepting posts AgreementEvent(false) on the injected bus. The body text
 * is a spannable in which the terms and privacy phrases are bold, tappable links that open their
 * pages in a Custom Tab. Dependencies are injected in onCreate, before onCreateDialog wires
 * listeners that use them. The accept button is fetched in onStart, because onCreateDialog only
 * returns the dialog.
 */
package me.veldabex.boatpilot.map;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.DialogFragment;

import com.squareup.otto.Bus;

import javax.inject.Inject;

import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.effects.Effects;

public class AgreementFragmentDialog extends DialogFragment {

  /**
   * Read in onCreateDialog before the text is built, and read again in onStart.
   */
  private int colorTerms;
  /**
   * Set in onStart; the checkbox listener relies on it, and it only runs after the dialog has
   * started.
   */
  private Button acceptButton;

  @Inject Effects effects;
  @Inject Bus eventBus;

  private static final String PRIVACY_URL = "https://www.harbor-app.example/privacy/";
  private static final String EULA_URL = "https://www.harbor-app.example/terms/";

  AgreementFragmentDialog newInstance() {
    return new AgreementFragmentDialog();
  }

  @Override public void onStart() {
    super.onStart();
    AlertDialog dialog = (AlertDialog) getDialog();
    if (dialog != null) {
      // The positive button exists here because onCreateDialog already showed the dialog.
      acceptButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
      // This runs on every onStart, so the button starts disabled each time the dialog is started.
      acceptButton.setEnabled(false);
      colorTerms = getActivity().getResources().getColor(R.color.terms);
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must come before onCreateDialog, whose click handlers call effects and eventBus.
    Boatpilot.applicationComponent().inject(this);
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder =
        new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog_Alert);
    View view =
        getActivity().getLayoutInflater().inflate(R.layout.layout_agreement_dialog, null, false);
    builder.setView(view);
    String message = getString(R.string.agreement_dialog_message);
    String acceptMessage = getString(R.string.accept);
    // the link color must be known before the agreement text is built
    colorTerms = getActivity().getResources().getColor(R.color.terms);
    TextView agreementTextView = view.findViewById(R.id.agreementTV);
    agreementTextView.setText(getAgreementText());
    // Without LinkMovementMethod the ClickableSpans in the text would not receive taps.
    agreementTextView.setMovementMethod(LinkMovementMethod.getInstance());

    CheckBox checkBox = view.findViewById(R.id.agreementCheckBox);
    checkBox.setOnClickListener(v -> {
      effects.onClick();
      // Mirrors the checkbox on every click, so unticking disables accept again.
      acceptButton.setEnabled(checkBox.isChecked());
    });

    builder.setTitle(getAgreementTitle())
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton(acceptMessage, (dialog, which) -> {
          effects.onClick();
          eventBus.post(new AgreementEvent(false));
        });
    // show() makes the dialog visible at once, which is what allows onStart to look up its
    // positive button.
    return builder.show();
  }

  /**
   * Builds the title with bold and black spans covering the whole string.
   */
  private SpannableStringBuilder getAgreementTitle() {
    String agreementTitle = getString(R.string.agreement_dialog_title);
    StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.BLACK);
    SpannableStringBuilder builder = new SpannableStringBuilder();
    builder.clear();
    builder.clearSpans();
    builder.append(agreementTitle);
    builder.setSpan(boldSpan, 0, agreementTitle.length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    builder.setSpan(colorSpan, 0, agreementTitle.length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    return builder;
  }

  /**
   * Lays out four strings as A, space, T, space, P, space, Q, with T and Q as links. For lengths
   * 10, 5, 8 and 7: startTerms is 11, endTerms 16, startPrivacy 16+2+8 = 26 and endPrivacy 33,
   * which matches the appended text exactly.
   */
  private SpannableStringBuilder getAgreementText() {
    String agreementTerms = getString(R.string.agreement_terms_conditions_0);
    String terms = getString(R.string.agreement_terms_conditions_1);
    String agreementPrivacy = getString(R.string.agreement_terms_conditions_2);
    String privacy = getString(R.string.agreement_terms_conditions_3);
    int startTerms = agreementTerms.length() + 1; // space before terms
    int endTerms = startTerms + terms.length();
    // The two spaces are the ones before and after agreementPrivacy.
    int startPrivacy = endTerms + 2 + agreementPrivacy.length(); // 2 separating spaces
    int endPrivacy = startPrivacy + privacy.length();
    StyleSpan boldSpanTerms = new StyleSpan(Typeface.BOLD);
    StyleSpan boldSpanPrivacy = new StyleSpan(Typeface.BOLD);
    ForegroundColorSpan termsLinkColor = new ForegroundColorSpan(colorTerms);
    ForegroundColorSpan termsColor = new ForegroundColorSpan(Color.BLACK);
    ForegroundColorSpan privacyColor = new ForegroundColorSpan(Color.BLACK);
    ClickableSpan privacyClickable =
        new ClickableSpan() {
          @Override public void onClick(@NonNull View widget) {
            effects.onClick();
            openWebsite(PRIVACY_URL);
          }
        };

    ClickableSpan termsClickable =
        new ClickableSpan() {
          @Override public void onClick(@NonNull View widget) {
            effects.onClick();
            openWebsite(EULA_URL);
          }
        };

    SpannableStringBuilder builder = new SpannableStringBuilder();
    builder.clear();
    builder.clearSpans();
    builder.append(agreementTerms);
    builder.setSpan(termsColor, 0, agreementTerms.length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    builder.append(" ");
    builder.append(terms);
    builder.setSpan(boldSpanTerms, startTerms, endTerms,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    builder.setSpan(termsLinkColor, startTerms, endTerms,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    builder.setSpan(termsClickable, startTerms, endTerms,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    builder.append(" ");
    builder.append(agreementPrivacy);
    // The range starts after the space that follows the terms link and covers agreementPrivacy
    // exactly.
    builder.setSpan(privacyColor, endTerms + 1, endTerms + agreementPrivacy.length() + 1,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    builder.append(" ");
    builder.append(privacy);
    builder.setSpan(boldSpanPrivacy, startPrivacy, endPrivacy,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    builder.setSpan(termsLinkColor, startPrivacy, endPrivacy,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    builder.setSpan(privacyClickable, startPrivacy, endPrivacy,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    return builder;
  }

  /**
   * Does nothing when the fragment is detached from its activity.
   */
  private void openWebsite(String url) {
    CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
    if (getActivity() != null) {
      customTabsIntent.launchUrl(getActivity(), Uri.parse(url));
    }
  }
}
