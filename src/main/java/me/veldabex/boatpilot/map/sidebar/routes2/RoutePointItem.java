/*
 * Immutable value holder for one row of the route point list. It stores the 1-based point number,
 * the coordinates, the forward and reverse bearings, the length of the leg that starts at the
 * point, and whether it is the last point. equals compares every field, using Double.compare for
 * doubles, so NaN equals NaN and 0.0 differs from -0.0. hashCode mixes the same fields, so equal
 * items get equal hashes.
 */
package me.veldabex.boatpilot.map.sidebar.routes2;

public class RoutePointItem {
    private final int  num;
    private final double lat, lon, course, reverse, segmentLength;
    private final boolean isLast;
    
    public RoutePointItem(int num, double lat, double lon, double course, double reverse, double segmentLength, boolean isLast) {
        this.num = num;
        this.lat = lat;
        this.lon = lon;
        this.course = course;
        this.reverse = reverse;
        this.segmentLength = segmentLength;
        this.isLast = isLast;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof RoutePointItem;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof RoutePointItem)) return false;
        final RoutePointItem other = (RoutePointItem)o;
        // Checking canEqual from the other side lets a subclass that overrides canEqual refuse
        // equality with a plain RoutePointItem, which keeps equals symmetric.
        if (!other.canEqual((Object)this)) return false;
        if (this.getNum() != other.getNum()) return false;
        if (Double.compare(this.getLat(), other.getLat()) != 0) return false;
        if (Double.compare(this.getLon(), other.getLon()) != 0) return false;
        if (Double.compare(this.getCourse(), other.getCourse()) != 0) return false;
        if (Double.compare(this.getReverse(), other.getReverse()) != 0) return false;
        if (Double.compare(this.getSegmentLength(), other.getSegmentLength()) != 0) return false;
        if (this.isLast() != other.isLast()) return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getNum();
        final long $lat = Double.doubleToLongBits(this.getLat());
        // Each double is folded into an int by XORing the high 32 bits of its bit pattern onto the
        // low 32 bits. The result is then added to the running total multiplied by 59.
        result = result * PRIME + (int)($lat >>> 32 ^ $lat);
        final long $lon = Double.doubleToLongBits(this.getLon());
        result = result * PRIME + (int)($lon >>> 32 ^ $lon);
        final long $course = Double.doubleToLongBits(this.getCourse());
        result = result * PRIME + (int)($course >>> 32 ^ $course);
        final long $reverse = Double.doubleToLongBits(this.getReverse());
        result = result * PRIME + (int)($reverse >>> 32 ^ $reverse);
        final long $segmentLength = Double.doubleToLongBits(this.getSegmentLength());
        result = result * PRIME + (int)($segmentLength >>> 32 ^ $segmentLength);
        // Booleans contribute 79 for true and 97 for false, so a last point adds 79 after the
        // final multiply.
        result = result * PRIME + (this.isLast() ? 79 : 97);
        return result;
    }

    public String toString() {
        return "RoutePointItem(num=" + this.getNum() + ", lat=" + this.getLat() + ", lon=" + this.getLon() + ", course=" + this.getCourse() + ", reverse=" + this.getReverse() + ", segmentLength=" + this.getSegmentLength() + ", isLast=" + this.isLast() + ")";
    }

    public int getNum() {
        return this.num;
    }

    public double getCourse() {
        return this.course;
    }

    public double getLat() {
        return this.lat;
    }

    public double getLon() {
        return this.lon;
    }

    public double getReverse() {
        return this.reverse;
    }

    public double getSegmentLength() {
        return this.segmentLength;
    }

    public boolean isLast() {
        return this.isLast;
    }
}
