/*
 * Dialog that shows one vessel's id, name, course and speed. create stores the Vessel as a
 * parcelable argument, and onCreate loads the localized labels. onCreateDialog reads the vessel
 * back and builds an AlertDialog with a four-line message and an OK button that dismisses it. An
 * instance made without create fails when its dialog is built.
 */
package me.veldabex.boatpilot.screens.vessel;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.providers.ais.Vessel;

public final class VesselDetails extends DialogFragment {

  private static final String VESSEL_KEY = "vessel";
  private static final String SPEED_FORMAT = "%.1f";
  private static final String DEG_SYMBOL = "°";

  private String mNameTitle;
  private String mUnknownName;
  private String mIdTitle;
  private String mCourseTitle;
  private String mSpeedTitle;
  private String mKnot;

  /**
   * Passing the vessel in the arguments bundle lets it survive fragment recreation, which
   * constructor parameters would not.
   */
  public static VesselDetails create(Vessel vessel) {
    final VesselDetails details = new VesselDetails();
    final Bundle bundle = new Bundle();
    bundle.putParcelable(VESSEL_KEY, vessel);
    details.setArguments(bundle);
    return details;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Labels get a trailing space and the unit a leading space, so getMessage can concatenate them
    // without separators.
    mNameTitle = getString(R.string.vessel_name_title) + " ";
    mUnknownName = getString(R.string.vessel_name_unknown);
    mIdTitle = getString(R.string.vessel_id_title) + " ";
    mCourseTitle = getString(R.string.vessel_course_title) + " ";
    mSpeedTitle = getString(R.string.vessel_speed_title) + " ";
    mKnot = " " + getString(R.string.knot);
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    // Throws IllegalStateException when the arguments or the vessel entry are missing.
    final Vessel vessel = getVessel(getArguments());

    return new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme).setPositiveButton(
        R.string.ok,
        (dialog, which) -> dismiss()).setMessage(getMessage(vessel)).create();
  }

  /**
   * Example: cog 123.9 and sog 4.26 give a course of "123°" because the cast truncates, and a
   * speed of "4.3" with the default locale's decimal separator. A null or empty name shows the
   * unknown-name label, since TextUtils.isEmpty treats null as empty.
   */
  private String getMessage(Vessel vessel) {
    return mIdTitle
        + vessel.getId()
        + "\n"
        + mNameTitle
        + (TextUtils.isEmpty(vessel.getName()) ? mUnknownName : vessel.getName())
        + "\n"
        + mCourseTitle
        + (int) vessel.getCog()
        + DEG_SYMBOL
        + "\n"
        + mSpeedTitle
        + String.format(SPEED_FORMAT, vessel.getSog())
        + mKnot;
  }

  private static Vessel getVessel(@Nullable Bundle arguments) {
    // Missing arguments and a missing key both end up as null and hit the check below.
    Vessel vessel = arguments == null
        ? null
        : arguments.getParcelable(VESSEL_KEY);
    if (vessel == null) {
      throw new IllegalStateException("Vessel is null. Use factory method to create fragment");
    }
    return vessel;
  }
}
