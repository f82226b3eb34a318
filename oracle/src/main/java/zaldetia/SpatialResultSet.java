package zaldetia;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Result set that gives the shapes of its geometry columns.
 */
public interface SpatialResultSet extends ResultSet {
  /** The shape of the geometry in a column (see {@link ShapeConversion#toShape}). */
  Object getShape(int columnIndex) throws SQLException;
}
