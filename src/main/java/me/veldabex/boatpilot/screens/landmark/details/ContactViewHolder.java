/*
 * Shows one contact row with an icon and text, and copies the text to the clipboard when it is
 * tapped. bind chooses the clipboard label from the item id. clickText uses that label both as the
 * clip label and in the confirmation message.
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

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.Arrays;
import java.util.List;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.core.helpers.ClipboardHelper;

final class ContactViewHolder extends RecyclerView.ViewHolder {

  @BindView(R.id.icon)
  ImageView mIcon;

  @BindView(R.id.text)
  TextView mText;

  @BindString(R.string.copied_to_clipboard)
  String sCopiedToClipboard;

  @BindString(R.string.contact)
  String sDescription;

  ContactViewHolder(ViewGroup parent) {
    super(createView(parent));
    ButterKnife.bind(this, itemView);
  }

  public void bind(ContactItem item) {
    mIcon.setImageResource(item.getIconResId());
    mText.setText(item.getText());
    // The text view's keyboard is set to show no suggestions and to offer a Done action.
    mText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    mText.setImeOptions(
        EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
    mText.setImeActionLabel("Done", EditorInfo.IME_ACTION_DONE);
    // Item ids of the address, phone, e-mail and radio contact rows
    List<Long> ids =
        Arrays.asList(1001L, 1002L, 1003L, 1005L);
    List<Integer> strings =
        Arrays.asList(R.string.address, R.string.phone, R.string.email, R.string.radio);
    // The two lists are parallel, so the id's index picks the string. For example, id 1003 is
    // index 2, which gives R.string.email. An unlisted id gives -1 and changes nothing.
    int index = ids.indexOf(item.getId());
    if (index > -1) {
      sDescription = mText.getContext().getString(strings.get(index));
    }
  }

  private static View createView(ViewGroup parent) {
    return LayoutInflater.from(parent.getContext())
        .inflate(R.layout.layout_landmark_details_contact, parent, false);
  }

  @OnClick(R.id.text)
  public void clickText() {
    // For the message argument, sDescription and the copied string are joined with one space.
    ClipboardHelper.textToClipboard(
        sDescription, mText.getText().toString(), sDescription + " " + sCopiedToClipboard);
  }
}
