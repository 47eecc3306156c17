/*
 * Builds the WKT text of a CGCS2000 3-degree Gauss-Kruger projected coordinate system for a given
 * zone number.
 */
package atlas.cloud.encrypt.util;

/**
 * 坐标系WKT模板
 */
public class SRWKTTemplate {

    /**
     * CGCS2000 3度带高斯-克吕格投影WKT，带号为projNo，中央经线3×projNo，东偏移带号×1000000+500000
     */
    public static String findCGS2000GaussPrjSRWKTWithPrjNo(int projNo) {
        // For zone 39, the central meridian is 3×39 = 117 and the false easting is
        // 39×1000000+500000 = 39500000. The long literal keeps the easting product from
        // overflowing int, but 3*projNo is still int arithmetic.
        return "PROJCS[\"CGCS2000 / 3-degree Gauss-Kruger zone " + projNo + "\","
                + "GEOGCS[\"China Geodetic Coordinate System 2000\","
                + "DATUM[\"China_2000\",SPHEROID[\"CGCS2000\",6378137,298.257222101]],"
                + "PRIMEM[\"Greenwich\",0],UNIT[\"degree\",0.0174532925199433]],"
                + "PROJECTION[\"Transverse_Mercator\"],"
                + "PARAMETER[\"latitude_of_origin\",0],"
                + "PARAMETER[\"central_meridian\"," + (3 * projNo) + "],"
                + "PARAMETER[\"scale_factor\",1],"
                + "PARAMETER[\"false_easting\"," + (projNo * 1000000L + 500000) + "],"
                + "PARAMETER[\"false_northing\",0],"
                + "UNIT[\"metre\",1]]";
    }
}
