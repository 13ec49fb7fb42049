/*
 * Shows a landmark description cut to its first 160 characters until the more/less toggle is
 * checked. The toggle is visible only when the text is longer than that. Toggling redraws the text
 * and scrolls the list to the row's last bound position. A long press copies the full text to the
 * clipboard.
 */
package me.veldabex.boatpilot.screens.landmark.details;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.analitics.FBA;
import me.veldabex.boatpilot.core.helpers.ClipboardHelper;

final class DescriptionViewHolder extends RecyclerView.ViewHolder {
  private static final int MAX_TEXT_LENGTH = 160;
  private final TextView mTextView;
  private final ToggleButton tbMoreLess;
  private final RecyclerView rv;
  private String mText;
  /**
   * This flag belongs to the holder, not the item, so the analytics event fires only on the first
   * expansion this holder sees.
   */
  private boolean firstTimeExpanded = true;
  private int itemPos = 0;

  DescriptionViewHolder(ViewGroup parent) {
    super(createView(parent));
    // The parent must be the RecyclerView itself, or this cast throws.
    rv = (RecyclerView) parent;
    mTextView = (TextView) itemView.findViewById(R.id.text);
    mTextView.setOnLongClickListener(this::copyToClipboard);

		tbMoreLess = (ToggleButton) itemView.findViewById(R.id.tbMoreLess);
		tbMoreLess.setOnCheckedChangeListener((compoundButton, b) -> {
			if (b && firstTimeExpanded) {
			  firstTimeExpanded = false;
			  FBA.event("landmark_info_more");
      }
			bindText();
			rv.scrollToPosition(itemPos);
    });
  }

  public void bind(DescriptionItem item, int pos) {
    itemPos = pos;
    mText = item.getText();
    // bind leaves the toggle's checked state unchanged, so a reused holder keeps its expanded or
    // collapsed state.
    tbMoreLess.setVisibility(mText != null && mText.length() > MAX_TEXT_LENGTH ? View.VISIBLE : View.GONE);
    bindText();
  }

  private void bindText() {
  	if (tbMoreLess.isChecked()) {
  		mTextView.setText(mText);
    } else {
  		setCollapsedText(mTextView, mText);
    }
  }

  private void setCollapsedText(TextView textView, String text) {
    // Example: a 200-character text shows characters 0 to 159.
    if (text.length() > MAX_TEXT_LENGTH) {
      textView.setText(text.substring(0, MAX_TEXT_LENGTH));
    } else {
      textView.setText(text);
    }
  }

  private static View createView(ViewGroup parent) {
    final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    return inflater.inflate(R.layout.layout_landmark_details_description, parent, false);
  }

  private boolean copyToClipboard(View view) {
    ClipboardHelper.textToClipboard(R.string.landmark_description, mText, R.string.landmark_description_copied_to_clipboard);
    return true;
  }
}
