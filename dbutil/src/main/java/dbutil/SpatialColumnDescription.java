package dbutil;

import java.awt.geom.Rectangle2D;

/**
 * Description of a column that holds geometries.
 */
public interface SpatialColumnDescription extends ColumnDescription {
  /** The envelope of the column's geometries; null until set. */
  Rectangle2D getEnvelope();

  void setEnvelope(Rectangle2D env);

  /** The map that shows the column; null if none does. */
  Object getMap();

  void setMap(Object map);

  /** The column's spatial metadata; null if there is none. */
  SpatialMetadata getMetadata();

  GeometryType getGeometryType();
}
