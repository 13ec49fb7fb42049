/*
 * Extracts a zip file entry by entry into a target directory, creating any folders it needs and
 * refusing entries whose path resolves outside that directory. A caller-supplied flag is checked
 * before each entry, so extraction can be stopped between files, which surfaces as
 * CancelledException. Files written before the stop remain on disk.
 */
package me.veldabex.boatpilot.core.helpers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import me.veldabex.boatpilot.core.function.BooleanSupplier;

import org.apache.commons.io.IOUtils;

public final class ZipUtils {

    private static final int BUFFER_SIZE = 8192;

    private ZipUtils() {
    }

    public static void unzip(File zipFile, File targetDirectory, BooleanSupplier isCancelled) throws IOException, CancelledException {

        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
        try {
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[BUFFER_SIZE];
            while ((ze = zis.getNextEntry()) != null) {
                // Checked only between entries, so a large file already being written is finished
                // before the cancellation takes effect.
                if (isCancelled.get()) {
                    throw new CancelledException();
                }

                File file = new File(targetDirectory, ze.getName());
                // reject entries whose path escapes the target directory
                String targetPath = targetDirectory.getCanonicalPath();
                // Canonical paths resolve .. segments and links, so a name like ../x maps outside
                // the target and is refused; the separator suffix keeps a sibling such as target2
                // from passing the prefix test.
                String filePath = file.getCanonicalPath();
                if (!filePath.equals(targetPath) && !filePath.startsWith(targetPath + File.separator)) {
                    throw new IOException("Entry is outside of the target directory: " + ze.getName());
                }
                // For a file entry, its parent folder is created, since a zip need not list
                // directory entries before the files inside them.
                File dir = ze.isDirectory() ? file : file.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                }
                if (ze.isDirectory())
                    continue;
                FileOutputStream fout = new FileOutputStream(file);
                try {
                    // read returns -1 at the end of the current entry, not at the end of the whole
                    // archive.
                    while ((count = zis.read(buffer)) != -1) {
                        fout.write(buffer, 0, count);
                    }
                } finally {
                    IOUtils.closeQuietly(fout);
                }
            }
        } finally {
            IOUtils.closeQuietly(zis);
        }
    }


    /**
     * Extends Throwable rather than Exception, so catch (Exception) blocks don't catch it and
     * callers must handle it by name.
     */
    public static class CancelledException extends Throwable {
    }
}
