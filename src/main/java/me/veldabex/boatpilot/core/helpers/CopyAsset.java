/*
 * Copies one asset to a file path in 1 KB chunks. It returns true on success, and returns false
 * after logging any exception, including one from a parent directory that doesn't exist.
 */
package me.veldabex.boatpilot.core.helpers;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyAsset {

    public static boolean copyAsset(AssetManager assetManager,
                                    String fromAssetPath, String toPath) {
        try {
            InputStream in = assetManager.open(fromAssetPath);
            // The result of createNewFile is ignored; FileOutputStream truncates an existing file,
            // so the copy overwrites it.
            new File(toPath).createNewFile();
            OutputStream out = new FileOutputStream(toPath);
            copyFile(in, out);
            in.close();
            out.flush();
            out.close();
            Log.d("app", "copyAsset(..., " + fromAssetPath + ", " + toPath + ") SUCCESS");
            return true;
        } catch (Exception e) {
            Log.e("app", "copyAsset(..., " + fromAssetPath + ", " + toPath + ") ERROR", e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads until read returns -1 and writes only the bytes actually read in each chunk; neither
     * stream is closed here, so the caller closes them.
     */
    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

}
