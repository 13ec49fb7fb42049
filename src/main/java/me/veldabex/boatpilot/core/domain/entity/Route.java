/*
 * Holds a user route as a synchronized list of RouteElement points. ORMLite stores the list in one
 * column as JSON through getData and setData. The class tracks whether the route was edited
 * (changed) and whether it has been saved (unsaved). Editing methods lock the route, and geometry
 * helpers find the bounding box, the center and the nearest-point distance.
 */
package me.veldabex.boatpilot.core.domain.entity;

import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import me.veldabex.boatpilot.core.domain.dao.RouteDao;
import me.veldabex.boatpilot.core.helpers.GeoUtils;
import me.veldabex.boatpilot.map.routes.RouteElement;

import org.oscim.core.BoundingBox;
import org.oscim.core.GeoPoint;

@DatabaseTable(daoClass = RouteDao.class, tableName = "Routes")
public class Route extends BaseEntity {

    /**
     * ORMLite reads and writes this column through getData and setData, so the column value is
     * always the JSON of elements, not this field.
     */
    @DatabaseField(useGetSet = true, canBeNull = false)
    private String data;

    @DatabaseField(canBeNull = false)
    public int ordernum = 0;

    @DatabaseField(canBeNull = false)
    public Date date = new Date();

    private List<RouteElement> elements;

    /**
     * Set by add, remove and removeLast, and cleared or set only from outside through
     * setIsChanged.
     */
    private boolean changed;

    public boolean unsaved;

    @DatabaseField(canBeNull = false)
    public String title;


    public Route() {
        super();
        elements = Collections.synchronizedList(new ArrayList<RouteElement>());
        changed = false;
        unsaved = false;
        // The default title uses the creation time, for example "Route 05-03-2021 14:30".
        title = "Route " + new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date((System.currentTimeMillis())));
    }


    public synchronized void add(RouteElement e) {
        elements.add(e);
        changed = true;
    }


    /**
     * Returns the index to select after removal: -1 for a negative index or an empty result,
     * otherwise p clamped to the last index. With 3 elements, remove(2) leaves 2 and returns 1.
     * remove(5) removes nothing and returns 2.
     */
    public synchronized int remove(int p) {

        if (p < 0) return -1;

        if (elements.size() > 0 && p < elements.size()) {
            elements.remove(p);
            changed = true;
        }

        if (elements.isEmpty()) return -1;

        if (p >= elements.size()) {
            return elements.size() - 1;
        }

        return p;

    }


    public List<RouteElement> getElements() {
        return elements;
    }

    public int getCount() {
        return elements.size();
    }


    public String getData() {
        return gson.toJson(elements);
    }

    /**
     * Replaces the whole list with the deserialized one. It does not touch the changed flag.
     */
    public void setData(String data) {
        final Type collectionType = new TypeToken<List<RouteElement>>() {
        }.getType();
        elements = Collections.synchronizedList((List<RouteElement>) gson.fromJson(data, collectionType));
    }

    public final boolean within(BoundingBox b) {
        for (RouteElement e : elements) {
            if (e.within(b)) return true;
        }
        return false;
    }

    public final boolean isEmpty() {
        return elements.size() == 0;
    }

    /**
     * True only for a route that is still empty and was never edited.
     */
    public final boolean isNew() {
        return !changed && isEmpty();
    }


    /**
     * Returns the smallest distance from p to any element, in nautical miles, or Double.MAX_VALUE
     * when the route has no elements.
     */
    public double distanceTo(GeoPoint p) {
        if (elements.size() > 0) {
            double distanceMin = Double.MAX_VALUE;
            for (RouteElement e : elements) {
                double distance = GeoUtils.toNm(GeoUtils.distanceTo(e, p));
                if (distanceMin > distance) {
                    distanceMin = distance;
                }
            }
            return distanceMin;
        }
        return Double.MAX_VALUE;
    }

    public Route unsaved() {
        this.unsaved = true;
        return this;
    }


    public synchronized boolean removeLast() {
        if (elements.size() > 0) {
            elements.remove(elements.size() - 1);
            changed = true;
            return true;
        }
        return false;
    }


    public void setIsChanged(boolean value) {
        changed = value;
    }


    public boolean isChanged() {
        return changed;
    }


    public RouteElement getLastElement() {
        RouteElement element = null;
        if (elements.size() > 0) {
            element = elements.get(elements.size() - 1);
        }
        return element;
    }

    public BoundingBox getBoundingBox() {
        // The list is copied while holding its lock, so BoundingBox iterates a snapshot rather
        // than the shared list.
        synchronized (elements) {
            if (elements.size() > 0) {
                return new BoundingBox(new ArrayList<>(elements));
            }
        }
        return null;
    }

    /**
     * Returns null when the route is empty, because getBoundingBox is null then.
     */
    public GeoPoint getCenterPoint() {
        BoundingBox boundingBox = getBoundingBox();
        GeoPoint centerPoint = null;
        if (boundingBox != null) {
            centerPoint = boundingBox.getCenterPoint();
        }
        return centerPoint;
    }
}
