/*
 * Turns free-text coordinates into a GeoPoint by trying decimal-degree, degrees-minutes (DdM) and
 * degrees-minutes-seconds (DMS) patterns in a fixed order and returning the first reading that
 * parses. Each pattern is tried twice, first with the leading number as latitude and then with the
 * two halves swapped, so a pair whose hemisphere letters do not fit the first reading can still be
 * read. Exceptions inside a branch are swallowed by its catch block so the next attempt runs.
 */
package me.veldabex.boatpilot.core.helpers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.oscim.core.GeoPoint;

public class GeoPointParser {

    /**
     * Decimal pair; groups 1 and 3 hold an optional sign or hemisphere letter, and groups 2 and 4
     * hold the numbers.
     */
    private static final Pattern   p1   = Pattern.compile("^([NnSsEeWw\\-+]{0,1})?(\\d+(?>[.,]{1}\\d+)?){1}\\x{00B0}?[,\\/\\s]+([NnSsEeWw\\-+]{0,1})?(\\d+(?>[.,]{1}\\d+)?){1}\\x{00B0}?$");                // 40.661725, -8.270095   or   -8.270095, 40.661725   or   S40.661725, W8.270095  or W8.270095, S40.661725
    /**
     * Groups 2 and 3 are whole and fractional minutes, later joined with a dot; the single
     * character after them absorbs a minute mark.
     */
    private static final Pattern   p3   = Pattern.compile("^(\\d{1,3})\\x{00B0}(\\d{1,2})[\\.,]{1}(\\d{1,2}).{1}([NnSsEeWw\\-\\+]{0,1})?[,\\/\\s]+(\\d{1,3})\\x{00B0}(\\d{1,2})[\\.,]{1}(\\d{1,2}).{1}([NnSsEeWw\\-\\+]{0,1})?$");    // 35°15.51',-012°17.43'   or  35°15.51,-012°17.43    or    35°15.51',W12°17.43' (all above in DdM)
    /**
     * Seconds are split into groups 3 and 4 (whole part and up to eight decimal digits) and
     * rejoined with a dot before parsing.
     */
    private static final Pattern   p5   = Pattern.compile("^(\\d{1,3})\\x{00B0}(\\d{1,2}).{1}(\\d{1,2})[\\.,]{1}(\\d{1,8}).{1}([NnSsEeWw\\-\\+]{0,1})?[,\\/\\s]+(\\d{1,3})\\x{00B0}(\\d{1,2}).{1}(\\d{1,2})[\\.,]{1}(\\d{1,8}).{1}([NnSsEeWw\\-\\+]{0,1})?$");    // 38°35'46.262835"   or  38°35'46.262835", S4°37'56.205474"   or  38°35'46.262835"N S4°37'56.205474"S    (all above in DMS)
    /**
     * Same DdM layout as p3 but with hemisphere letters in front and any one character between
     * degrees and minutes instead of a required degree sign.
     */
    private static final Pattern   p7   = Pattern.compile("^([NnSsEeWw\\-\\+]{0,1})?(\\d{1,2}).{1}(\\d{1,2})[\\.,]{1}(\\d{1,7})[,\\/\\s]+([NnSsEeWw\\-\\+]{0,1})?(\\d{1,3}).{1}(\\d{1,2})[\\.,]{1}(\\d{1,7})$");                                                                           // 12°17.43,-35°10.746   or  12°17.43,W35°10.746   or   N12°17.43,W35°10.746 (all above in DdM)
    /**
     * The only pattern that allows no separator between the two halves: a lazy non-space run and
     * optional whitespace sit between them, and trailing non-space text such as ';' is ignored.
     */
    private static final Pattern   p9   = Pattern.compile("^([NnSsEeWw\\-\\+]{0,1})?(\\d{1,2})\\x{00B0}(\\d{1,2})[\\.,]{1}(\\d{1,7})[\\S]*?[\\s]*([NnSsEeWw\\-\\+]{0,1})?(\\d{1,3})\\x{00B0}(\\d{1,2})[\\.,]{1}(\\d{1,7})[\\S]*[\\s]*$");             // N38°36.506E005°54.233;  N38°36.506 E005°54.233 or N 38°36.506; E 005°54.233     (all above in DdM)(spaces are absorbed)



