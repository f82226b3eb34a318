package zaldetia;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Statement whose spatial queries give result sets with shape conversion.
 */
public interface SpatialStatement extends Statement {
  /** Executes a query and wraps its result set as a spatial result set. */
  SpatialResultSet executeSpatialQuery(String sql) throws SQLException;
}
