/*
 * Paints one solid-color rectangle behind a RecyclerView's items, from the top of the canvas down
 * to the lowest visible child bottom. The background therefore stops where the list content ends
 * instead of filling the whole view.
 */
package me.veldabex.boatpilot.screens.faq;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

final class BackgroundDecoration extends RecyclerView.ItemDecoration {

  private final Paint mPaint = new Paint();

  public BackgroundDecoration(int color) {
    mPaint.setColor(color);
  }

  @Override
  public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
    super.onDraw(c, parent, state);

    // Adding translationY makes the rectangle follow children that are moving; with no children
    // height stays 0 and nothing is drawn.
    int height = 0;
    int childCount = parent.getChildCount();
    for (int index = 0; index < childCount; index++) {
      View child = parent.getChildAt(index);
      int translate = (int) child.getTranslationY();
      int bottom = child.getBottom() + translate;
      if (bottom > height) {
        height = bottom;
      }
    }

    if (height > 0) {
      c.drawRect(0, 0, c.getWidth(), height, mPaint);
    }
  }

}
