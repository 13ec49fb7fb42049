/*
 * Helper for looking up theme attributes.
 */
package me.veldabex.boatpilot.core.helpers.resources;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

public final class AttrHelper {

    /**
     * The drawable the context's theme sets for the attribute, or null.
     */
    public static Drawable getDrawableByAttributeId(Context context, int attrId) {
        // Resolves the single attribute against the context's theme.
        TypedArray a = context.obtainStyledAttributes(new int[] {attrId});
        try {
            return a.getDrawable(0);
        } finally {
            // Recycled in finally, so the TypedArray is released even when getDrawable throws.
            a.recycle();
        }
    }
}
