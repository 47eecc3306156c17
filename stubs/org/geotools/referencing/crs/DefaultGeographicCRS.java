/*
 * Stand-in for GeoTools' DefaultGeographicCRS (not served by the registry here), handing on to
 * Apache SIS: WGS84 with longitude first, as GeoTools' is.
 */
package org.geotools.referencing.crs;

import org.apache.sis.referencing.CommonCRS;
import org.opengis.referencing.crs.GeographicCRS;

public final class DefaultGeographicCRS {

    public static final GeographicCRS WGS84 = CommonCRS.WGS84.normalizedGeographic();

    private DefaultGeographicCRS() {
    }
}
