package com.lyft.android.scissors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Stands in for scissors' CropView (not served): an ImageView showing the loaded image centre-
 * cropped; crop() writes the part of the image the view shows to a file.
 */
public class CropView extends ImageView {

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Centre-crop fixes the shown part: there is no drag or pinch zoom, which scissors'
        // CropView lets the user do to choose the area.
        setScaleType(ScaleType.CENTER_CROP);
    }

    public Extensions extensions() {
        return new Extensions();
    }

    private Bitmap visibleBitmap() {
        Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
        RectF shown = new RectF(0, 0, getWidth(), getHeight());
        Matrix viewToImage = new Matrix();
        Rect area = new Rect();
        if (shown.isEmpty() || !getImageMatrix().invert(viewToImage)) {
            return bitmap;
        }
        viewToImage.mapRect(shown);
        shown.round(area);
        if (!area.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, area.left, area.top, area.width(), area.height());
    }

    public class Extensions {
        public LoadRequest using(BitmapLoader loader) {
            return model -> loader.load(model, CropView.this);
        }

        public CropRequest crop() {
            return new CropRequest();
        }
    }

    public interface LoadRequest {
        void load(Object model);
    }

    public class CropRequest {
        private int quality = 100;
        private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;

        public CropRequest quality(int quality) {
            this.quality = quality;
            return this;
        }

        public CropRequest format(Bitmap.CompressFormat format) {
            this.format = format;
            return this;
        }

        /**
         * The crop is taken now; the file is written by whoever waits on the returned future.
         */
        public Future<Void> into(File file) {
            Bitmap bitmap = visibleBitmap();
            return new FutureTask<Void>(() -> {
                try (OutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(format, quality, out);
                }
                return null;
            }) {
                @Override
                public Void get() throws InterruptedException, ExecutionException {
                    run();
                    return super.get();
                }
            };
        }
    }
}
