/*
 * Shows a landmark action menu as an AlertDialog as soon as the object is constructed. A
 * RecyclerView lists edit, a favourite toggle, an optional comment entry, add photo and submit
 * report. A tap goes from ActionViewHolder through ActionAdapter to performAction. performAction
 * plays a click effect, dismisses the menu and forwards the Action to the caller's ActionListener.
 * The add-photo row instead opens a second dialog offering gallery or camera, and that choice
 * re-enters performAction with a public id. Cancelling the main menu reports CANCEL.
 */
package me.veldabex.boatpilot.screens.landmark.details;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import me.veldabex.boatpilot.Boatpilot;
import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.map.utils.Dialogs;

public class LandmarkMenuDialog {
  /**
   * CANCEL has id -1, icon -1 and a null title; it never appears as a row, so listeners recognise
   * it by id.
   */
  public static final Action CANCEL = new LandmarkMenuDialog.Action(-1, -1, null);
  public static final int ACTION_EDIT = 1;
  public static final int ACTION_ADD_TO_FAV = 2;
  public static final int ACTION_ADD_COMMENT = 3;
  public static final int ACTION_ADD_PHOTO_GALLERY = 4;
  public static final int ACTION_ADD_PHOTO_CAMERA = 5;
  public static final int ACTION_SUBMIT_REPORT = 6;
  /**
   * Internal id for the add-photo row. performAction intercepts it, so the listener never receives
   * 14 and gets ACTION_ADD_PHOTO_GALLERY or ACTION_ADD_PHOTO_CAMERA instead.
   */
  private static final int INT_ACTION_ADD_PHOTO = 14;
  /**
   * Holds the photo-source dialog while it exists; its dismiss listener resets this to null.
   */
  AlertDialog photoSelectiondialog = null;
  private final AlertDialog dialog;
  private final Context context;
  ActionListener actionListener;

