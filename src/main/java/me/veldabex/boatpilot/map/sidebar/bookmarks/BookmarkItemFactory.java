/*
 * Turns a stored bookmark, its landmark and the map holding that landmark into a BookmarkItem for
 * display. The constructor reads a color palette from resources once, and create then derives the
 * row id, region name, icon drawable and icon color for each bookmark. The icon depends on the
 * landmark's type. The color depends only on the landmark id, so bookmarks on the same landmark
 * always share a color.
 */
package me.veldabex.boatpilot.map.sidebar.bookmarks;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.annotation.ArrayRes;

import me.veldabex.boatpilot.R;
import me.veldabex.boatpilot.core.domain.entity.Bookmark;
import me.veldabex.boatpilot.core.domain.entity.Landmark;
import me.veldabex.boatpilot.core.domain.entity.MapEntity;
import me.veldabex.boatpilot.map.layers.landmarks.LandmarkType;

@SuppressWarnings("WeakerAccess")
final class BookmarkItemFactory {
    /**
     * Palette read once at construction; its length must be non-zero because getColor takes a
     * remainder by it.
     */
    private int[] mColors;

    BookmarkItemFactory(Context context) {
        mColors = getColors(context, R.array.bookmark_icon_colors);
    }

    /**
     * landmark and map may be null, giving a transparent icon and a null region; bookmark and its
     * landmark id must not be null, since both are dereferenced.
     */
    BookmarkItem create(Bookmark bookmark,
                        Landmark landmark,
                        MapEntity map) {
        // The row id is the hash of the bookmark id string, so it stays the same across reloads
        // for the same bookmark.
        return new BookmarkItem(
                bookmark.getId().hashCode(),
                bookmark.getId(),
                bookmark.getLandmarkId(),
                bookmark.getTitle(),
                bookmark.getDescription(),
                map == null ? null : map.name,
                getIcon(landmark),
                getColor(bookmark));
    }

