/*
 * Downloads the whole body behind a URL into a byte array over HttpURLConnection, returning null
 * on any failure.
 */
package me.veldabex.boatpilot.core.helpers;

import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.output.ByteArrayOutputStream;

public class UrlPhotoLoader {

    public static byte[] load(String url) {

        try {

            URL imageUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            // Reads in 512 KiB chunks; the loop stops when read returns -1 at the end of the
            // stream.
            int size = 512 * 1024;
            byte[] buf = new byte[size];
            int read = -1;
            while ((read = in.read(buf, 0, size)) >= 0) {
                out.write(buf, 0, read);
            }

            return out.toByteArray();
        } catch (Exception ex) {

            // Errors are logged and end in null; these include HTTP error responses, which surface
            // as exceptions from getInputStream.
            Log.d("app", "UrlPhotoLoader.load(" + url + ") " + ex.getLocalizedMessage());
        }

        return null;
    }
}
