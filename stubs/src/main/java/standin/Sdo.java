/*
 * Part of the Oracle Database stand-in (see OracleStandIn): Oracle's object types and VARRAYs
 * (SDO_GEOMETRY, SDO_POINT_TYPE, SDO_ELEM_INFO_ARRAY, ...), which H2 lacks. The SQL functions of
 * those names in standin/oracle.sql call the methods here; they hand the values on serialized, and
 * H2 keeps them in JAVA_OBJECT columns and gives them back as the Struct and Array objects below.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Struct;
import java.sql.Types;
import java.util.Arrays;
import java.util.Map;

public final class Sdo {
  private Sdo() {}

  public static byte[] geometry(BigDecimal gtype, BigDecimal srid, byte[] point,
                                byte[] elemInfo, byte[] ordinates) {
    return struct("MDSYS.SDO_GEOMETRY", gtype, srid, value(point), value(elemInfo),
                  value(ordinates));
  }

  public static byte[] pointType(BigDecimal x, BigDecimal y, BigDecimal z) {
    return struct("MDSYS.SDO_POINT_TYPE", x, y, z);
  }

  public static byte[] elemInfoArray(BigDecimal... values) {
    return serialize(new SqlArray("MDSYS.SDO_ELEM_INFO_ARRAY", Types.NUMERIC, values));
  }

  public static byte[] ordinateArray(BigDecimal... values) {
    return serialize(new SqlArray("MDSYS.SDO_ORDINATE_ARRAY", Types.NUMERIC, values));
  }

  public static byte[] dimElement(String name, BigDecimal lb, BigDecimal ub, BigDecimal tolerance) {
    return struct("MDSYS.SDO_DIM_ELEMENT", name, lb, ub, tolerance);
  }

  public static byte[] dimArray(byte[]... elements) {
    Object[] values = new Object[elements.length];
    for ( int i = 0; i < values.length; i++ ) values[i] = value(elements[i]);
    return serialize(new SqlArray("MDSYS.SDO_DIM_ARRAY", Types.STRUCT, values));
  }

  public static byte[] geoRaster(BigDecimal rasterType, byte[] spatialExtent,
                                 String rasterDataTable, BigDecimal rasterID, String metadata) {
    return struct("MDSYS.SDO_GEORASTER", rasterType, value(spatialExtent), rasterDataTable,
                  rasterID, metadata);
  }

  private static byte[] struct(String typeName, Object... attributes) {
    return serialize(new SqlStruct(typeName, attributes));
  }

  private static byte[] serialize(Object value) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {out.writeObject(value);}
    catch (IOException ex) {throw new IllegalStateException(ex);}
    return bytes.toByteArray();
  }

  private static Object value(byte[] bytes) {
    if ( bytes == null ) return null;
    try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
      return in.readObject();
    }
    catch (IOException | ClassNotFoundException ex) {throw new IllegalArgumentException(ex);}
  }

  /** An object value: its SQL type name and its attributes. */
  static final class SqlStruct implements Struct, Serializable {
    private static final long serialVersionUID = 1L;
    private final String typeName;
    private final Object[] attributes;

    SqlStruct(String typeName, Object[] attributes) {
      this.typeName = typeName;
      this.attributes = attributes;
    }

    @Override
    public String getSQLTypeName() {return typeName;}

    @Override
    public Object[] getAttributes() {return attributes.clone();}

    @Override
    public Object[] getAttributes(Map<String, Class<?>> map) {return getAttributes();}

    @Override
    public String toString() {return typeName + Arrays.deepToString(attributes);}
  }

  /** A VARRAY: numbers come back as BigDecimal[], objects as Object[]. */
  static final class SqlArray implements Array, Serializable {
    private static final long serialVersionUID = 1L;
    private final String typeName;
    private final int baseType;
    private final Object[] values;

    SqlArray(String typeName, int baseType, Object[] values) {
      this.typeName = typeName;
      this.baseType = baseType;
      this.values = values;
    }

    @Override
    public String getBaseTypeName() {return typeName;}

    @Override
    public int getBaseType() {return baseType;}

    @Override
    public Object getArray() {return values.clone();}

    @Override
    public Object getArray(Map<String, Class<?>> map) {return getArray();}

    @Override
    public Object getArray(long index, int count) {
      return Arrays.copyOfRange(values, (int) index - 1, (int) index - 1 + count);
    }

    @Override
    public Object getArray(long index, int count, Map<String, Class<?>> map) {
      return getArray(index, count);
    }

    @Override
    public ResultSet getResultSet() throws SQLException {
      throw new SQLFeatureNotSupportedException("getResultSet");
    }

    @Override
    public ResultSet getResultSet(Map<String, Class<?>> map) throws SQLException {
      throw new SQLFeatureNotSupportedException("getResultSet");
    }

    @Override
    public ResultSet getResultSet(long index, int count) throws SQLException {
      throw new SQLFeatureNotSupportedException("getResultSet");
    }

    @Override
    public ResultSet getResultSet(long index, int count, Map<String, Class<?>> map)
        throws SQLException {
      throw new SQLFeatureNotSupportedException("getResultSet");
    }

    @Override
    public void free() {}

    @Override
    public String toString() {return typeName + Arrays.toString(values);}
  }
}
