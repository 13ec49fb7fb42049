/*
 * Shows a dialog for choosing a birth date with year, month and day pickers, and sends the date as
 * "yyyy-MM-dd" to a listener. The listener is the target fragment, read in onCreate; the title
 * comes from the arguments bundle built by newInstance. The positive button pads month and day to
 * two digits before it joins the parts. The cancel button does nothing beyond closing the dialog.
 */
package me.veldabex.boatpilot.screens.account2.profile;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.lang.reflect.Field;
import java.util.Calendar;

import me.veldabex.boatpilot.R;

public class SetUserBirthdayDialogFragment extends DialogFragment {

    /**
     * This lowest year and the current year minus 18 bound the year picker.
     */
    private static final int MIN_YEAR = 1930;
    private static final int DEFAULT_YEAR = 1990;
    private static final String DIALOG_TITLE = "message";

    /**
     * The target fragment implements this to receive the formatted date.
     */
    public interface SetUserDataListener {
        void onDialogPositiveClick(String birthDate);
    }

    private SetUserDataListener listener;

    /**
     * Stores the message under DIALOG_TITLE; onCreateDialog reads it back as the title.
     */
    SetUserBirthdayDialogFragment newInstance(String message) {
        SetUserBirthdayDialogFragment frag = new SetUserBirthdayDialogFragment();
        Bundle args = new Bundle();
        args.putString(DIALOG_TITLE, message);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
                // The target fragment must implement SetUserDataListener. A fragment of another
                // type fails here with a ClassCastException.
                listener = (SetUserDataListener) getTargetFragment();
            } catch (ClassCastException e) {
                throw new ClassCastException(" must implement SetNameListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.BirthdayDialogTheme);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.layout_birth_day_dialog, null);
        builder.setView(view);

        // Without the argument, the title is empty.
        String message = getArguments().getString(DIALOG_TITLE, "");

        Calendar calendar = Calendar.getInstance();
        int curYear = calendar.get(Calendar.YEAR);
        int currMonth = calendar.get(Calendar.MONTH);
        int currDay = calendar.get(Calendar.DAY_OF_MONTH);

        NumberPicker yearNumberPicker = view.findViewById(R.id.yearNP);
        yearNumberPicker.setGravity(Gravity.CENTER_HORIZONTAL);
        yearNumberPicker.setMinValue(MIN_YEAR);
        // The latest selectable year is 18 years before the current year. DEFAULT_YEAR is a valid
        // start value only while that maximum is at least 1990.
        yearNumberPicker.setMaxValue(curYear - 18);
        yearNumberPicker.setValue(DEFAULT_YEAR);
        // With wrapping off, scrolling stops at the ends of each range.
        yearNumberPicker.setWrapSelectorWheel(false);
        setNumberPickerDividerColour(yearNumberPicker);

        NumberPicker monthNumberPicker = view.findViewById(R.id.monthNP);
        monthNumberPicker.setGravity(Gravity.CENTER_HORIZONTAL);
        monthNumberPicker.setMinValue(1);
        monthNumberPicker.setMaxValue(12);
        // Calendar.MONTH counts from 0, so 1 is added to match the 1 to 12 range; March is 2 in
        // Calendar and shows as 3.
        monthNumberPicker.setValue(currMonth + 1);
        monthNumberPicker.setWrapSelectorWheel(false);
        setNumberPickerDividerColour(monthNumberPicker);

        NumberPicker dayNumberPicker = view.findViewById(R.id.dayNP);
        dayNumberPicker.setGravity(Gravity.CENTER_HORIZONTAL);
        dayNumberPicker.setMinValue(1);
        // The day range is 1 to 31 for every month.
        dayNumberPicker.setMaxValue(31);
        dayNumberPicker.setValue(currDay);
        dayNumberPicker.setWrapSelectorWheel(false);
        setNumberPickerDividerColour(dayNumberPicker);

        builder.setTitle(message)
                .setPositiveButton(R.string.account_birthdate_ok_button, (dialog, id) -> {
                    String year = String.valueOf(yearNumberPicker.getValue());
                    String month = String.valueOf(monthNumberPicker.getValue());
                    // The month and day are padded to two digits. For 1990, March 5
                    // the result is "1990-03-05".
                    if (month.length() < 2) {
                        month = String.format("%s%s", "0", month);
                    }
                    String day = String.valueOf(dayNumberPicker.getValue());
                    if (day.length() < 2) {
                        day = String.format("%s%s", "0", day);
                    }
                    // Produces year-month-day, such as "1990-03-05" after padding.
                    String date = String.format("%s-%s-%s", year, month, day);
                    listener.onDialogPositiveClick(date);
                })
                .setNegativeButton(R.string.account_birthdate_cancel_button,  (dialog, id) -> {

                });

        return  builder.create();
    }

    /**
     * Replaces the picker's private mSelectionDivider drawable through reflection with one in the
     * accent color. If the field is missing or inaccessible, the exception is swallowed and the
     * default divider stays.
     */
    private void setNumberPickerDividerColour(NumberPicker numberPicker) {
        int count = numberPicker.getChildCount();

        for (int i = 0; i < count; i++) {
            try {
                // Uses the runtime class's own declared field. A subclass of NumberPicker would
                // not declare it and would end up in the NoSuchFieldException branch.
                Field selectionDivider = numberPicker.getClass().getDeclaredField("mSelectionDivider");
                selectionDivider.setAccessible(true);
                selectionDivider.set(numberPicker, new ColorDrawable(getContext().getResources().getColor(R.color.colorAccent)));
                // Invalidating forces a redraw so the new divider shows without waiting for
                // another layout change.
                numberPicker.invalidate();
            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {
            } catch (IllegalArgumentException e) { }
        }
    }
}
