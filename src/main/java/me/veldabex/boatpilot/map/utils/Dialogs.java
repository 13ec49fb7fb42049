/*
 * Builds the app's route and track dialogs: rename dialogs that write the new title straight into
 * the given object, and a save-or-discard check for the route held by RouteManager2. Each result
 * goes to an optional CommonDialogCallback as POSITIVE, NEGATIVE or CANCEL. Cancel buttons call
 * dialog.cancel(), so they report through the cancel listener, the same as back or a touch outside
 * the dialog. Also inflates rows used as entries in custom menu dialogs.
 */
package me.veldabex.boatpilot.map.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.core.domain.entity.Route;
import me.veldabex.boatpilot.core.domain.entity.TrackSaveEntity;
import me.veldabex.boatpilot.effects.Effects;
import me.veldabex.boatpilot.map.routes.RouteManager2;

public class Dialogs {

    /**
     * Changes route.title in place when OK is pressed and saves nothing; the caller persists the
     * change after POSITIVE. Cancel, back or a touch outside all report CANCEL, never NEGATIVE.
     */
    public static void showRenameRoute(Context context,
                                       Effects effects,
                                       Route route,
                                       CommonDialogCallback callback) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        // Built from the builder's context, so the field takes the dialog theme rather than the
        // caller's theme.
        final EditText routeNameEditText = new EditText(alertDialog.getContext());

        routeNameEditText.setText(route.title);

        // The field sits in a LinearLayout so that the margins set on it take effect inside the
        // dialog view.
        LinearLayout linearLayout = new LinearLayout(alertDialog.getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = context.getResources().getDimensionPixelSize(R.dimen.generic_dialog_margin);
        lp.setMargins(margin, margin, margin, margin);
        routeNameEditText.setLayoutParams(lp);
        linearLayout.addView(routeNameEditText);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        alertDialog.setTitle(R.string.routes_rename_route)
            .setMessage(R.string.route_title)
            .setView(linearLayout)
            .setPositiveButton(R.string.ok, (dialog, which) -> {
                effects.onClick();
                route.title = routeNameEditText.getText().toString();
                if (callback != null) {
                    callback.onDialogResult(DialogResult.POSITIVE);
                }
            })
            .setNegativeButton(R.string.cancel, (dialog, which) -> {
                effects.onClick();
                // cancel() fires the OnCancelListener below, which sends CANCEL; OK only
                // dismisses, so it does not also send CANCEL.
                dialog.cancel();
            })
            .setCancelable(true)
            .setOnCancelListener(dialog -> {
                if (callback != null) {
                    callback.onDialogResult(DialogResult.CANCEL);
                }
            })
            .show();
    }

