/*
 * Adapts a Vessel to the marker interface as a centre-anchored symbol at the vessel's coordinates.
 * setVessel rotates the symbol by the map bearing plus the vessel heading. Both values are read
 * once, at call time, so the rotation reflects the map orientation at that moment.
 */
package me.veldabex.boatpilot.map.layers.vtm.layers.ais;

import me.veldabex.boatpilot.providers.ais.Vessel;

import org.oscim.backend.canvas.Bitmap;
import org.oscim.core.GeoPoint;
import org.oscim.core.MapPosition;
import org.oscim.layers.marker.MarkerInterface;
import org.oscim.layers.marker.MarkerSymbol;
import org.oscim.map.Map;

public class VesselItem implements MarkerInterface {

    private Vessel mVessel;
    private GeoPoint mGeoPoint;

    private final MapPosition mMapPosition = new MapPosition();
    private final MarkerSymbol mMarkerSymbol;
    private final Map mMap;

    public VesselItem(Map map, Bitmap vesselIconBitmap, Vessel vessel) {
        mMap = map;
        // Each item gets its own MarkerSymbol, so rotating one item does not turn the others that
        // share the bitmap.
        mMarkerSymbol = new MarkerSymbol(vesselIconBitmap, MarkerSymbol.HotspotPlace.CENTER);
        setVessel(vessel);
    }

    public Vessel getVessel() {
        return mVessel;
    }

    @Override
    public MarkerSymbol getMarker() {
        return mMarkerSymbol;
    }

    @Override
    public GeoPoint getPoint() {
        return mGeoPoint;
    }

    public void setVessel(Vessel vessel) {
        mMap.viewport().getMapPosition(mMapPosition);

        final float mapOrientation = mMapPosition.bearing;
        // Adding the map bearing keeps the icon on the true heading on a rotated map. For example,
        // map bearing 30 and heading 45 give a rotation of 75.
        mMarkerSymbol.setRotation(mapOrientation + (float)vessel.getHeading());

        mGeoPoint = new GeoPoint(vessel.getLatitude(), vessel.getLongitude());
        mVessel = vessel;
    }

}
