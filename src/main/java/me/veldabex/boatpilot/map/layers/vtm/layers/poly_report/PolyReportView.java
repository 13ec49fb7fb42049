/*
 * Wraps the inflated report dialog form: three option radio buttons, a description field and two
 * error labels. Both errors start hidden. Typing hides the description error, and choosing an
 * option hides the option error and the keyboard. isValid shows the option error when no option is
 * chosen, and getOption and getDescription read the form for the caller.
 */
package me.veldabex.boatpilot.map.layers.vtm.layers.poly_report;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import me.veldabex.boatpilot.R;

public class PolyReportView {

    @BindView(R.id.tvOptionsError)
    TextView tvOptionsError;
    @BindView(R.id.tvDescriptionError)
    TextView tvDescriptionError;
    @BindView(R.id.rbErrorsFound)
    RadioButton rbErrorsFound;
    @BindView(R.id.rbIncompleteMap)
    RadioButton rbIncompleteMap;
    @BindView(R.id.rbOther)
    RadioButton rbOther;
    @BindView(R.id.etDescription)
    EditText etDescription;

    LinearLayout view;

    public PolyReportView(Context context) {
        // The form is inflated without a parent, and getView hands the root to the caller to
        // place.
        view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_poly_report, null, false);

        ButterKnife.bind(this, view);

        // INVISIBLE rather than GONE keeps the space of the labels, so showing an error later does
        // not shift the form.
        tvDescriptionError.setVisibility(View.INVISIBLE);
        tvOptionsError.setVisibility(View.INVISIBLE);

        etDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvDescriptionError.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @OnClick({R.id.rbErrorsFound, R.id.rbIncompleteMap, R.id.rbOther})
    void rbClick() {
        tvOptionsError.setVisibility(View.INVISIBLE);

        hideKeyboard();
    }

    @OnClick({R.id.llView, R.id.tvCustomMessage})
    void hideKeyboardClick() {
        hideKeyboard();
    }

    public LinearLayout getView() {
        return view;
    }

    /**
     * Only an option is required; the description may be empty.
     */
    public boolean isValid() {
        boolean isValid = true;

        if (getOption() == null) {
            isValid = false;
            tvOptionsError.setVisibility(View.VISIBLE);
        }

        return isValid;
    }

    public String getDescription() {
        // The text is trimmed, so "  reef  " comes back as "reef".
        return etDescription.getText().toString().trim();
    }

    /**
     * Returns the key of the first checked button, checked in the order errors found, incomplete
     * map, other; returns null when none is checked, which isValid treats as invalid.
     */
    public String getOption() {
        if (rbErrorsFound.isChecked())
            return "errors_found";
        else if (rbIncompleteMap.isChecked())
            return "incomplete_map";
        else if (rbOther.isChecked())
            return "other";

        return null;
    }

    public final void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
