/*
 * Part of the Oracle Database stand-in (see OracleStandIn): wraps H2's connections, statements,
 * result sets and result-set metadata in proxies of Oracle's JDBC interfaces, so that the casts of
 * a program written for Oracle's driver hold, and makes the metadata and values speak Oracle. It
 * runs the one PL/SQL block that the project gives, GeoRasterLoader's.
 */
package standin;

import java.io.StringReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleResultSet;
import oracle.jdbc.OracleResultSetMetaData;
import oracle.sql.json.OracleJsonFactory;

final class StandInProxy implements InvocationHandler {
  private final Object target;
  /** The proxy that made this one: the connection of a statement, the statement of a result set. */
  private final Object parent;
  /** H2's own connection, for dictionary look-ups. */
  private final Connection h2;

  private StandInProxy(Object target, Object parent, Connection h2) {
    this.target = target;
    this.parent = parent;
    this.h2 = h2;
  }

  static Object wrap(Object target, Object parent, Connection h2) {
    Class<?> type;
    if ( target instanceof Connection ) type = OracleConnection.class;
    else if ( target instanceof CallableStatement ) type = CallableStatement.class;
    else if ( target instanceof PreparedStatement ) type = PreparedStatement.class;
    else if ( target instanceof Statement ) type = Statement.class;
    else if ( target instanceof ResultSet ) type = OracleResultSet.class;
    else if ( target instanceof ResultSetMetaData ) type = OracleResultSetMetaData.class;
    else return target;
    return Proxy.newProxyInstance(StandInProxy.class.getClassLoader(), new Class<?>[] {type},
                                  new StandInProxy(target, parent, h2));
  }

