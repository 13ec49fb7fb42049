/*
 * Works out which map tiles cover the current view at the position's zoom level. getMapExtents
 * fills mTempBox with the view's corners, widened by tileSize pixels. ScanBox rasterises that quad
 * and calls setVisible once per tile row span, collecting tiles into the shared mTiles set. A copy
 * is returned, so callers keep their set while the next call clears mTiles. The shared buffers
 * make one instance unsuitable for overlapping calls.
 */
package me.veldabex.boatpilot.map.layers.vtm.layers.landmark;

import androidx.collection.ArraySet;

import java.util.Set;

import org.oscim.core.MapPosition;
import org.oscim.core.Tile;
import org.oscim.map.Map;
import org.oscim.utils.ScanBox;

public final class TileHelper {

    private final float[] mTempBox = new float[8];
    private final Set<Tile> mTiles = new ArraySet<>(30);

    private final ScanBox mScanBox = new ScanBox() {
        @Override
        protected void setVisible(int y, int x1, int x2) {
            // x2 is exclusive, so a span from 3 to 6 adds tiles 3, 4 and 5.
            while (x1 < x2) {
                mTiles.add(new Tile(x1, y, (byte) mZoom));
                x1++;
            }
        }
    };

    public Set<Tile> getVisibleTiles(final Map map, final MapPosition mapPosition, final int tileSize) {
        // Cleared first, so tiles from the previous scan do not carry over.
        mTiles.clear();

        map.viewport().getMapExtents(mTempBox, tileSize);
        mScanBox.scan(mapPosition.x, mapPosition.y, mapPosition.scale, mapPosition.zoomLevel, mTempBox);

        return new ArraySet<>(mTiles);
    }
}
