/*
 * Lists the FAQ entries, each pairing an icon drawable with a text string resource.
 * FaqItemViewHolder shows both, and FaqFragment maps each constant to a tutorial.
 */
package me.veldabex.boatpilot.screens.faq;

import me.veldabex.boatpilot.R;

enum Item {

  HOW_ADD_LANDMARK(R.drawable.ic_faq_add, R.string.faq_add_landmark),
  HOW_EDIT_LANDMARK(R.drawable.ic_faq_edit, R.string.faq_edit_landmark),
  HOW_DOWNLOAD_MAP(R.drawable.ic_faq_download, R.string.faq_download_map),
  HOW_CREATE_ROUTE(R.drawable.ic_faq_route, R.string.faq_create_route);

  /**
   * Android resource ids set once per constant and read by FaqItemViewHolder.bind.
   */
  private final int iconResId;
  private final int textResId;

  public int getIconResId() {
    return iconResId;
  }

  public int getTextResId() {
    return textResId;
  }

  Item(int iconResId, int textResId) {
    this.iconResId = iconResId;
    this.textResId = textResId;
  }

}
