package com.lyft.android.scissors;

import android.widget.ImageView;

/**
 * Stands in for scissors' BitmapLoader (not served): loads the given model into the crop view.
 */
public interface BitmapLoader {
    void load(Object model, ImageView view);
}
