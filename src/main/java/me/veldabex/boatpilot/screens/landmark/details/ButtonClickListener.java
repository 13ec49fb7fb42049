/*
 * Callbacks for the share and menu buttons of a landmark detail row. The menu callback receives
 * the tapped view.
 */
package me.veldabex.boatpilot.screens.landmark.details;

import android.view.View;

interface ButtonClickListener {
  void onShareButtonClick();

  void onMenuButtonClick(View view);
}
