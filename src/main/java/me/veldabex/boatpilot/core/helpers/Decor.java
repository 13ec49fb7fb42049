/*
 * Static helper that lets window content draw under the status bar. On API 21 and up, layout
 * extends under the bar and the bar is painted black with the given alpha. On API 19 and 20 the
 * translucent-status flag is used instead, and older versions are left unchanged.
 */
package me.veldabex.boatpilot.core.helpers;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class Decor {


	/**
	 * Always throws Impossibru, so no instance can be created, not even through reflection.
	 */
	private Decor() {
		throw new Impossibru();
	}


	public static void setTranslucentStatus(Window w, float alpha) {
		if (Build.VERSION.SDK_INT >= 21) {
			w.getDecorView().setSystemUiVisibility(w.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

			// The translucent flag is cleared because on API 21 and up the bar colour set below
			// controls the look.
			w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

			// alpha from 0 to 1 is scaled to the 0 to 255 channel and truncated, for example 0.5
			// gives 127.
			w.setStatusBarColor(Color.argb((int)(0xFF * alpha), 0, 0, 0));
		}
		else
		if (Build.VERSION.SDK_INT >= 19) {
			w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

}
