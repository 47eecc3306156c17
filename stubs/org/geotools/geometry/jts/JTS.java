/*
 * Stand-in for GeoTools' JTS helper (not served by the registry here): a copy of the geometry with
 * each coordinate passed through an Apache SIS transform.
 */
package org.geotools.geometry.jts;

import org.locationtech.jts.geom.CoordinateSequence;
import org.locationtech.jts.geom.CoordinateSequenceFilter;
import org.locationtech.jts.geom.Geometry;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.TransformException;

public final class JTS {

    private JTS() {
    }

    public static Geometry transform(Geometry geom, MathTransform transform) throws TransformException {
        Geometry copy = geom.copy();
        TransformException[] failure = new TransformException[1];
        copy.apply(new CoordinateSequenceFilter() {
            @Override
            public void filter(CoordinateSequence seq, int i) {
                // This stub hands the transform only x and y, whereas GeoTools sizes each point by
                // the transform's source and target dimensions.
                double[] point = {seq.getX(i), seq.getY(i)};
                try {
                    transform.transform(point, 0, point, 0, 1);
                } catch (TransformException e) {
                    failure[0] = e;
                }
                seq.setOrdinate(i, 0, point[0]);
                seq.setOrdinate(i, 1, point[1]);
            }

            @Override
            public boolean isDone() {
                return failure[0] != null;
            }

            @Override
            public boolean isGeometryChanged() {
                return true;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        return copy;
    }
}
