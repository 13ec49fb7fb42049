/*
 * Wraps a landmark photo as a PHOTO-typed list item holding a Single that supplies its bitmap and
 * the photo entity; equality also compares the base Item fields.
 */
package me.veldabex.boatpilot.screens.landmark.details;

import android.graphics.Bitmap;

import io.reactivex.Single;

import lombok.Data;
import lombok.EqualsAndHashCode;
import me.veldabex.boatpilot.core.domain.entity.Photo;

@Data
@EqualsAndHashCode(callSuper = true)
final class PhotoItem extends Item {
    /**
     * One shared 1x1 RGB_565 bitmap, allocated once when the class loads.
     */
    public static final Bitmap NULL_BITMAP = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);

    private final Single<Bitmap> bitmap;
    private final Photo photoDescriptor;

    public PhotoItem(long id, Single<Bitmap> bitmap, Photo photoDescriptor) {
        super(id, ItemType.PHOTO);
        this.bitmap = bitmap;
        this.photoDescriptor = photoDescriptor;
    }
}