    /**
     * A saved route skips the dialog: it is saved again only if changed, then POSITIVE is sent. An
     * unsaved route that is changed and not empty opens a dialog to name and save it, or to
     * discard it. Any other unsaved route gets POSITIVE at once, with no dialog and no save.
     */
    public static void checkRouteSave(Context context,
                                      RouteManager2 routeManager2,
                                      Effects effects,
                                      CommonDialogCallback callback) {
        if (routeManager2.isCurrentRouteSaved()) {
            if (routeManager2.isCurrentRouteChanged()) {
                routeManager2.saveCurrentRoute();
            }

            if (callback != null) {
                callback.onDialogResult(DialogResult.POSITIVE);
            }
        } else {
            // The null check on getCurrentRoute must come before isEmpty, or an absent route would
            // throw.
            if (routeManager2.isCurrentRouteChanged()
                && routeManager2.getCurrentRoute() != null && !routeManager2.getCurrentRoute().isEmpty()
            ) {

                Route currentRoute = routeManager2.getCurrentRoute();

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
                final EditText routeNameEditText = new EditText(alertDialog.getContext());

                routeNameEditText.setText(currentRoute.title);

                LinearLayout linearLayout = new LinearLayout(alertDialog.getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int margin = context.getResources().getDimensionPixelSize(R.dimen.generic_dialog_margin);
                lp.setMargins(margin, margin, margin, margin);
                routeNameEditText.setLayoutParams(lp);
                linearLayout.addView(routeNameEditText);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                alertDialog.setTitle(R.string.route_not_saved)
                    .setMessage(R.string.route_title)
                    .setView(linearLayout)
                    .setPositiveButton(R.string.save, (dialog, which) -> {
                        effects.onClick();
                        // The title is set before saveCurrentRoute so that the saved route carries
                        // the name just typed.
                        currentRoute.title = routeNameEditText.getText().toString();
                        routeManager2.saveCurrentRoute();
                        if (callback != null) {
                            callback.onDialogResult(DialogResult.POSITIVE);
                        }
                    })
                    .setNegativeButton(R.string.discard, (dialog, which) -> {
                        // Discard only reports NEGATIVE; the route is not changed or cleared here,
                        // so the caller decides what discarding means.
                        effects.onClick();
                        if (callback != null) {
                            callback.onDialogResult(DialogResult.NEGATIVE);
                        }
                    })
                    .setNeutralButton(R.string.cancel, (dialog, which) -> {
                        effects.onClick();
                        // Neutral Cancel goes through cancel(), so the caller gets CANCEL from the
                        // listener and not from this handler.
                        dialog.cancel();
                    })
                    .setCancelable(true)
                    .setOnCancelListener(dialog -> {
                        if (callback != null) {
                            callback.onDialogResult(DialogResult.CANCEL);
                        }
                    })
                    .show();
            } else {
                if (callback != null) {
                    callback.onDialogResult(DialogResult.POSITIVE);
                }
            }
        }
    }

    /**
     * Works like showRenameRoute but for a TrackSaveEntity: OK writes the title in place and sends
     * POSITIVE, while every way of cancelling sends CANCEL.
     */
    public static void showRenameTrack(Context context,
                                       Effects effects,
                                       TrackSaveEntity trackSaveEntity,
                                       CommonDialogCallback callback) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        final EditText trackNameEditText = new EditText(alertDialog.getContext());

        trackNameEditText.setText(trackSaveEntity.title);

        LinearLayout linearLayout = new LinearLayout(alertDialog.getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = context.getResources().getDimensionPixelSize(R.dimen.generic_dialog_margin);
        lp.setMargins(margin, margin, margin, margin);
        trackNameEditText.setLayoutParams(lp);
        linearLayout.addView(trackNameEditText);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        alertDialog.setTitle(R.string.tracks_rename_track)
            .setMessage(R.string.track_title)
            .setView(linearLayout)
            .setPositiveButton(R.string.ok, (dialog, which) -> {
                effects.onClick();
                trackSaveEntity.title = trackNameEditText.getText().toString();
                if (callback != null) {
                    callback.onDialogResult(DialogResult.POSITIVE);
                }
            })
            .setNegativeButton(R.string.cancel, (dialog, which) -> {
                effects.onClick();
                dialog.cancel();
            })
            .setCancelable(true)
            .setOnCancelListener(dialog -> {
                if (callback != null) {
                    callback.onDialogResult(DialogResult.CANCEL);
                }
            })
            .show();
    }

    /**
     * Inflates one icon-and-label row for a custom menu and attaches the given click handler to
     * the whole row.
     */
    public static final RelativeLayout makeCustomDialogMenuItem(Context context, int resId, String label, View.OnClickListener onClickListener) {
        // creating main container layout
        RelativeLayout container = (RelativeLayout)
            LayoutInflater.from(context).
                inflate(R.layout.item_share_menu, null, false);
        // setting menu item's icon
        ((ImageView) container.findViewById(R.id.ivItemIcon)).setImageResource(resId);
        // setting menu item's label
        ((TextView) container.findViewById(R.id.tvTitle)).setText(label);
        // setting click event handler for menu item
        container.setOnClickListener(onClickListener);

        // The row was inflated with no parent, so the root's layout attributes from XML are not
        // applied; these LinearLayout params make it full width, and they expect the row to be
        // added to a LinearLayout.
        container.setLayoutParams(new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return container;
    }

    /**
     * POSITIVE means confirmed or nothing needed, NEGATIVE means discard, CANCEL means the dialog
     * was cancelled.
     */
    public enum DialogResult {
        POSITIVE, NEGATIVE, CANCEL
    }

    public interface CommonDialogCallback {
        void onDialogResult(DialogResult result);
    }

    /**
     * Receives the route picked in a route selection dialog.
     */
    public interface SelectRouteCallback {
        void onDialogResult(Route routeSelected);
    }
}
