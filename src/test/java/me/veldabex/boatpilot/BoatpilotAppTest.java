/*
 * Robolectric tests on the real application object, with ShadowAppProcess supplying the process
 * name from the manifest. The first test checks what application start-up left behind; the second
 * stores and reads a bookmark through the DAO from the application component.
 */
package me.veldabex.boatpilot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.facebook.drawee.backends.pipeline.Fresco;

import me.veldabex.boatpilot.common_service.CommonService;
import me.veldabex.boatpilot.common_service.CommonServiceClient;
import me.veldabex.boatpilot.core.domain.dao.BookmarksDao;
import me.veldabex.boatpilot.core.domain.entity.Bookmark;
import me.veldabex.boatpilot.core.domain.entity.Landmark;
import me.veldabex.boatpilot.core.helpers.PreferencesHolder;
import me.veldabex.boatpilot.core.helpers.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.oscim.core.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppProcess.class)
public class BoatpilotAppTest {

    @Test
    public void appProcessRunsWholeOnCreate() {
        Boatpilot app = (Boatpilot) RuntimeEnvironment.getApplication();
        // Passes only because ShadowAppProcess renames the current process; Robolectric otherwise
        // reports the package name.
        assertEquals("me.veldabex.boatpilot.eu:BoatpilotApp", Utils.getProcessName());
        // injected by the real Dagger graph
        assertNotNull(app.mOkHttpClient);
        assertSame(app.preferences, PreferencesHolder.get());
        assertTrue(Fresco.hasBeenInitialized());
        // Robolectric records the service started during start-up instead of running it; the test
        // only reads which component was requested.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CommonService.class.getName(), started.getComponent().getClassName());
        assertNotNull(CommonServiceClient.getInstance());
    }

    @Test
    public void favouriteIsFoundByItsLandmark() {
        Landmark landmark = new Landmark(new GeoPoint(54.32, 10.14));
        landmark.setTitle("Kiel marina");
        BookmarksDao bookmarks = Boatpilot.applicationComponent().bookmarks();
        bookmarks.createOrUpdate(new Bookmark(landmark));
        // The lookup goes by the landmark object, not by the bookmark's id.
        assertEquals("Kiel marina", bookmarks.getForLandmark(landmark).getTitle());
    }
}
