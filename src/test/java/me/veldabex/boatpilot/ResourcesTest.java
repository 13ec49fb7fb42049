/*
 * Checks that resource strings resolve under Robolectric, using the plain Application class so the
 * app's own start-up does not run.
 */
package me.veldabex.boatpilot;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcesTest {
  @Test
  public void appNameComesFromLinkedResources() {
    Context context = RuntimeEnvironment.getApplication();
    assertEquals("Boatpilot", context.getString(R.string.app_name));
  }

  @Test
  public void formattedStringTakesItsArguments() {
    Context context = RuntimeEnvironment.getApplication();
    // The two arguments fill the placeholders of purchase_question in order, giving the expected
    // sentence.
    assertEquals("Get Cap for 50 points?", context.getString(R.string.purchase_question, "Cap", "50"));
  }
}