    /**
     * Maps the landmark's type to a drawable; several types share one drawable, such as BOYCAR and
     * BOYCAR_E, or BERTHS and ACHBRT.
     */
    private int getIcon(Landmark landmark) {
        // A missing landmark and a null type both fall back to the platform's transparent color
        // resource.
        LandmarkType landmarkType = landmark == null ? null : LandmarkType.fromLandmark(landmark);
        if (landmarkType == null) {
            return android.R.color.transparent;
        }
        switch (landmarkType) {
            case _LIGHT:
                return R.drawable.ic_landmark_lighthouse;
            case _LIGHT_RED:
                return R.drawable.ic_landmark_lighthouse_red;
            case _LIGHT_GREEN:
                return R.drawable.ic_landmark_lighthouse_green;
            case BOYLAT_RED:
                return R.drawable.ic_landmark_bouy_lateral_red;
            case BOYLAT_GREEN:
                return R.drawable.ic_landmark_bouy_lateral_green;
            case BERTHS:
                return R.drawable.ic_landmark_anchorage_berth;
            case LIGHTS:
                return R.drawable.ic_landmark_lighthouse;
            case BOYINB:
            case BOYISD:
                return R.drawable.ic_landmark_bouy_danger;
            case BOLLRD:
                return R.drawable.ic_landmark_bollard;
            case BOYCAR_E:
            case BOYCAR:
                return R.drawable.ic_landmark_bouy_cardinal_east;
            case BOYLAT:
                return R.drawable.ic_landmark_bouy_lateral;
            case BOYCAR_N:
                return R.drawable.ic_landmark_bouy_cardinal_north;
            case BOYCAR_W:
                return R.drawable.ic_landmark_bouy_cardinal_west;
            case BOYCAR_S:
                return R.drawable.ic_landmark_bouy_cardinal_south;
            case BCNCAR_E:
                return R.drawable.ic_landmark_bouy_cardinal_east;
            case BCNCAR_S:
                return R.drawable.ic_landmark_bouy_cardinal_south;
            case BCNCAR_W:
                return R.drawable.ic_landmark_bouy_cardinal_west;
            case BCNCAR_N:
                return R.drawable.ic_landmark_bouy_cardinal_north;
            case BOYSPP:
                return R.drawable.ic_landmark_bouy_general;
            case MOORNG:
                return R.drawable.ic_landmark_mooring;
            case ACHBRT:
                return R.drawable.ic_landmark_anchorage_berth;
            case WRECKS:
                return R.drawable.ic_landmark_wrek;
            case UWTROC:
                return R.drawable.ic_landmark_rock;
            case OBSTRN:
                return R.drawable.ic_landmark_obstruction;
            case MOORNB:
                return R.drawable.ic_landmark_mooring_bouy;
            case BCNSAW:
                return R.drawable.ic_landmark_buoy_safe_water;
            case BCNLAT_RED:
            case BCNLAT:
                return R.drawable.ic_landmark_beacon_lateral_red;
            case BCNLAT_GREEN:
                return R.drawable.ic_landmark_beacon_lateral_green;
            case BCNISD:
                return R.drawable.ic_landmark_beacon_danger;
            case BCNCAR:
                return R.drawable.ic_landmark_beacon_cardinal_east;
            case BOYSAW:
                return R.drawable.ic_landmark_buoy_safe_water;
            case PYLONS:
                return R.drawable.ic_landmark_pylons;
            case BANK:
                return R.drawable.ic_landmark_bank;
            case BRIDGE:
                return R.drawable.ic_landmark_pylons;
            case CHTSCL:
                return R.drawable.ic_landmark_chat;
            case CTNARE:
                return R.drawable.ic_landmark_warning;
            case CUSTMS:
                return R.drawable.ic_landmark_customs;
            case EVNSCL:
                return R.drawable.ic_landmark_event;
            case FUELDP:
                return R.drawable.ic_landmark_fuel;
            case FSHFAC:
                return R.drawable.ic_landmark_farm;
            case HARBRM:
                return R.drawable.ic_landmark_harbourmaster;
            case HRBFAC:
            case HRBFAC_COMMERCE:
                return R.drawable.ic_landmark_marina;
            case MAGVAR:
                return R.drawable.ic_landmark_warning;
            case MARCUL:
                return R.drawable.ic_landmark_marine_farm;
            case MARKET:
                return R.drawable.ic_landmark_market;
            case MIPARE:
                return R.drawable.ic_landmark_military;
            case MORFAC:
                return R.drawable.ic_landmark_bollard;
            case OFSPLF:
                return R.drawable.ic_landmark_platform;
            case PILPNT:
                return R.drawable.ic_landmark_pilar;
            case RESTAU:
                return R.drawable.ic_landmark_restaurant;
            case RESARE:
                return R.drawable.ic_landmark_warning;
            case SERVIC:
                return R.drawable.ic_landmark_service;
            case WEDKLP:
                return R.drawable.ic_landmark_weed;
        }
        // Any type without a case above reaches here and also gets the transparent resource.
        return android.R.color.transparent;
    }

    /**
     * Picks a palette entry from the hash of the landmark id. Java's % keeps the sign of the
     * dividend, so a negative hash gives a negative remainder, which is then shifted back into
     * range: with hash -7 and 5 colors, -7 % 5 = -2, and -2 + 5 = 3.
     */
    private int getColor(Bookmark bookmark) {
        int hash = bookmark.getLandmarkId().hashCode();
        int numColors = mColors.length;
        int p = hash(hash, numColors);
        int nth = (p < 0 ? p + numColors : p);
        return mColors[nth];
    }

    /**
     * Copies each entry of the typed array resource into a plain int array; an undefined entry
     * becomes 0 through the default.
     */
    private int[] getColors(Context context, @ArrayRes int arrayId) {
        TypedArray ta = context.getResources().obtainTypedArray(arrayId);
        int[] colors = new int[ta.length()];
        for (int i = 0; i < ta.length(); i++) {
            colors[i] = ta.getColor(i, 0);
        }
        // Recycled only after every read, since a TypedArray must not be used once it is returned
        // to the pool.
        ta.recycle();
        return colors;
    }

    /**
     * Plain remainder: an n of zero throws ArithmeticException, and the result can be negative,
     * which getColor corrects.
     */
    private static int hash(final int h, final int n) {
        return h % n;
    }

}
