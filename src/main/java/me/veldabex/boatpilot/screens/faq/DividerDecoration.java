/*
 * Draws the given divider under every visible child of a RecyclerView. Each divider spans the full
 * canvas width at the drawable's intrinsic height, placed at the child's bottom plus its
 * translationY.
 */
package me.veldabex.boatpilot.screens.faq;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

final class DividerDecoration extends RecyclerView.ItemDecoration {
  private final Drawable mDivider;

  public DividerDecoration(Drawable divider) {
    mDivider = divider;
  }

  @Override
  public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
    super.onDraw(c, parent, state);
    int childCount = parent.getChildCount();
    for (int index = 0; index < childCount; index++) {
      View child = parent.getChildAt(index);
      int translate = (int) child.getTranslationY();
      int bottom = child.getBottom() + translate;
      // Bounds are set at the origin and the canvas is moved instead; save/restore undoes each
      // move so offsets do not add up across children.
      mDivider.setBounds(0, 0, c.getWidth(), mDivider.getIntrinsicHeight());
      c.save();
      c.translate(0, bottom);
      mDivider.draw(c);
      c.restore();
    }
  }

}
