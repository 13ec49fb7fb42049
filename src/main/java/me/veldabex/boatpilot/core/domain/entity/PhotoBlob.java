/*
 * Stores a photo's image bytes, an optional thumbnail array, its dimensions and optional region in
 * the photoblobs table via PhotoBlobDao. Decoded Bitmaps are built on first request and cached in
 * fields that are not persisted. resizeTo shrinks by a power of two until the image is only just
 * above the requested size.
 */
package me.veldabex.boatpilot.core.domain.entity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import me.veldabex.boatpilot.core.domain.dao.PhotoBlobDao;

@DatabaseTable(tableName = "photoblobs", daoClass = PhotoBlobDao.class)
public class PhotoBlob extends SyncableEntity{

    /**
     * Required image bytes; getBitmap and getThumbnailBitmap both decode from this array.
     */
    @DatabaseField(dataType = DataType.BYTE_ARRAY, canBeNull = false)
    private byte[] photo;

    @DatabaseField(dataType = DataType.BYTE_ARRAY, canBeNull = true)
    private byte[] thumbnail;

    /**
     * These two fields are not annotated, so they stay in memory only and are filled by the first
     * getter call.
     */
    private Bitmap bitmap;
    private Bitmap thumbnailBitmap;

    @DatabaseField
    private long width;

    @DatabaseField
    private long height;

    @DatabaseField(columnName = "region_id", canBeNull = true)
    private String regionId;


    public PhotoBlob() {

    }

    public PhotoBlob(String id, byte[] photo, byte[] thumbnail, long width, long height, String regionId) {
        this.id = id;
        this.photo = photo;
        this.thumbnail = thumbnail;
        this.width = width;
        this.height = height;
        this.regionId = regionId;
    }

    @Override
    public String getId() {
        return id;
    }

    public byte[] getPhoto() {
        return photo;
    }

    public byte[] getThumbnail() {
        return thumbnail;
    }

    public long getWidth() {
        return width;
    }

    public long getHeight() {
        return height;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    /**
     * BitmapFactory returns null for bytes it cannot decode, so the cache stays null and each call
     * tries again.
     */
    public Bitmap getBitmap() {
        if (bitmap == null)
            bitmap = BitmapFactory.decodeByteArray(getPhoto(), 0, getPhoto().length);
        return bitmap;
    }

    /**
     * The first pass sets inJustDecodeBounds, so it reads only the dimensions and allocates no
     * pixels. The scale then doubles while halving again would still leave both sides at or above
     * pixels. For 4000x3000 and 300, scale goes 1, 2, 4, 8, stops because 4000/8/2 = 250, and the
     * decode gives 500x375.
     */
    public static Bitmap resizeTo(int pixels, byte[] byteData) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(byteData, 0, byteData.length, options);

        int scale = 1;
        while (options.outWidth / scale / 2 >= pixels && options.outHeight / scale / 2 >= pixels)
            scale *= 2;

        BitmapFactory.Options newOptions = new BitmapFactory.Options();
        newOptions.inSampleSize = scale;
        newOptions.inPurgeable = true;
        newOptions.inInputShareable = true;
        return BitmapFactory.decodeByteArray(byteData, 0, byteData.length, newOptions);
    }

    /**
     * Decodes from the full photo at a 300-pixel target and caches the result; the stored
     * thumbnail array is not read here.
     */
    public Bitmap getThumbnailBitmap() {
        if (thumbnailBitmap == null)
            thumbnailBitmap = resizeTo(300, getPhoto());
        return thumbnailBitmap;
    }

    public void setPhoto(byte[] photo) {
        this.photo = photo;
    }
}
