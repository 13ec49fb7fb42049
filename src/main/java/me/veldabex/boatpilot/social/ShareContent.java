/*
 * Writes a bitmap or a byte array to a file in a "shared" subfolder of the cache directory and
 * returns that file. Both public methods get the path from the same helper, and each closes its
 * stream before it returns.
 */
package me.veldabex.boatpilot.social;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes content to be shared into the app's cache directory, which the FileProvider exposes
 * (cache-path in res/xml/provider_paths.xml).
 */
public class ShareContent {

    private static final String DIR = "shared";

    public static File saveBitmapToFile(Context context, Bitmap bitmap) throws IOException {
        // The name never changes, so each screenshot overwrites the previous one.
        File file = file(context, "screenshot.png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    public static File saveContentToFile(Context context, String fileName, byte[] content) throws IOException {
        File file = file(context, fileName);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    /**
     * The folder is created on every call, so the write that follows never fails for lack of it;
     * the returned File is only a path and may not exist yet.
     */
    private static File file(Context context, String fileName) {
        File dir = new File(context.getCacheDir(), DIR);
        dir.mkdirs();
        return new File(dir, fileName);
    }
}
