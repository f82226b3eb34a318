package zaldetia;

import org.locationtech.jts.geom.Geometry;

/**
 * Conversion between the geometry values of a specific DBMS and JTS geometries.
 */
public interface GeometryConversion {
  /** Converts a geometry value of the DBMS to a JTS geometry. */
  Geometry toGeometry(Object obj);

  /** Converts a JTS geometry to a geometry value of the DBMS. */
  Object toObject(Geometry geometry);
}
