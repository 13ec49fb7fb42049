/*
 * Immutable editor list entry of type PHOTO that pairs an already decoded bitmap with the photo
 * entity it came from; Lombok generates accessors, equality and string form, including the id from
 * Item.
 */
package me.veldabex.boatpilot.screens.landmark.editor;

import android.graphics.Bitmap;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import me.veldabex.boatpilot.core.domain.entity.Photo;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class PhotoItem extends Item {
	private final Bitmap bitmap;
	private final Photo photoDescriptor;
	
	public PhotoItem(long id, Bitmap bitmap, Photo photoDescriptor) {
		super(id, ItemType.PHOTO);
		this.bitmap = bitmap;
		this.photoDescriptor = photoDescriptor;
	}
	
}
