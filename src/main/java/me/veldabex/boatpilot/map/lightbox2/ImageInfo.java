/*
 * Loads one gallery photo in the background and, once it arrives, adds a sized view for it to a
 * horizontal container. The constructor starts an AsyncTask at once. The worker reads the photo
 * bytes from the blob store, falls back to a remote download, and writes them to a temp file named
 * by the photo id. The main-thread step decodes only the bounds, sizes the view and its margins,
 * shows the temp file in it and reports through LoadedEvent. Callers watch isLoaded and loadError,
 * and getCenterX works only once a view exists.
 */
package me.veldabex.boatpilot.map.lightbox2;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.io.FileOutputStream;

import me.veldabex.boatpilot.core.domain.dao.PhotoBlobDao;
import me.veldabex.boatpilot.core.domain.entity.Photo;
import me.veldabex.boatpilot.core.domain.entity.PhotoBlob;
import me.veldabex.boatpilot.core.helpers.UrlPhotoLoader;

public class ImageInfo {
    /**
     * Position in the strip; FIRST and LAST get extra outer margin so the end images can be
     * scrolled to the middle of the container.
     */
    public enum Kind {
        FIRST,
        MIDDLE,
        LAST
    }

    /**
     * Created only on a successful load and stays null on error, so anything reading it needs
     * isLoaded to be true.
     */
    public SimpleDraweeView view = null;
    public boolean isLoaded = false;
    public boolean loadError = false;
    /**
     * Pixel size of the photo, read from its decoded bounds in onPostExecute.
     */
    public int w;
    public int h;
    /**
     * Absolute path of the temp copy that the views load from; null after a failed write.
     */
    public String tempFile;

    public interface LoadedEvent {
        void onImageLoaded();
        /**
         * Passes the failed instance so the listener can find it and remove it.
         */
        void onImageLoadError(ImageInfo image);
    }

    public ImageInfo(File tempDir, final PhotoBlobDao dao, final LinearLayout container, final int containerWidth, final int containerHeight, final int margin, final Kind kind, final Photo photo, final LoadedEvent event) {
        new AsyncTask<Photo, Void, byte[]>() {
            @Override
            protected byte[] doInBackground(Photo... p) {
                byte[] b = null;
                if (p.length > 0) {
                    PhotoBlob blob = dao.getBlob(p[0]);
                    if (blob != null) {
                        Log.d("app", "Loading photo from blob");
                        b = blob.getPhoto();
                    }
                    // A blob that exists but holds no bytes also falls through to the remote load.
                    if (b == null) {
                        Log.d("app", "Loading photo remotely: " + photo.getPath());
                        b = UrlPhotoLoader.load(photo.getPath());
                    }
                }
                if (b != null) {
                    try {
                        File tempImage = new File(tempDir, photo.getId());
                        tempFile = tempImage.getAbsolutePath();
                        FileOutputStream fos = new FileOutputStream(tempImage);
                        fos.write(b);
                        fos.flush();
                        fos.close();
                    } catch (Exception e) {
                        // Any write failure becomes a load error, because the views read the temp
                        // file and not the bytes.
                        tempFile = null;
                        b = null;
                    }
                }
                return b;
            }

            @Override
            protected void onPostExecute(byte[] b) {
                if (b != null) {
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    // Only width and height are read here; no bitmap is allocated.
                    o.inJustDecodeBounds = true;

                    BitmapFactory.decodeByteArray(b, 0, b.length, o);
                    w = o.outWidth;
                    h = o.outHeight;

                    // Width starts as a fixed fraction of the container width, then shrinks if the
                    // image would be taller than the container. E.g. a 1000x800 container and a
                    // 2000x1000 photo give 1000*717/959 = 747 and 800*2000/1000 = 1600, so targetW
                    // is 747 and targetH = 1000*747/2000 = 373.
                    int targetW = containerWidth * 717 / 959;

                    targetW = Math.min(targetW, containerHeight * w / h);

                    int targetH = h * targetW / w;

                    // only the right margin separates neighbouring images
                    int marginLeft = 0;
                    int marginRight = margin;

                    // Half the free width is added before the first image or after the last one so
                    // each can sit centred at the ends of the scroll range; e.g. (1000 - 747) / 2
                    // = 126.
                    switch (kind) {
                        case FIRST:
                            marginLeft = (containerWidth - targetW) / 2;
                            break;
                        case LAST:
                            marginRight = (containerWidth - targetW) / 2;
                            break;
                    }

                    view = new SimpleDraweeView(container.getContext());

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(targetW, targetH);
                    params.setMargins(marginLeft, margin, marginRight, margin);
                    params.gravity = Gravity.CENTER_VERTICAL;

                    container.addView(view, params);
                    view.getHierarchy().setFadeDuration(300);
                    view.setImageURI(Uri.parse("file://" + tempFile));

                    // The flag is set before the callback so the listener already sees this image
                    // as done.
                    isLoaded = true;
                    if (event != null) {
                        // Listener exceptions are swallowed so a failing callback cannot crash the
                        // main thread.
                        try {
                            event.onImageLoaded();
                        } catch (Exception e) {
                            // do nothing
                        }
                    }
                } else {
                    loadError = true;
                    if (event != null) {
                        try {
                            event.onImageLoadError(ImageInfo.this);
                        } catch (Exception e) {
                            // do nothing
                        }
                    }
                }
            }
        }.execute(new Photo[] { photo });
    }

    public int getCenterX() {
        // Horizontal centre of the view within its parent; throws if the view is still null.
        return (int) view.getX() + view.getWidth() / 2;
    }
}
