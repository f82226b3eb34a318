/*
 * Part of the Oracle Database stand-in (see OracleStandIn): Oracle's object types and VARRAYs
 * (SDO_GEOMETRY, SDO_POINT_TYPE, SDO_ELEM_INFO_ARRAY, ...), which H2 lacks. The SQL functions of
 * those names in standin/oracle.sql call the methods here; they hand the values on serialized, and
 * H2 keeps them in JAVA_OBJECT columns and gives them back as the values below: subclasses of
 * Oracle's own STRUCT and ARRAY, made without running their constructors (which need a live
 * Oracle connection), as deserialization makes them. storeGeoRaster writes a GeoRaster value into
 * the row that holds its raster, as Oracle's GeoRaster does.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Struct;
import java.sql.Types;
import java.util.Arrays;
import java.util.Map;

import oracle.spatial.util.Util;
import oracle.sql.ARRAY;
import oracle.sql.CHAR;
import oracle.sql.CharacterSet;
import oracle.sql.Datum;
import oracle.sql.NUMBER;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

import org.objenesis.Objenesis;
import org.objenesis.ObjenesisStd;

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
    return serialize(SqlArray.of("MDSYS.SDO_ELEM_INFO_ARRAY", values));
  }

  public static byte[] ordinateArray(BigDecimal... values) {
    return serialize(SqlArray.of("MDSYS.SDO_ORDINATE_ARRAY", values));
  }

  public static byte[] dimElement(String name, BigDecimal lb, BigDecimal ub, BigDecimal tolerance) {
    return struct("MDSYS.SDO_DIM_ELEMENT", name, lb, ub, tolerance);
  }

  public static byte[] dimArray(byte[]... elements) {
    Object[] values = new Object[elements.length];
    for ( int i = 0; i < values.length; i++ ) values[i] = value(elements[i]);
    return serialize(SqlArray.of("MDSYS.SDO_DIM_ARRAY", values));
  }

  public static byte[] geoRaster(BigDecimal rasterType, byte[] spatialExtent,
                                 String rasterDataTable, BigDecimal rasterID, String metadata) {
    return struct("MDSYS.SDO_GEORASTER", rasterType, value(spatialExtent), rasterDataTable,
                  rasterID, metadata);
  }

  /**
   * Sets the GeoRaster column value that has the raster data table and raster ID of the given
   * value to that value, in whichever table holds it (Oracle finds it through its GeoRaster system
   * data); throws when no row holds that raster.
   */
  public static void storeGeoRaster(Connection conn, Struct geoRaster) throws SQLException {
    Object[] key = geoRaster.getAttributes();
    int stored = 0;
    try (Statement select = conn.createStatement();
         ResultSet columns = select.executeQuery(
           "SELECT TABLE_NAME, COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS " +
           "WHERE TABLE_SCHEMA = 'PUBLIC' AND DOMAIN_NAME = 'SDO_GEORASTER'")) {
      while ( columns.next() ) {
        String table = Util.enquoteNameSQLName(conn, columns.getString(1));
        String column = Util.enquoteNameSQLName(conn, columns.getString(2));
        try (Statement rowSelect = conn.createStatement();
             ResultSet rows = rowSelect.executeQuery(
               "SELECT _ROWID_, " + column + " FROM " + table);
             PreparedStatement update = conn.prepareStatement(
               "UPDATE " + table + " SET " + column + " = ? WHERE _ROWID_ = ?")) {
          while ( rows.next() ) {
            Struct value = (Struct) rows.getObject(2);
            Object[] raster = value == null ? new Object[4] : value.getAttributes();
            if ( key[2].equals(raster[2]) && raster[3] != null &&
                 ((BigDecimal) key[3]).compareTo((BigDecimal) raster[3]) == 0 ) {
              update.setObject(1, geoRaster);
              update.setLong(2, rows.getLong(1));
              stored += update.executeUpdate();
            }
          }
        }
      }
    }
    if ( stored == 0 )
      throw new SQLException("no GeoRaster of " + key[2] + " with raster ID " + key[3]);
  }

  private static byte[] struct(String typeName, Object... attributes) {
    return serialize(SqlStruct.of(typeName, attributes));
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

  /** Attribute names and types of the object types, element types of the VARRAYs. */
  private static final Map<String, String[]> TYPES = Map.of(
    "MDSYS.SDO_GEOMETRY", new String[] {"SDO_GTYPE NUMBER", "SDO_SRID NUMBER",
      "SDO_POINT MDSYS.SDO_POINT_TYPE", "SDO_ELEM_INFO MDSYS.SDO_ELEM_INFO_ARRAY",
      "SDO_ORDINATES MDSYS.SDO_ORDINATE_ARRAY"},
    "MDSYS.SDO_POINT_TYPE", new String[] {"X NUMBER", "Y NUMBER", "Z NUMBER"},
    "MDSYS.SDO_DIM_ELEMENT", new String[] {"SDO_DIMNAME VARCHAR2", "SDO_LB NUMBER",
      "SDO_UB NUMBER", "SDO_TOLERANCE NUMBER"},
    "MDSYS.SDO_GEORASTER", new String[] {"RASTERTYPE NUMBER", "SPATIALEXTENT MDSYS.SDO_GEOMETRY",
      "RASTERDATATABLE VARCHAR2", "RASTERID NUMBER", "METADATA SYS.XMLTYPE"},
    "MDSYS.SDO_ELEM_INFO_ARRAY", new String[] {"NUMBER"},
    "MDSYS.SDO_ORDINATE_ARRAY", new String[] {"NUMBER"},
    "MDSYS.SDO_DIM_ARRAY", new String[] {"MDSYS.SDO_DIM_ELEMENT"});
  private static final Objenesis OBJENESIS = new ObjenesisStd();

  /** Oracle's datums of attributes or elements: NUMBER, CHAR, or the object values themselves. */
  private static Datum[] datums(Object[] values) throws SQLException {
    Datum[] datums = new Datum[values.length];
    for ( int i = 0; i < datums.length; i++ ) {
      if ( values[i] instanceof Number ) datums[i] = new NUMBER(values[i]);
      else if ( values[i] instanceof String )
        datums[i] = new CHAR(values[i], CharacterSet.make(CharacterSet.AL32UTF8_CHARSET));
      else datums[i] = (Datum) values[i];
    }
    return datums;
  }

  /** An object value: its SQL type name and its attributes. */
  static final class SqlStruct extends STRUCT {
    private static final long serialVersionUID = 1L;
    private String typeName;
    private Object[] attributes;
    /** The connection that the value came from, where the stand-in knows it. */
    transient Connection connection;

    /** Never run: it needs a live Oracle connection; of(...) makes instances without it. */
    private SqlStruct() throws SQLException {super(null, null, (Object[]) null);}

    static SqlStruct of(String typeName, Object[] attributes) {
      SqlStruct struct = OBJENESIS.newInstance(SqlStruct.class);
      struct.typeName = typeName;
      struct.attributes = attributes.clone();
      return struct;
    }

    @Override
    public String getSQLTypeName() {return typeName;}

    @Override
    public Object[] getAttributes() {return attributes.clone();}

    @Override
    public Connection getJavaSqlConnection() {return connection;}

    @Override
    public Object[] getAttributes(Map map) {return getAttributes();}

    @Override
    public Datum[] getOracleAttributes() throws SQLException {
      return datums(attributes);
    }

    /** A descriptor whose metadata names the type's attributes and their types. */
    @Override
    public StructDescriptor getDescriptor() {
      Descriptor descriptor = OBJENESIS.newInstance(Descriptor.class);
      descriptor.attributes = TYPES.get(typeName);
      return descriptor;
    }

    @Override
    public String toString() {return typeName + Arrays.deepToString(attributes);}
  }

  static final class Descriptor extends StructDescriptor {
    private static final long serialVersionUID = 1L;
    private String[] attributes;

    /** Never run, as above. */
    private Descriptor() throws SQLException {super((String) null, null);}

    @Override
    public ResultSetMetaData getMetaData() {
      return (ResultSetMetaData) Proxy.newProxyInstance(
        Sdo.class.getClassLoader(), new Class<?>[] {ResultSetMetaData.class}, (proxy, m, args) -> {
          if ( m.getName().equals("getColumnCount") ) return attributes.length;
          int col = args != null && args[0] instanceof Integer ? (Integer) args[0] : 0;
          if ( col < 1 || col > attributes.length )
            throw new SQLException("Invalid column index: " + col);
          switch (m.getName()) {
            case "getColumnName": return attributes[col - 1].split(" ")[0];
            case "getColumnTypeName": return attributes[col - 1].split(" ")[1];
            default: throw new SQLFeatureNotSupportedException(m.getName());
          }
        });
    }
  }

  /** A VARRAY: numbers come back as BigDecimal[], objects as Object[]. */
  static final class SqlArray extends ARRAY {
    private static final long serialVersionUID = 1L;
    private String typeName;
    private Object[] values;

    /** Never run, as above. */
    private SqlArray() throws SQLException {super(null, null, (Object) null);}

    static SqlArray of(String typeName, Object[] values) {
      SqlArray array = OBJENESIS.newInstance(SqlArray.class);
      array.typeName = typeName;
      array.values = values.clone();
      return array;
    }

    @Override
    public String getSQLTypeName() {return typeName;}

    @Override
    public String getBaseTypeName() {return TYPES.get(typeName)[0];}

    @Override
    public int getBaseType() {
      return getBaseTypeName().equals("NUMBER") ? Types.NUMERIC : Types.STRUCT;
    }

    @Override
    public Object getArray() {return values.clone();}

    @Override
    public Datum[] getOracleArray() throws SQLException {
      return datums(values);
    }

    @Override
    public String toString() {return typeName + Arrays.toString(values);}
  }
}