    public static final GeoPoint parse(String coords) {

        // Null has to be handled here because the matcher calls below would throw on it outside
        // any try block.
        if (coords == null)
            return null;


        // SIGNED INTEGER ************************************************************************* !DONE
        Matcher m = p1.matcher(coords);                         // for ( -1.1 | -1.1 | -1.1 | -1.1 )
        if (m.find()) {
            try {
                // check world sides
                checkWorldSide(m.group(1), true);
                // checkWorldSide throws when a letter belongs to the other axis, e.g. 'W8.27,
                // S40.66' fails here because W is not a latitude side, which sends control to the
                // swapped attempt below.
                checkWorldSide(m.group(3), false);

                // extract LAT/LON
                double lat  = Double.parseDouble(m.group(2));
                lat         = ("s".equalsIgnoreCase(m.group(1)) || "-".equalsIgnoreCase(m.group(1))) ? -1*lat : lat;
                double lon  = Double.parseDouble(m.group(4));
                lon         = ("w".equalsIgnoreCase(m.group(3)) || "-".equalsIgnoreCase(m.group(3))) ? -1*lon : lon;

                return new GeoPoint(lat, lon);
            } catch (Exception e) {
            }
        }

        // A fresh matcher is needed because find() on the old one would search past the first
        // match and fail.
        m = p1.matcher(coords);                                 // for ( -1.1 | -1.1 | 1.1 | 1.1 )
        if (m.find()) {
            try {
                // check world sides
                checkWorldSide(m.group(3), true);
                checkWorldSide(m.group(1), false);

                // extract LAT/LON
                double lat  = Double.parseDouble(m.group(4));
                lat         = ("s".equalsIgnoreCase(m.group(3)) || "-".equalsIgnoreCase(m.group(3))) ? -1*lat : lat;
                double lon  = Double.parseDouble(m.group(2));
                lon         = ("w".equalsIgnoreCase(m.group(1)) || "-".equalsIgnoreCase(m.group(1))) ? -1*lon : lon;

                return new GeoPoint(lat, lon);
            } catch (Exception e) {
            }
        }


        // DMS  **************************************************************************************
        m = p3.matcher(coords);                                     // >>>---WORLD SIDES---<<<
        if (m.find()) {
            try {
                // Minutes reach DMStoNumber as a decimal string with seconds fixed at "0":
                // 35°15.51' becomes 35 + 15.51/60 = 35.2585.
                return new GeoPoint(DMStoNumber(m.group(1), m.group(2) + "." + m.group(3), "0", m.group(4), true), DMStoNumber(m.group(5), m.group(6) + "." + m.group(7), "0", m.group(8), false));
            } catch (Exception e) {
            }
        }
        // Runs only if the first p3 attempt threw, for example when its side letters suit the
        // opposite axes; the halves are then read with their roles swapped.
        m = p3.matcher(coords);                                     // for none world sides it will gives inverted values by precaution
        if (m.find()) {
            try {
                return new GeoPoint(DMStoNumber(m.group(5), m.group(6) + "." + m.group(7), "0", m.group(8), true), DMStoNumber(m.group(1), m.group(2) + "." + m.group(3), "0", m.group(4), false));
            } catch (Exception e) {
            }
        }


        // DMS  MS ****************************************************************************************
        m = p5.matcher(coords);
        if (m.find()) {
            try {
                // Example: 38°35'46.262835" gives 38 + 35/60 + 46.262835/3600 ≈ 38.5962.
                return new GeoPoint(DMStoNumber(m.group(1), m.group(2), m.group(3) + "." + m.group(4), m.group(5), true), DMStoNumber(m.group(6), m.group(7), m.group(8) + "." + m.group(9), m.group(10), false));
            } catch (Exception e) {
            }
        }
        m = p5.matcher(coords);                     // for none world sides it will gives inverted values by precaution
        if (m.find()) {
            try {
                return new GeoPoint(DMStoNumber(m.group(6), m.group(7), m.group(8) + "." + m.group(9), m.group(10), true), DMStoNumber(m.group(1), m.group(2), m.group(3) + "." + m.group(4), m.group(5), false));
            } catch (Exception e) {
            }
        }


        // DdM  ***************************************************************** Decimal degrees with decimal minutes
        m = p7.matcher(coords);
        if (m.find()) {
            try {
                // check world sides
                checkWorldSide(m.group(1), true);
                checkWorldSide(m.group(5), false);
                // extract LAT
                double lat  = Double.parseDouble(m.group(2)) + Double.parseDouble(m.group(3) + "." + m.group(4)) / 60.0;
                lat         = ("s".equalsIgnoreCase(m.group(1)) || "-".equalsIgnoreCase(m.group(1))) ? -1*lat : lat;
                // extract LON
                double lon  = Double.parseDouble(m.group(6)) + Double.parseDouble(m.group(7) + "." + m.group(8)) / 60.0;
                lon         = ("w".equalsIgnoreCase(m.group(5)) || "-".equalsIgnoreCase(m.group(5))) ? -1*lon : lon;

                return new GeoPoint(lat, lon);
            } catch (Exception e) {
            }
        }
        // This swapped reading runs no side checks, so it accepts whatever letters the pattern
        // allowed.
        m = p7.matcher(coords);                                         // for none world sides it will gives inverted values by precaution
        if (m.find()) {
            try {
                // extract LAT
                double lat  = Double.parseDouble(m.group(6)) + Double.parseDouble(m.group(7) + "." + m.group(8)) / 60.0;
                lat         = ("s".equalsIgnoreCase(m.group(5)) || "-".equalsIgnoreCase(m.group(5))) ? -1*lat : lat;
                // extract LON
                double lon  = Double.parseDouble(m.group(2)) + Double.parseDouble(m.group(3) + "." + m.group(4)) / 60.0;
                lon         = ("w".equalsIgnoreCase(m.group(1)) || "-".equalsIgnoreCase(m.group(1))) ? -1*lon : lon;

                return new GeoPoint(lat, lon);
            } catch (Exception e) {
            }
        }




        // DdM with W/E/N/S
        m = p9.matcher(coords);                                         // Nnnn° w.xxx; Eee° h.yyy
        // Hemisphere letters are not validated in this branch; only S or - on the first half and W
        // or - on the second half negate.
        if (m.find()) {
            try {
                // extract LAT
                double lat  = Double.parseDouble(m.group(2)) + Double.parseDouble(m.group(3) + "." + m.group(4)) / 60.0;
                lat         = ("s".equalsIgnoreCase(m.group(1)) || "-".equalsIgnoreCase(m.group(1))) ? -1*lat : lat;
                // extract LON
                double lon  = Double.parseDouble(m.group(6)) + Double.parseDouble(m.group(7) + "." + m.group(8)) / 60.0;
                lon         = ("w".equalsIgnoreCase(m.group(5)) || "-".equalsIgnoreCase(m.group(5))) ? -1*lon : lon;

                return new GeoPoint(lat, lon);
            } catch (Exception e) {
            }
        }
        m = p9.matcher(coords);                                         // Eee° h.yyy; Nnnn° w.xxx
        if (m.find()) {
            try {
                // extract LAT
                double lat  = Double.parseDouble(m.group(6)) + Double.parseDouble(m.group(7) + "." + m.group(8)) / 60.0;
                lat         = ("s".equalsIgnoreCase(m.group(5)) || "-".equalsIgnoreCase(m.group(5))) ? -1*lat : lat;
                // extract LON
                double lon  = Double.parseDouble(m.group(2)) + Double.parseDouble(m.group(3) + "." + m.group(4)) / 60.0;
                lon         = ("w".equalsIgnoreCase(m.group(1)) || "-".equalsIgnoreCase(m.group(1))) ? -1*lon : lon;

                return new GeoPoint(lat, lon);
            } catch (Exception e) {
            }
        }


        // Reached when no pattern matched or every matching attempt threw.
        return null;
    }









