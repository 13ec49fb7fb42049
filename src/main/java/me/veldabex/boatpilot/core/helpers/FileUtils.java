/*
 * Creates new image files in the app root, which it takes from the application component's
 * configuration.
 */
package me.veldabex.boatpilot.core.helpers;

import java.io.File;
import java.io.IOException;

import me.veldabex.boatpilot.Boatpilot;

public final class FileUtils {

    /**
     * A new empty JPEG file in the app root, which the app's FileProvider serves (camera output,
     * crop input and output).
     */
    public static File createImageFile() throws IOException {
        File dir = Boatpilot.applicationComponent().configuration().getAppRoot();
        // createTempFile adds a unique part between prefix and suffix and creates the file, so two
        // calls in the same millisecond still get different files.
        return File.createTempFile("JPEG_" + System.currentTimeMillis() + "_", ".jpg", dir);
    }
}
