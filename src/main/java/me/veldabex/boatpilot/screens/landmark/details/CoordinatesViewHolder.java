/*
 * Shows the coordinates row: an icon and text, a tap on the text copying it to the clipboard, and
 * share and menu buttons whose taps go to a ButtonClickListener. ButterKnife attaches the views
 * and click handlers after super has created itemView.
 */
package me.veldabex.boatpilot.screens.landmark.details;

import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.core.helpers.ClipboardHelper;

final class CoordinatesViewHolder extends RecyclerView.ViewHolder {

  @BindView(R.id.icon)
  ImageView mIcon;

  @BindView(R.id.text)
  TextView mText;

  /**
   * May be null, in which case both button handlers do nothing.
   */
  private final ButtonClickListener mButtonClickListener;

  CoordinatesViewHolder(ViewGroup parent, ButtonClickListener listener) {
    super(createView(parent));
    mButtonClickListener = listener;
    ButterKnife.bind(this, itemView);
  }

  public void bind(CoordinatesItem item) {
    mIcon.setImageResource(item.getIconResId());
    mText.setText(item.getText());
    mText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    mText.setImeOptions(
        EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
    mText.setImeActionLabel("Done", EditorInfo.IME_ACTION_DONE);
  }

  private static View createView(ViewGroup parent) {
    return LayoutInflater.from(parent.getContext())
        .inflate(R.layout.layout_landmark_details_coordinates, parent, false);
  }

  @OnClick(R.id.buttonKeeperShare)
  void onFacebookButtonCLick() {
    if (mButtonClickListener != null) {
      mButtonClickListener.onShareButtonClick();
    }
  }

  @OnClick(R.id.buttonKeeperMenu)
  void onMenuButtonClick(View view) {
    if (mButtonClickListener != null) {
      mButtonClickListener.onMenuButtonClick(view);
    }
  }

  @OnClick(R.id.text)
  public void clickText() {
    // Unlike the contact row, the label and message here are fixed resource ids, not strings
    // chosen at bind time.
    ClipboardHelper.textToClipboard(
        R.string.coordinates,
        mText.getText().toString(),
        R.string.coordinates_copied_to_clipboard);
  }
}