  public LandmarkMenuDialog(Context context, String title, boolean isAddToFavourites,
                            boolean canAddComment, ActionListener listener) {
    this.context = context;
    this.actionListener = listener;
    Resources res = context.getResources();

    // Scrollable content container
    LinearLayout llWrapper = new LinearLayout(context);
    llWrapper.setLayoutParams(new LinearLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
      )
    );
    RecyclerView rvItems = new RecyclerView(context);
    int margin = res.getDimensionPixelSize(R.dimen.landmark_menu_dialog_padding);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
    );
    // Margins apply to the left, top and right only; the bottom margin stays zero.
    lp.setMargins(margin, margin, margin, 0);
    rvItems.setLayoutParams(lp);
    rvItems.setFadingEdgeLength(res.getDimensionPixelSize(R.dimen.common_fading_edge_length));
    rvItems.setVerticalFadingEdgeEnabled(true);

    // Menu entries
    List<Action> listItems = new ArrayList<>();
    listItems.add(new Action(ACTION_EDIT, R.drawable.ic_landmark_edit, res.getString(R.string.edit)));
    // Both labels share the ACTION_ADD_TO_FAV id, so the listener must use its own state to decide
    // between add and remove, e.g. isAddToFavourites false shows the remove label but still sends
    // id 2.
    int favStringId = isAddToFavourites ? R.string.add_to_favorites : R.string.remove_from_favorites;
    listItems.add(new Action(ACTION_ADD_TO_FAV, R.drawable.ic_landmark_add_to_fav, res.getString(favStringId)));
    // Without comments the list has four rows; with them it has five, and the comment row comes
    // third.
    if (canAddComment) {
      listItems.add(new Action(ACTION_ADD_COMMENT, R.drawable.ic_landmark_add_comment,
        res.getString(R.string.add_comment)));
    }
    listItems.add(new Action(INT_ACTION_ADD_PHOTO, R.drawable.ic_landmark_add_photo,
      res.getString(R.string.add_photo)));
    listItems.add(new Action(ACTION_SUBMIT_REPORT, R.drawable.ic_landmark_submit_report,
      res.getString(R.string.landmark_submit_report)));


    // Action list view content adapter
    ActionAdapter adapter = new ActionAdapter(listItems, action -> performAction(action));
    rvItems.setAdapter(adapter);
    rvItems.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

    llWrapper.addView(rvItems);

    // Dialog Main window
    dialog = new AlertDialog.Builder(context, R.style.AlertDialogTheme)
      .setTitle(title)
      .setView(llWrapper)
      .setNegativeButton(R.string.cancel,
        (DialogInterface dialog, int which) -> {
          // cancel() rather than dismiss() fires the cancel listener below, so both the Cancel
          // button and a back press end in performAction(CANCEL).
          dialog.cancel();
        })
      .setCancelable(true)
      .setOnCancelListener(d -> performAction(CANCEL))
      .create();

    // Showing happens in the constructor; creating the object is enough to display the menu.
    dialog.show();
  }

  /**
   * dismiss() does not fire the OnCancelListener, so choosing a row sends only that row's action
   * and never CANCEL as well. Any exception from the effect, the dismissal or the listener is
   * caught and dropped here.
   */
  private void performAction(Action action) {
    try {
      Boatpilot.applicationComponent().effects().onClick();
      dialog.dismiss();
      // For CANCEL, dismiss runs on a dialog that is already cancelled, and then the listener
      // receives id -1.
      if (action.getId() == INT_ACTION_ADD_PHOTO) {
        showPhotoSourceMenu();
      } else {
        actionListener.onAction(action);
      }
    } catch (Exception ignored) {
    }
  }

  /**
   * Builds a fresh gallery/camera chooser on each call. It has no cancel listener, so cancelling
   * it sends nothing to the ActionListener.
   */
  private void showPhotoSourceMenu() {
    Resources res = context.getResources();
    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);

    builder.setTitle(R.string.add_photo);

    RelativeLayout photoItem = Dialogs.makeCustomDialogMenuItem(builder.getContext(),
      android.R.drawable.ic_menu_gallery,
      res.getString(R.string.from_gallery),
      view -> {
        Boatpilot.applicationComponent().effects().onClick();
        // The dismiss triggers the dismiss listener, which nulls the field. performAction then
        // dismisses the already closed main menu and sends id 4 to the listener.
        photoSelectiondialog.dismiss();
        performAction(new Action(ACTION_ADD_PHOTO_GALLERY, 0, ""));
      });
    RelativeLayout cameraItem = Dialogs.makeCustomDialogMenuItem(builder.getContext(),
      android.R.drawable.ic_menu_camera,
      res.getString(R.string.from_camera),
      view -> {
        Boatpilot.applicationComponent().effects().onClick();
        photoSelectiondialog.dismiss();
        performAction(new Action(ACTION_ADD_PHOTO_CAMERA, 0, ""));
      });
    LinearLayout ll = new LinearLayout(builder.getContext());
    ll.setOrientation(LinearLayout.VERTICAL);
    int margin = res.getDimensionPixelSize(R.dimen.dialog_content_margin);
    ll.setPadding(margin, margin, margin, margin);
    ll.addView(photoItem);
    ll.addView(cameraItem);

    builder.setView(ll);


    builder.setNegativeButton(R.string.cancel,
      (DialogInterface dialog, int which) -> {
        dialog.cancel();
      });
    builder.setCancelable(true);
    // Resets the field on every close, whether a source was chosen or the chooser was cancelled.
    builder.setOnDismissListener(dialog -> photoSelectiondialog = null);
    builder.setCancelable(true);

    photoSelectiondialog = builder.create();
    photoSelectiondialog.show();
  }

  public interface ActionListener {
    void onAction(Action action);
  }

  private class ActionAdapter extends RecyclerView.Adapter<ActionViewHolder> {
    private final List<Action> mData;
    private final ActionListener actionListener;

    public ActionAdapter(List<Action> data, ActionListener actionListener) {
      // The list is copied, so later changes to the caller's list do not change the rows; null or
      // empty input gives an adapter with zero items.
      mData = new ArrayList<>();
      if ((data != null) && (data.size() > 0)) {
        mData.addAll(data);
      }
      this.actionListener = actionListener;
    }

    @Override
    public ActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_share_menu, parent, false);
      return new ActionViewHolder(view, actionListener);
    }

    @Override
    public void onBindViewHolder(ActionViewHolder holder, int position) {
      Action item = mData.get(position);
      holder.bindItem(item);
    }

    @Override
    public int getItemCount() {
      return mData.size();
    }
  }

  private class ActionViewHolder extends RecyclerView.ViewHolder {
    private final ActionListener mActionListener;
    private ImageView ivItemIcon;
    private TextView tvTitle;

    public ActionViewHolder(View itemView, ActionListener actionListener) {
      super(itemView);
      mActionListener = actionListener;

      tvTitle = itemView.findViewById(R.id.tvTitle);
      ivItemIcon = itemView.findViewById(R.id.ivItemIcon);
    }

    void bindItem(Action item) {
      // The click listener is set on every bind, so a recycled row fires for the item it now
      // shows, not the one it was first built for.
      itemView.setOnClickListener(
        view -> {
          if (mActionListener != null) {
            mActionListener.onAction(item);
          }
        }
      );
      tvTitle.setText(item.getTitle());
      ivItemIcon.setImageResource(item.getIconResId());
    }
  }

  @Data
  public static class Action {
    private final int id;
    private final int iconResId;
    private final String title;
  }
}
