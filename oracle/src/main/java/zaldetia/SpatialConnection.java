package zaldetia;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Connection whose statements give result sets with shape conversion.
 */
public interface SpatialConnection extends Connection {
  /** A statement whose spatial queries give spatial result sets. */
  SpatialStatement createSpatialStatement(int resultSetType, int resultSetConcurrency)
      throws SQLException;

  /** The value of a column, read the way this DBMS needs. */
  Object getObject(ResultSet rs, int attrIndex) throws SQLException;

  /** The value of a column, read the way this DBMS needs. */
  Object getObject(ResultSet rs, String attrName) throws SQLException;

  /** Sets the database connection that this object wraps. */
  void setConnection(Connection c);
}
