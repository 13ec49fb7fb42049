/*
 * Enum of value sources, each with a byte id and a HUD icon resource; getById finds a source by
 * that id.
 */
package me.veldabex.boatpilot.common_service.misc.shared;

import androidx.annotation.Nullable;

import me.veldabex.boatpilot.R;

public enum DataSource {
    NONE        ((byte)0, R.drawable.ic_hud_compass),
    BOATGOD     ((byte)1, R.drawable.ic_hud_boatgod),
    NATIVE      ((byte)2, R.drawable.ic_hud_fused),
    COMPASS     ((byte)3, R.drawable.ic_hud_compass),
    TRACK       ((byte)4, R.drawable.ic_hud_track),
    ;

    public final byte id;
    public final int resId;

    DataSource(final byte id, final int resId) {
        this.id = id;
        this.resId = resId;
    }

    @Nullable
    public static final DataSource getById(final int id) {
        for (final DataSource source : values())
            if (source.id == id)
                return source;
        return null;
    }
}
