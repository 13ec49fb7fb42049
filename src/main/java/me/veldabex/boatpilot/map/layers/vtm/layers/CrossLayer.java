/*
 * Draws a fixed crosshair over the centre of the view. It is labelled with the coordinates of the
 * map centre and, when navigation is checked, with the distance in nautical miles from the boat to
 * that centre. setMap seeds the coordinates and binds a map listener that refreshes them on every
 * position event, and a sensor listener registered in init refreshes the boat location. Both paths
 * recompute the distance text into atomic references that draw reads, and no coordinate text
 * appears before setMap is called.
 */
package me.veldabex.boatpilot.map.layers.vtm.layers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import me.veldabex.boatpilot.common_service.CommonServiceClient;
import me.veldabex.boatpilot.common_service.misc.shared.DataSource;
import me.veldabex.boatpilot.common_service.misc.shared.DefaultSensorEvents;
import me.veldabex.boatpilot.common_service.misc.shared.SensorEvents;
import me.veldabex.boatpilot.core.helpers.GeoUtils;
import me.veldabex.boatpilot.map.utils.CoordsFormatter;

import org.oscim.core.GeoPoint;
import org.oscim.map.Map;

public class CrossLayer extends View {
    /**
     * Radius is in raw canvas pixels, not scaled by display density; the four crosshair arms stop
     * at this circle.
     */
    private static final int OUTER_CIRCLE_RADIUS = 57;

    private Paint p, p2, textPaint, pDot;
    private Map map;
    private String text;
    /**
     * Starts at 0,0 and is checked with GeoUtils.isNullGeopoint before any distance is computed.
     */
    private GeoPoint lastLocation = new GeoPoint(0.0, 0.0);
    private GeoPoint lastCursorLocation = new GeoPoint(0.0, 0.0);
    /**
     * Text is handed over through atomic references because sensor and map callbacks write it
     * while draw reads it; both stay null until first computed, and draw skips null text.
     */
    AtomicReference<String> aCoordsText = new AtomicReference<>();
    AtomicReference<String> aDistText = new AtomicReference<>();
    /**
     * Density is read during field initialisation, before the constructor body runs init, so the
     * paints can use it.
     */
    final float scale = getContext().getResources().getDisplayMetrics().density;
    private boolean navChecked = false;
    private final SensorEvents sensorEvents = new DefaultSensorEvents() {
        @Override
        public void onCombinedLocation(int id, double lat, double lon, DataSource source) {
            // postInvalidate is used here because it may be called off the UI thread, unlike
            // invalidate in setCoordinates.
            lastLocation = new GeoPoint(lat, lon);
            updateDistance();
            postInvalidate();
        }
    };


    public CrossLayer(Context context) {
        super(context);
        init();
    }

    public CrossLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CrossLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        p2 = new Paint();
        p2.setStyle(Paint.Style.FILL);
        p2.setColor(Color.argb(255, 207, 73, 0));

        p = new Paint();
        p.setStyle(Paint.Style.STROKE);
        p.setColor(Color.argb(255, 207, 73, 0));
        p.setStrokeWidth(scale * 1.5f);

        textPaint = new Paint();
        textPaint.setColor(Color.argb(255, 207, 73, 0));
        textPaint.setTextSize(16 * scale);
        textPaint.setTextAlign(Paint.Align.LEFT);

        pDot = new Paint();
        pDot.setStyle(Paint.Style.STROKE);
        pDot.setColor(Color.argb(255, 207, 73, 0));
        pDot.setStrokeWidth(scale * 1);


        CommonServiceClient.getInstance().addSensorEventsListener(sensorEvents, true);
    }

    public void setMap(Map map) {
        this.map = map;
        setCoordinates(map.getMapPosition().getGeoPoint());
        map.events.bind((Map.UpdateListener) (event, position) -> {
            if (event == Map.POSITION_EVENT) {
                setCoordinates(position.getGeoPoint());
            }
        });
    }

    private void setCoordinates(GeoPoint gp) {
        lastCursorLocation = gp;
        // A null-point centre stores an empty string rather than null, so draw still renders an
        // empty label.
        aCoordsText.lazySet(!GeoUtils.isNullGeopoint(gp) ? CoordsFormatter.asDegrees(gp) : "");
        updateDistance();
        invalidate();
    }

    public void setNavChecked(boolean navChecked) {
        this.navChecked = navChecked;
        invalidate();
    }

    private void updateDistance() {
        String distStr = "";
        if (!GeoUtils.isNullGeopoint(lastLocation) && !GeoUtils.isNullGeopoint(lastCursorLocation)) {
            double distanceM = GeoUtils.distanceTo(lastLocation, lastCursorLocation);
            double distanceNm = GeoUtils.toNm(distanceM);
            // Formats to one decimal in the default locale, so 2.36 nm shows as "2.4 nm" and the
            // decimal separator may be a comma.
            distStr = String.format(Locale.getDefault(),"%.1f nm", distanceNm);
        }
        aDistText.lazySet(distStr);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        int xPos = canvas.getWidth() / 2;
        int yPos = canvas.getHeight() / 2;

        canvas.drawCircle(xPos, yPos,4,p2);
        canvas.drawLine(xPos, 0, xPos, yPos - OUTER_CIRCLE_RADIUS, p);
        canvas.drawLine(xPos, yPos + OUTER_CIRCLE_RADIUS, xPos, 2*yPos, p);
        canvas.drawLine(0, yPos, xPos - OUTER_CIRCLE_RADIUS, yPos, p);
        canvas.drawLine(xPos + OUTER_CIRCLE_RADIUS, yPos, 2*xPos, yPos, p);

        canvas.drawCircle(xPos, yPos, OUTER_CIRCLE_RADIUS, pDot);

        if (aCoordsText.get() != null)
            canvas.drawText(aCoordsText.get(), xPos + 5 + OUTER_CIRCLE_RADIUS, yPos - 5, textPaint);

        if (navChecked) {
            String distText = aDistText.get();
            if (distText != null){
                int keyWidth = (int) textPaint.measureText(distText);
                // Right-aligns the distance against the circle: with xPos 200 and text 60 pixels
                // wide it starts at 200-5-57-60 = 78.
                canvas.drawText(distText, (xPos - 5 - OUTER_CIRCLE_RADIUS - keyWidth), (yPos - 5), textPaint);
            }
        }
    }
}
