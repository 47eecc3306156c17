/*
 * Converts between WKT text and JTS Geometry, creating a new reader or writer on each call.
 */
package atlas.cloud.encrypt.util;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKTReader;
import org.locationtech.jts.io.WKTWriter;

public class WKTUtil {

    /**
     * Malformed text throws JTS ParseException.
     */
    public static Geometry wktToGeom(String wkt) throws ParseException {
        return new WKTReader().read(wkt);
    }

    public static String geomToWkt(Geometry geometry) {
        return new WKTWriter().write(geometry);
    }
}