    // ********************************************************************************************
    // PRIVATE METHODS
    // ********************************************************************************************

    private static final double DMStoNumber(String d, String m, String s, String ws, boolean isLatitude) throws Exception {
        // check worldside
        String side = checkWorldSide(ws, isLatitude);

        // Sums degrees, minutes/60 and seconds/3600; the checkWorldSide call above both validates
        // the side and returns the letter that means negative for this axis.
        double num = Double.parseDouble(d);
        num        += Double.parseDouble(m) / 60.0;
        num        += Double.parseDouble(s) / 3600.0;
        // Negates when the side equals that letter (ignoring case) or is '-'; N, E, '+' or empty
        // leave the value positive.
        num         = side.equalsIgnoreCase(ws) || "-".equals(ws) ?  -1 * num : num;

        return num;
    }


    private static final String checkWorldSide(String ws, boolean isLatitude) throws Exception {
        // A null side throws NullPointerException here, which the callers' catch blocks also
        // absorb.
        ws = ws.trim();

        if (isLatitude) {
            // Empty, '+' and '-' are accepted for either axis; any letter other than S or N throws
            // a bare Exception.
            if (ws.length() > 0 && ! "s".equalsIgnoreCase(ws) && ! "n".equalsIgnoreCase(ws) && ! "+".equals(ws) && ! "-".equals(ws))
                throw new Exception();
            return "s";
        } else {
            // For longitude only W and E are allowed, so an 'S' in the longitude position throws.
            if (ws.length() > 0 && ! "w".equalsIgnoreCase(ws) && ! "e".equalsIgnoreCase(ws)&& ! "+".equals(ws) && ! "-".equals(ws))
                throw new Exception();
            return "w";
        }
    }

}
