package zaldetia.oracle;

import java.sql.ResultSet;

import zaldetia.DefaultSpatialResultSet;
import zaldetia.GeometryConversion;
import zaldetia.ShapeConversion;
import zaldetia.SpatialStatement;
import zaldetia.WKTConversion;

/**
 * Result set with shape conversion ability for Oracle Spatial.
 */
public class SpatialResultSet4Oracle extends DefaultSpatialResultSet {
  /**
   * Constructor of {@code SpatialResultSet4Oracle} class.
   *
   * @param rs an original result set
   * 
   * @param stmt the statement associated with this object 
   * 
   * @param sc a shape conversion for a specific DBMS
   * 
   * @param gc a geometry conversion for a specific DBMS
   * 
   * @param wc a WKT conversion for a specific DBMS
   */
  public SpatialResultSet4Oracle(ResultSet rs, SpatialStatement stmt,
                                 ShapeConversion sc, GeometryConversion gc,
                                 WKTConversion wc) {
    // Adds no behaviour of its own; all conversions come from the sc, gc and wc objects handed to
    // DefaultSpatialResultSet.
    super(rs, stmt, sc, gc, wc);
  }
}
