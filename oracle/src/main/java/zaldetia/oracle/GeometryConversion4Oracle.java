package zaldetia.oracle;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleConnection;
import oracle.sql.Datum;
import oracle.sql.STRUCT;

import org.locationtech.jts.geom.Geometry;

import zaldetia.GeometryConversion;
import zaldetia.oracle.sdo.GeometryConverter;

/**
 * Conversion between Oracle Spatial ({@link oracle.sql.STRUCT}) and
 * {@link org.locationtech.jts.geom.Geometry geometry} date types.
 */
public class GeometryConversion4Oracle implements GeometryConversion {
  /**
   * Utility to convert between geometry data types of Oracle and JTS.
   */
  private GeometryConverter jtsAdapter;

  /**
   * Constructor of GeometryConversion4Oracle class.
   *
   * @param conn a database connection
   */
  public GeometryConversion4Oracle(Connection conn) {
    // The connection must be an OracleConnection; any other Connection fails with a
    // ClassCastException at construction time.
    jtsAdapter = new GeometryConverter((OracleConnection) conn);
  }

  /**
   * Converts a struct object with {@code java.sql.Types::STRUCT} type code to
   * a {@code Geometry} object (see JTS).
   *
   * @param struct a struct object
   *
   * @return a Geometry object; or null if {@code struct} is null
   *
   * @throws java.sql.SQLException  database access error occurs
   */
  public Geometry toGeometry(STRUCT struct) throws SQLException {
    if ( struct == null ) return null;
    try {
      Datum[] attr = struct.getOracleAttributes();
      // A struct with exactly one attribute is treated as a wrapper and replaced by that inner
      // STRUCT. If that attribute is not a STRUCT, the failed cast surfaces as an SQLException.
      if ( attr.length == 1 ) struct = (STRUCT) attr[0];
      return jtsAdapter.asGeometry(struct);
    }
    catch (Exception ex) {throw new SQLException(ex.toString());}
  }

  /**
   * Converts a JTS geometry to an Oracle STRUCT. Any failure is rethrown as an SQLException whose
   * message is the original exception's toString().
   */
  public STRUCT toStruct(Geometry geometry) throws SQLException {
    try {return jtsAdapter.toSDO(geometry);}
    catch (Exception ex) {throw new SQLException(ex.toString());}
  }

  /**
   * Converts a {@code java.sql.Types::STRUCT struct} object to a JTS
   * {@link Geometry geometry} object.
   *
   * @param struct a {@link oracle.sql.STRUCT} object
   *
   * @return a {@link Geometry} object
   */
  @Override
  public Geometry toGeometry(Object struct) {
    // A non-STRUCT argument throws ClassCastException here and is not caught. A null result means
    // either a null input or a failed conversion.
    try {return toGeometry((STRUCT) struct);}
    catch (SQLException ex) {ex.printStackTrace(); return null;}
  }

  /**
   * Converts a JTS geometry object to a SDO ({@code oracle.sql.STRUCT}) object.
   *
   * @param jtsGeometry a {@link Geometry} object
   *
   * @return a {@code oracle.sql.STRUCT} object
   */
  @Override
  public Object toObject(Geometry jtsGeometry) {
    try {return toStruct(jtsGeometry);}
    catch (SQLException ex) {ex.printStackTrace(); return null;}
  }
}