  @Override
  public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
    String name = m.getName();
    int n = args == null ? 0 : args.length;
    if ( name.equals("equals") && n == 1 ) return proxy == args[0];
    if ( (name.equals("getConnection") || name.equals("getStatement")) && n == 0 &&
         parent != null ) return parent;
    if ( target instanceof ResultSetMetaData && n == 1 && args[0] instanceof Integer ) {
      int col = (Integer) args[0];
      ResultSetMetaData meta = (ResultSetMetaData) target;
      switch (name) {
        case "getColumnTypeName": return oracleTypeName(meta, col);
        case "getPrecision":
          return meta.getColumnTypeName(col).equals("DECFLOAT") ? 0 : meta.getPrecision(col);
        case "getScale":
          return meta.getColumnTypeName(col).equals("DECFLOAT") ? -127 : meta.getScale(col);
        default:
      }
    }
    if ( target instanceof Connection && name.equals("prepareCall") && n == 1 &&
         ((String) args[0]).startsWith("declare") )
      return geoRasterBlock(proxy, (String) args[0]);
    if ( target instanceof Connection && name.equals("createStruct") && n == 2 )
      return Sdo.SqlStruct.of((String) args[0], (Object[]) args[1]);
    if ( target instanceof Connection && name.equals("createOracleArray") && n == 2 )
      return Sdo.SqlArray.of((String) args[0], (Object[]) args[1]);
    if ( target instanceof ResultSet && (name.equals("getObject") || name.equals("getARRAY")) &&
         n == 1 ) {
      ResultSet rs = (ResultSet) target;
      int col = args[0] instanceof String ? rs.findColumn((String) args[0]) : (Integer) args[0];
      if ( rs.getMetaData().getColumnTypeName(col).equals("JSON") ) {
        String text = rs.getString(col);
        return text == null ? null
                            : new OracleJsonFactory().createJsonTextValue(new StringReader(text));
      }
      Object value = rs.getObject(col);
      // Oracle gives a NUMBER without precision in plain notation: 120000, not 1.2E+5
      if ( value instanceof BigDecimal && ((BigDecimal) value).scale() < 0 )
        return ((BigDecimal) value).setScale(0);
      return value;
    }
    Method own;
    try {own = target.getClass().getMethod(name, m.getParameterTypes());}
    catch (NoSuchMethodException ex) {throw new SQLFeatureNotSupportedException(name);}
    Object result;
    try {result = own.invoke(target, args);}
    catch (InvocationTargetException ex) {throw ex.getCause();}
    if ( result == target ) return proxy;
    return result instanceof Connection ? result : wrap(result, proxy, h2);
  }

  /**
   * The one PL/SQL block that H2 cannot run, GeoRasterLoader's: deletes the raster's blocks with
   * its delete statement, sets the raster's GeoRaster to what sdo_geor.init(rdt, id) gives (the
   * binds 4 and 5) and hands that value out as out parameter 8.
   */
  private Object geoRasterBlock(Object connection, String block) {
    Map<Integer, Object> binds = new HashMap<>();
    return Proxy.newProxyInstance(StandInProxy.class.getClassLoader(),
                                  new Class<?>[] {CallableStatement.class}, (call, m, args) -> {
      switch (m.getName()) {
        case "setDouble": case "setString": binds.put((Integer) args[0], args[1]); return null;
        case "registerOutParameter": case "close": return null;
        case "getObject": return binds.get((Integer) args[0]);
        case "executeQuery":
          String delete = block.substring(block.indexOf("delete"));
          delete = delete.substring(0, delete.indexOf(';'));
          try (PreparedStatement ps = h2.prepareStatement(delete)) {
            ps.setObject(1, binds.get(1));
            ps.executeUpdate();
          }
          Sdo.SqlStruct init = Sdo.SqlStruct.of("MDSYS.SDO_GEORASTER", new Object[] {null, null,
            binds.get(4), new BigDecimal(BigDecimal.valueOf((Double) binds.get(5))
                                                   .stripTrailingZeros().toPlainString()), null});
          init.connection = (Connection) connection;
          Sdo.storeGeoRaster(h2, init);
          binds.put(8, init);
          ResultSet none = h2.createStatement().executeQuery("SELECT * FROM DUAL WHERE 1 = 0");
          return wrap(none, call, h2);
        default: throw new SQLFeatureNotSupportedException(m.getName());
      }
    });
  }

  /**
   * Oracle's name of a column's type; a column declared with a domain gives SCHEMA.DOMAIN. H2
   * keeps no domain for a view's columns: an object column of a view takes the domain of a table
   * column of its name.
   */
  private String oracleTypeName(ResultSetMetaData meta, int col) throws Exception {
    String type = meta.getColumnTypeName(col);
    try (PreparedStatement ps = h2.prepareStatement(
           "SELECT DOMAIN_SCHEMA, DOMAIN_NAME FROM INFORMATION_SCHEMA.COLUMNS " +
           "WHERE COLUMN_NAME = ? AND DOMAIN_NAME IS NOT NULL " +
           "AND (TABLE_SCHEMA = ? AND TABLE_NAME = ? OR ?) ORDER BY TABLE_NAME <> ?")) {
      ps.setString(1, meta.getColumnName(col));
      ps.setString(2, meta.getSchemaName(col));
      ps.setString(3, meta.getTableName(col));
      ps.setBoolean(4, type.equals("JAVA_OBJECT"));
      ps.setString(5, meta.getTableName(col));
      try (ResultSet rs = ps.executeQuery()) {
        if ( rs.next() ) return rs.getString(1) + "." + rs.getString(2);
      }
    }
    switch (type) {
      case "NUMERIC": case "DECFLOAT": return "NUMBER";
      case "CHARACTER VARYING": return "VARCHAR2";
      case "CHARACTER": return "CHAR";
      case "TIMESTAMP": return meta.getScale(col) == 0 ? "DATE" : "TIMESTAMP";
      case "CHARACTER LARGE OBJECT": return "CLOB";
      case "BINARY LARGE OBJECT": return "BLOB";
      case "DOUBLE PRECISION": return "BINARY_DOUBLE";
      case "REAL": return "BINARY_FLOAT";
      default: return type;
    }
  }
}
