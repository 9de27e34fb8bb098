/*
 * Formats latitude and longitude as text in decimal degrees, in degrees with decimal minutes, and
 * in degrees, minutes and seconds, with the sign carried by a hemisphere letter. It also converts
 * to and from UTM and MGRS through the WorldWind coordinate classes. Every method is static and
 * keeps no state.
 */
package com.elnoro.barometer.common;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.coords.MGRSCoord;
import gov.nasa.worldwind.geom.coords.UTMCoord;

import java.util.Locale;

public class CoordinateConverter {

    public static String decDegs(double degrees) {
        return String.format(Locale.US, "%.6f°", degrees);
    }

    /**
     * Only the absolute value is printed and the sign picks the letter, so -12.5 as a latitude
     * gives "12.500000S". Unlike decDegs, this uses the default locale, so the decimal separator
     * follows device settings.
     */
    public static String decDegsMicro(double degrees, boolean isLatitude) {
        final String format;
        if (isLatitude) {
            format = degrees < 0 ? "%.6fS" : "%.6fN";
        } else {
            format = degrees < 0 ? "%.6fW" : "%.6fE";
        }
        return String.format(format, Math.abs(degrees));
    }

    public static String decMins(double degrees, boolean isLatitude) {
        // Exact zero returns a fixed string with no hemisphere letter; tiny non-zero values take
        // the normal path.
        if (degrees == 0) {
            return "00°00'00''";
        }
        // The hemisphere letter carries the sign, so only the absolute value is formatted. Minutes
        // are zero-padded to two digits. For example, -33.5 as a latitude gives "3330.0000S".
        double d = degrees < 0 ? -1 * degrees : degrees;
        int degs = (int) d;
        double m = Math.abs(d - degs) * 60.0;
        final String format;
        if (isLatitude) {
            format = degrees < 0 ? "%d%07.4fS" : "%d%07.4fN";
        } else {
            // Longitude degrees are zero-padded to three digits and latitude degrees are not, so
            // longitude 7.25 gives "00715.0000E".
            format = degrees < 0 ? "%03d%07.4fW" : "%03d%07.4fE";
        }
        return String.format(format, degs, m);
    }

    public static String degMinSecs(double degrees, boolean isLatitude) {
        if (degrees == 0) {
            return "00°00'00''";
        }
        double d = degrees < 0 ? -1 * degrees : degrees;
        int degs = (int) d;
        double m = Math.abs(d - degs) * 60.0;
        // Minutes are truncated to a whole number and the remainder becomes seconds. For example,
        // latitude 40.5125 gives 40 degrees and 30.75 minutes, then 30 minutes and 45.000 seconds,
        // printed "40°30'45.000''N".
        int mins = (int) m;
        double secs = Math.abs(m - mins) * 60.0;
        final String format;
        if (isLatitude) {
            format = degrees < 0 ? "%d°%d'%.3f''S" : "%d°%d'%.3f''N";
        } else {
            format = degrees < 0 ? "%d°%d'%.3f''W" : "%d°%d'%.3f''E";
        }
        return String.format(format, degs, mins, secs);
    }


    public static String decMinSecs(double degrees, boolean isLatitude) {
        if (degrees == 0) {
            return "00°00'00''";
        }
        double d = degrees < 0 ? -1 * degrees : degrees;
        int degs = (int) d;
        double m = Math.abs(d - degs) * 60.0;
        int mins = (int) m;
        double secs = Math.abs(m - mins) * 60.0;
        final String format;
        if (isLatitude) {
            // Degrees, minutes and seconds are joined with no separators, so minutes and seconds
            // are zero-padded to two digits each.
            format = degrees < 0 ? "%d%02d%06.3fS" : "%d%02d%06.3fN";
        } else {
            // For example, longitude -73.9857 gives 73 degrees, 59 minutes and 8.52 seconds,
            // printed "0735908.520W".
            format = degrees < 0 ? "%03d%02d%06.3fW" : "%03d%02d%06.3fE";
        }
        return String.format(format, degs, mins, secs);
    }

    public static String utmFromLatLon(double lat, double lon) {
        UTMCoord utmCoord = UTMCoord.fromLatLon(Angle.fromDegrees(lat), Angle.fromDegrees(lon));
        return utmCoord.toString();
    }

    public static String mgrsFromLatLon(double lat, double lon) {
        MGRSCoord mgrsCoord = MGRSCoord.fromLatLon(Angle.fromDegrees(lat), Angle.fromDegrees(lon));
        return mgrsCoord.toString();
    }

    public static double[] latLonFromMgrs(String mgrs) {
        // Returns a two-element array with latitude first and longitude second, both in degrees.
        MGRSCoord mgrsCoord = MGRSCoord.fromString(mgrs, null);
        return new double[]{mgrsCoord.getLatitude().degrees, mgrsCoord.getLongitude().degrees};
    }
}
