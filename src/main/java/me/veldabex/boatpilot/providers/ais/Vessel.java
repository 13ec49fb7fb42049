/*
 * Immutable record of one vessel: id, longitude, latitude, cog, sog, heading and name, with value
 * equality, a hash and a readable string. It implements Parcelable, writing and reading the fields
 * one by one in a fixed order so a vessel can pass through a Parcel.
 */
package me.veldabex.boatpilot.providers.ais;

import android.os.Parcel;
import android.os.Parcelable;

public final class Vessel implements Parcelable
{
    /**
     * Android calls this to rebuild single vessels and arrays of them from a Parcel.
     */
    public static final Parcelable.Creator<Vessel> CREATOR = new Parcelable.Creator<Vessel>()
    {
        @Override
        public Vessel
        createFromParcel(Parcel parcel)
        {
            return new Vessel(parcel);
        }

        @Override
        public Vessel[]
        newArray(int size)
        {
            return new Vessel[size];
        }
    };

    private final long id;
    private final double longitude;
    private final double latitude;
    private final double cog;
    private final double sog;
    private final double heading;
    private final String name;

    /**
     * Stores values as given with no range checks, so callers must keep coordinates and heading in
     * range themselves.
     */
    public Vessel(long id, double longitude, double latitude, double cog, double sog, double heading, String name)
    {
        this.id = id;
        this.longitude = longitude;
        this.latitude = latitude;
        this.cog = cog;
        this.sog = sog;
        this.heading = heading;
        this.name = name;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other shifts every later value into the wrong field.
     */
    protected Vessel(Parcel parcel)
    {
        id = parcel.readLong();
        longitude = parcel.readDouble();
        latitude = parcel.readDouble();
        cog = parcel.readDouble();
        sog = parcel.readDouble();
        heading = parcel.readDouble();
        name = parcel.readString();
    }

    public long
    getId()
    {
        return id;
    }

    public double
    getLongitude()
    {
        return longitude;
    }

    public double
    getLatitude()
    {
        return latitude;
    }

    public double
    getCog()
    {
        return cog;
    }

    public double
    getSog()
    {
        return sog;
    }

    public double
    getHeading()
    {
        return heading;
    }

    public String
    getName()
    {
        return name;
    }

    /**
     * Compares every field; Double.compare treats NaN as equal to NaN and 0.0 as different from
     * -0.0, which matches the bit-based hashCode, so equal vessels always hash alike.
     */
    @Override
    public boolean
    equals(Object o)
    {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Vessel)) {
            return false;
        }
        final Vessel other = (Vessel) o;
        if (getId() != other.getId()) {
            return false;
        }
        if (Double.compare(getLongitude(), other.getLongitude()) != 0) {
            return false;
        }
        if (Double.compare(getLatitude(), other.getLatitude()) != 0) {
            return false;
        }
        if (Double.compare(getCog(), other.getCog()) != 0) {
            return false;
        }
        if (Double.compare(getSog(), other.getSog()) != 0) {
            return false;
        }
        if (Double.compare(getHeading(), other.getHeading()) != 0) {
            return false;
        }
        final String thisName = getName();
        final String otherName = other.getName();
        // A null name equals only another null name.
        return thisName == null ? otherName == null : thisName.equals(otherName);
    }

    @Override
    public int
    hashCode()
    {
        final long id = getId();
        final long longitudeBits = Double.doubleToLongBits(getLongitude());
        final long latitudeBits = Double.doubleToLongBits(getLatitude());
        final long cogBits = Double.doubleToLongBits(getCog());
        final long sogBits = Double.doubleToLongBits(getSog());
        final long headingBits = Double.doubleToLongBits(getHeading());
        final String name = getName();
        int result = 1;
        // Each long is folded to an int by XOR of its high and low halves, and the running result
        // is multiplied by 59 before each addition; a null name adds 43.
        result = result * 59 + (int) (id ^ id >>> 32);
        result = result * 59 + (int) (longitudeBits ^ longitudeBits >>> 32);
        result = result * 59 + (int) (latitudeBits ^ latitudeBits >>> 32);
        result = result * 59 + (int) (cogBits ^ cogBits >>> 32);
        result = result * 59 + (int) (sogBits ^ sogBits >>> 32);
        result = result * 59 + (int) (headingBits ^ headingBits >>> 32);
        result = result * 59 + (name == null ? 43 : name.hashCode());
        return result;
    }

    @Override
    public String
    toString()
    {
        return "Vessel(id=" + getId() + ", longitude=" + getLongitude() + ", latitude=" + getLatitude() + ", cog="
                + getCog() + ", sog=" + getSog() + ", heading=" + getHeading() + ", name=" + getName() + ")";
    }

    /**
     * This order is the contract read back by the Parcel constructor; a null name is allowed,
     * since writeString and readString both carry null.
     */
    @Override
    public void
    writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeLong(id);
        parcel.writeDouble(longitude);
        parcel.writeDouble(latitude);
        parcel.writeDouble(cog);
        parcel.writeDouble(sog);
        parcel.writeDouble(heading);
        parcel.writeString(name);
    }

    /**
     * Zero, as no file descriptors are written into the Parcel.
     */
    @Override
    public int
    describeContents()
    {
        return 0;
    }
}
