/*
 * Stand-in for GeoTools (not served by the registry here): GeoTools' name for the exception that
 * GeoAPI 3.0.2 has as org.opengis.util.FactoryException. Apache SIS's exception is rethrown as this.
 */
package org.opengis.referencing;

public class FactoryException extends Exception {

    public FactoryException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
