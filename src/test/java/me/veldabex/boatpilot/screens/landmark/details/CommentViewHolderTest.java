/*
 * Builds a CommentViewHolder over a themed context, binds one CommentItem and checks that the
 * name, date and text views show the item's values.
 */
package me.veldabex.boatpilot.screens.landmark.details;

import static org.junit.Assert.assertEquals;

import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import me.veldabex.boatpilot.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommentViewHolderTest {
  @Test
  public void commentRowIsInflatedAndBoundFromLinkedResources() {
    // Wrapping the application in AppTheme lets theme attributes used by the comment row resolve
    // during inflation.
    ContextThemeWrapper ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    CommentViewHolder holder = new CommentViewHolder(new FrameLayout(ctx));
    // Only the name, date and text are checked; the leading 1 passed to CommentItem is not
    // asserted on.
    holder.bind(new CommentItem(1, "Ann", "01.06.2024", "Calm anchorage"));
    assertEquals("Ann", holder.mName.getText().toString());
    assertEquals("01.06.2024", holder.mDate.getText().toString());
    assertEquals("Calm anchorage", holder.mText.getText().toString());
  }
}
