package zaldetia.oracle;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.jdbc.driver.OracleDriver;
import oracle.sql.json.OracleJsonValue;

import zaldetia.AbstractSpatialConnection;
import zaldetia.SpatialResultSet;
import zaldetia.SpatialStatement;

/**
 * Connection with shape and geometry conversion ability for Oracle Spatial.
 */
public class SpatialConnection4Oracle extends AbstractSpatialConnection {
  /**
   * Read again in setConnection to decide whether gc is rebuilt for the new connection.
   */
  protected boolean withGeomConversion;

  /** Registered by every constructor; registering the same instance again adds nothing. */
  private static final OracleDriver DRIVER = new OracleDriver();

  /**
   * Constructor of {@code SpatialConnection4Oracle} class.
   *
   * @param withGeomConversion return geometry objects converted from struct type
   */
  public SpatialConnection4Oracle(boolean withGeomConversion) {
    // A registration failure is only logged, and construction continues.
    try {DriverManager.registerDriver(DRIVER);}
    catch (Exception ex) {
      System.err.println("init of SpatialConnection4Oracle:");
      ex.printStackTrace();
    }
    // gc is not created here, even when withGeomConversion is true. It needs a connection and is
    // set only by setConnection.
    sc     = new ShapeConversion4Oracle();
    wc     = new WKTConversion4Oracle();
    this.withGeomConversion = withGeomConversion;
  }

  /**
   * Constructor of {@code SpatialConnection4Oracle} class.
   *
   * @param c a database connection object
   * 
   * @param withGeomConversion return geometry objects converted from struct type
   */
  public SpatialConnection4Oracle(Connection c, boolean withGeomConversion) {
    // gc is passed as null because it is bound to the connection and created below.
    super(c, new ShapeConversion4Oracle(), null, new WKTConversion4Oracle());
    try {DriverManager.registerDriver(DRIVER);}
    catch (Exception ex) {
      System.err.println("init of SpatialConnection4Oracle:");
      ex.printStackTrace();
    }

    this.withGeomConversion = withGeomConversion;
    if ( withGeomConversion ) gc = new GeometryConversion4Oracle(c);
  }

  /**
   * Sets the connection to be associated with this object.
   * 
   * @param c a database connection
   */
  @Override
  public void setConnection(Connection c) {
    super.setConnection(c);
    // gc is rebuilt so that its converter uses the new connection, which must be an
    // OracleConnection.
    if ( withGeomConversion ) gc = new GeometryConversion4Oracle(c);
  }

  /**
   * Gets the value of the designated column according to its type.
   *
   * @param rs result set
   * 
   * @param attrIndex column index
   *
   * @return value of the column; or null if the value is SQL NULL
   */
  @Override
  public Object getObject(ResultSet rs, int attrIndex) throws SQLException {
    try {return rs.getObject(attrIndex);}
    catch (SQLException ex) {
      try {
        // Only this driver message triggers a retry as OracleJsonValue. If the retry fails, or the
        // message is null, the original exception is rethrown.
        if ( ex.getMessage().indexOf(
               "getOracleObject not implemented") > 0 )
          return rs.getObject(attrIndex, OracleJsonValue.class);
      }
      catch (Exception e2) {throw ex;}
      throw ex;
    }
  }

  /**
   * Gets the value of the designated column according to its type.
   *
   * @param rs result set
   * 
   * @param attrName column name
   *
   * @return value of the column; or null if the value is SQL NULL
   */
  @Override
  public Object getObject(ResultSet rs, String attrName) throws SQLException {
    // Same fallback as the index variant, looked up by column name.
    try {return rs.getObject(attrName);}
    catch (SQLException ex) {
      try {
        if ( ex.getMessage().indexOf(
               "getOracleObject not implemented") > 0 )
          return rs.getObject(attrName, OracleJsonValue.class);
      }
      catch (Exception e2) {throw ex;}
      throw ex;
    }
  }

  /**
   * Makes the result sets of this connection's spatial statements.
   */
  @Override
  protected SpatialResultSet createResultSet(ResultSet rs, SpatialStatement stmt) {
    return new SpatialResultSet4Oracle(rs, stmt, sc, gc, wc);
  }
}
