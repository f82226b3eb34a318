package zaldetia;

import java.awt.geom.Rectangle2D;

/**
 * Conversion from the geometry values of a specific DBMS to Java 2D shapes.
 */
public interface ShapeConversion {
  /** The minimum bounding rectangle of a geometry value. */
  Rectangle2D toRectangle2D(Object obj);

  /** A shape, point or array of them for a geometry value; null if there is none. */
  Object toShape(Object obj);
}
