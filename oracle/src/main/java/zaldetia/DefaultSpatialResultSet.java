/*
 * Wraps a driver result set so that column reads can pass through a spatial connection and come
 * back converted, while cursor moves, typed getters, updates and metadata go straight to the
 * wrapped result set. The two single-argument getObject methods fetch the statement's connection
 * on every call, cast it to SpatialConnection, let it read the column from the wrapped result set,
 * and then swap any Struct for the geometry conversion's result. getShape takes a shorter path,
 * reading the raw column itself and handing it to the shape conversion. Because every path reads
 * the same wrapped cursor, whichever row that cursor is on is the row both conversions see.
 */
package zaldetia;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Struct;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Spatial result set over a result set; every ResultSet method is handed to it, but for the
 * values of {@code getObject}, which are read through the spatial connection and, where a geometry
 * conversion is set, come as JTS geometries in place of structs.
 */
public class DefaultSpatialResultSet implements SpatialResultSet {
  /**
   * The driver's result set; it is final, so every cursor move, read and update for the life of
   * this wrapper lands on the same object.
   */
  private final ResultSet rs;
  /**
   * Returned by getStatement and asked for its connection on each converted getObject call, so it
   * must report a SpatialConnection.
   */
  private final SpatialStatement stmt;
  /**
   * Read only by getShape, which calls it with no null check, so it must be set before shapes are
   * read.
   */
  protected ShapeConversion sc;
  /**
   * May be null; converted then returns every value exactly as the connection read it.
   */
  protected GeometryConversion gc;
  protected WKTConversion wc;

  /**
   * Keeps the references as given, with no copies or null checks;
   * AbstractSpatialConnection.createResultSet builds it with that connection's three conversions.
   */
  public DefaultSpatialResultSet(ResultSet rs, SpatialStatement stmt, ShapeConversion sc,
                                 GeometryConversion gc, WKTConversion wc) {
    this.rs = rs;
    this.stmt = stmt;
    this.sc = sc;
    this.gc = gc;
    this.wc = wc;
  }

  @Override
  public Object getShape(int columnIndex) throws SQLException {
    // Reads with rs.getObject directly, bypassing both the connection's getObject and the
    // Struct-to-geometry step, so the shape conversion receives the driver's value unchanged,
    // including null for an SQL NULL column.
    return sc.toShape(rs.getObject(columnIndex));
  }

  /** The spatial statement that made this result set. */
  @Override
  public Statement getStatement() {
    // Hands back the spatial wrapper instead of rs.getStatement(), so a caller can go from this
    // result set to the spatial statement and its connection.
    return stmt;
  }

  @Override
  public Object getObject(int columnIndex) throws SQLException {
    // The connection is fetched and cast on each call, and a connection that is not a
    // SpatialConnection makes the cast throw ClassCastException. Example: with gc set, a Struct in
    // column 5 comes back as gc.toGeometry of that Struct, while a BigDecimal in column 1, or
    // null, passes through as read.
    return converted(((SpatialConnection) stmt.getConnection()).getObject(rs, columnIndex));
  }

  @Override
  public Object getObject(String columnLabel) throws SQLException {
    // Same path as the index form, with the label resolved inside the connection's getObject,
    // which in AbstractSpatialConnection is rs.getObject(label).
    return converted(((SpatialConnection) stmt.getConnection()).getObject(rs, columnLabel));
  }

  /**
   * Converts only when both conditions hold: gc is non-null and the value is a Struct. A null
   * value fails instanceof and returns null, and any other type, such as a String or Timestamp, is
   * returned as it came.
   */
  private Object converted(Object value) {
    return gc != null && value instanceof Struct ? gc.toGeometry(value) : value;
  }

  @Override
  public boolean absolute(int x1) throws SQLException {return rs.absolute(x1);}
  @Override
  public void afterLast() throws SQLException {rs.afterLast();}
  @Override
  public void beforeFirst() throws SQLException {rs.beforeFirst();}
  @Override
  public void cancelRowUpdates() throws SQLException {rs.cancelRowUpdates();}
  @Override
  public void clearWarnings() throws SQLException {rs.clearWarnings();}
  @Override
  public void close() throws SQLException {rs.close();}
  @Override
  public void deleteRow() throws SQLException {rs.deleteRow();}
  @Override
  public int findColumn(String x1) throws SQLException {return rs.findColumn(x1);}
  @Override
  public boolean first() throws SQLException {return rs.first();}
  @Override
  public Array getArray(String x1) throws SQLException {return rs.getArray(x1);}
  @Override
  public Array getArray(int x1) throws SQLException {return rs.getArray(x1);}
  @Override
  public InputStream getAsciiStream(String x1) throws SQLException {return rs.getAsciiStream(x1);}
  @Override
  public InputStream getAsciiStream(int x1) throws SQLException {return rs.getAsciiStream(x1);}
  @Override
  public BigDecimal getBigDecimal(String x1, int x2) throws SQLException {return rs.getBigDecimal(x1, x2);}
  @Override
  public BigDecimal getBigDecimal(String x1) throws SQLException {return rs.getBigDecimal(x1);}
  @Override
  public BigDecimal getBigDecimal(int x1, int x2) throws SQLException {return rs.getBigDecimal(x1, x2);}
  @Override
  public BigDecimal getBigDecimal(int x1) throws SQLException {return rs.getBigDecimal(x1);}
  @Override
  public InputStream getBinaryStream(String x1) throws SQLException {return rs.getBinaryStream(x1);}
  @Override
  public InputStream getBinaryStream(int x1) throws SQLException {return rs.getBinaryStream(x1);}
  @Override
  public Blob getBlob(String x1) throws SQLException {return rs.getBlob(x1);}
  @Override
  public Blob getBlob(int x1) throws SQLException {return rs.getBlob(x1);}
  @Override
  public boolean getBoolean(String x1) throws SQLException {return rs.getBoolean(x1);}
  @Override
  public boolean getBoolean(int x1) throws SQLException {return rs.getBoolean(x1);}
  @Override
  public byte getByte(String x1) throws SQLException {return rs.getByte(x1);}
  @Override
  public byte getByte(int x1) throws SQLException {return rs.getByte(x1);}
  @Override
  public byte[] getBytes(String x1) throws SQLException {return rs.getBytes(x1);}
  @Override
  public byte[] getBytes(int x1) throws SQLException {return rs.getBytes(x1);}
  @Override
  public Reader getCharacterStream(String x1) throws SQLException {return rs.getCharacterStream(x1);}
  @Override
  public Reader getCharacterStream(int x1) throws SQLException {return rs.getCharacterStream(x1);}
  @Override
  public Clob getClob(String x1) throws SQLException {return rs.getClob(x1);}
  @Override
  public Clob getClob(int x1) throws SQLException {return rs.getClob(x1);}
  @Override
  public int getConcurrency() throws SQLException {return rs.getConcurrency();}
  @Override
  public String getCursorName() throws SQLException {return rs.getCursorName();}
  @Override
  public Date getDate(String x1, Calendar x2) throws SQLException {return rs.getDate(x1, x2);}
  @Override
  public Date getDate(String x1) throws SQLException {return rs.getDate(x1);}
  @Override
  public Date getDate(int x1, Calendar x2) throws SQLException {return rs.getDate(x1, x2);}
  @Override
  public Date getDate(int x1) throws SQLException {return rs.getDate(x1);}
  @Override
  public double getDouble(String x1) throws SQLException {return rs.getDouble(x1);}
  @Override
  public double getDouble(int x1) throws SQLException {return rs.getDouble(x1);}
  @Override
  public int getFetchDirection() throws SQLException {return rs.getFetchDirection();}
  @Override
  public int getFetchSize() throws SQLException {return rs.getFetchSize();}
  @Override
  public float getFloat(String x1) throws SQLException {return rs.getFloat(x1);}
  @Override
  public float getFloat(int x1) throws SQLException {return rs.getFloat(x1);}
  @Override
  public int getHoldability() throws SQLException {return rs.getHoldability();}
  @Override
  public int getInt(String x1) throws SQLException {return rs.getInt(x1);}
  @Override
  public int getInt(int x1) throws SQLException {return rs.getInt(x1);}
  @Override
  public long getLong(String x1) throws SQLException {return rs.getLong(x1);}
  @Override
  public long getLong(int x1) throws SQLException {return rs.getLong(x1);}
  @Override
  public ResultSetMetaData getMetaData() throws SQLException {return rs.getMetaData();}
  @Override
  public Reader getNCharacterStream(String x1) throws SQLException {return rs.getNCharacterStream(x1);}
  @Override
  public Reader getNCharacterStream(int x1) throws SQLException {return rs.getNCharacterStream(x1);}
  @Override
  public NClob getNClob(String x1) throws SQLException {return rs.getNClob(x1);}
  @Override
  public NClob getNClob(int x1) throws SQLException {return rs.getNClob(x1);}
  @Override
  public String getNString(String x1) throws SQLException {return rs.getNString(x1);}
  @Override
  public String getNString(int x1) throws SQLException {return rs.getNString(x1);}
  @Override
  public <T> T getObject(String x1, Class<T> x2) throws SQLException {return rs.getObject(x1, x2);}
  @Override
  public Object getObject(String x1, Map<String, Class<?>> x2) throws SQLException {return rs.getObject(x1, x2);}
  @Override
  public <T> T getObject(int x1, Class<T> x2) throws SQLException {return rs.getObject(x1, x2);}
  @Override
  public Object getObject(int x1, Map<String, Class<?>> x2) throws SQLException {return rs.getObject(x1, x2);}
  @Override
  public Ref getRef(String x1) throws SQLException {return rs.getRef(x1);}
  @Override
  public Ref getRef(int x1) throws SQLException {return rs.getRef(x1);}
  @Override
  public int getRow() throws SQLException {return rs.getRow();}
  @Override
  public RowId getRowId(String x1) throws SQLException {return rs.getRowId(x1);}
  @Override
  public RowId getRowId(int x1) throws SQLException {return rs.getRowId(x1);}
  @Override
  public SQLXML getSQLXML(String x1) throws SQLException {return rs.getSQLXML(x1);}
  @Override
  public SQLXML getSQLXML(int x1) throws SQLException {return rs.getSQLXML(x1);}
  @Override
  public short getShort(String x1) throws SQLException {return rs.getShort(x1);}
  @Override
  public short getShort(int x1) throws SQLException {return rs.getShort(x1);}
  @Override
  public String getString(String x1) throws SQLException {return rs.getString(x1);}
  @Override
  public String getString(int x1) throws SQLException {return rs.getString(x1);}
  @Override
  public Time getTime(String x1, Calendar x2) throws SQLException {return rs.getTime(x1, x2);}
  @Override
  public Time getTime(String x1) throws SQLException {return rs.getTime(x1);}
  @Override
  public Time getTime(int x1, Calendar x2) throws SQLException {return rs.getTime(x1, x2);}
  @Override
  public Time getTime(int x1) throws SQLException {return rs.getTime(x1);}
  @Override
  public Timestamp getTimestamp(String x1, Calendar x2) throws SQLException {return rs.getTimestamp(x1, x2);}
  @Override
  public Timestamp getTimestamp(String x1) throws SQLException {return rs.getTimestamp(x1);}
  @Override
  public Timestamp getTimestamp(int x1, Calendar x2) throws SQLException {return rs.getTimestamp(x1, x2);}
  @Override
  public Timestamp getTimestamp(int x1) throws SQLException {return rs.getTimestamp(x1);}
  @Override
  public int getType() throws SQLException {return rs.getType();}
  @Override
  public URL getURL(String x1) throws SQLException {return rs.getURL(x1);}
  @Override
  public URL getURL(int x1) throws SQLException {return rs.getURL(x1);}
  @Override
  public InputStream getUnicodeStream(String x1) throws SQLException {return rs.getUnicodeStream(x1);}
  @Override
  public InputStream getUnicodeStream(int x1) throws SQLException {return rs.getUnicodeStream(x1);}
  @Override
  public SQLWarning getWarnings() throws SQLException {return rs.getWarnings();}
  @Override
  public void insertRow() throws SQLException {rs.insertRow();}
  @Override
  public boolean isAfterLast() throws SQLException {return rs.isAfterLast();}
  @Override
  public boolean isBeforeFirst() throws SQLException {return rs.isBeforeFirst();}
  @Override
  public boolean isClosed() throws SQLException {return rs.isClosed();}
  @Override
  public boolean isFirst() throws SQLException {return rs.isFirst();}
  @Override
  public boolean isLast() throws SQLException {return rs.isLast();}
  @Override
  public boolean isWrapperFor(Class<?> x1) throws SQLException {return rs.isWrapperFor(x1);}
  @Override
  public boolean last() throws SQLException {return rs.last();}
  @Override
  public void moveToCurrentRow() throws SQLException {rs.moveToCurrentRow();}
  @Override
  public void moveToInsertRow() throws SQLException {rs.moveToInsertRow();}
  @Override
  public boolean next() throws SQLException {return rs.next();}
  @Override
  public boolean previous() throws SQLException {return rs.previous();}
  @Override
  public void refreshRow() throws SQLException {rs.refreshRow();}
  @Override
  public boolean relative(int x1) throws SQLException {return rs.relative(x1);}
  @Override
  public boolean rowDeleted() throws SQLException {return rs.rowDeleted();}
  @Override
  public boolean rowInserted() throws SQLException {return rs.rowInserted();}
  @Override
  public boolean rowUpdated() throws SQLException {return rs.rowUpdated();}
  @Override
  public void setFetchDirection(int x1) throws SQLException {rs.setFetchDirection(x1);}
  @Override
  public void setFetchSize(int x1) throws SQLException {rs.setFetchSize(x1);}
  @Override
  public <T> T unwrap(Class<T> x1) throws SQLException {return rs.unwrap(x1);}
  @Override
  public void updateArray(String x1, Array x2) throws SQLException {rs.updateArray(x1, x2);}
  @Override
  public void updateArray(int x1, Array x2) throws SQLException {rs.updateArray(x1, x2);}
  @Override
  public void updateAsciiStream(String x1, InputStream x2, int x3) throws SQLException {rs.updateAsciiStream(x1, x2, x3);}
  @Override
  public void updateAsciiStream(String x1, InputStream x2, long x3) throws SQLException {rs.updateAsciiStream(x1, x2, x3);}
  @Override
  public void updateAsciiStream(String x1, InputStream x2) throws SQLException {rs.updateAsciiStream(x1, x2);}
  @Override
  public void updateAsciiStream(int x1, InputStream x2, int x3) throws SQLException {rs.updateAsciiStream(x1, x2, x3);}
  @Override
  public void updateAsciiStream(int x1, InputStream x2, long x3) throws SQLException {rs.updateAsciiStream(x1, x2, x3);}
  @Override
  public void updateAsciiStream(int x1, InputStream x2) throws SQLException {rs.updateAsciiStream(x1, x2);}
  @Override
  public void updateBigDecimal(String x1, BigDecimal x2) throws SQLException {rs.updateBigDecimal(x1, x2);}
  @Override
  public void updateBigDecimal(int x1, BigDecimal x2) throws SQLException {rs.updateBigDecimal(x1, x2);}
  @Override
  public void updateBinaryStream(String x1, InputStream x2, int x3) throws SQLException {rs.updateBinaryStream(x1, x2, x3);}
  @Override
  public void updateBinaryStream(String x1, InputStream x2, long x3) throws SQLException {rs.updateBinaryStream(x1, x2, x3);}
  @Override
  public void updateBinaryStream(String x1, InputStream x2) throws SQLException {rs.updateBinaryStream(x1, x2);}
  @Override
  public void updateBinaryStream(int x1, InputStream x2, int x3) throws SQLException {rs.updateBinaryStream(x1, x2, x3);}
  @Override
  public void updateBinaryStream(int x1, InputStream x2, long x3) throws SQLException {rs.updateBinaryStream(x1, x2, x3);}
  @Override
  public void updateBinaryStream(int x1, InputStream x2) throws SQLException {rs.updateBinaryStream(x1, x2);}
  @Override
  public void updateBlob(String x1, InputStream x2, long x3) throws SQLException {rs.updateBlob(x1, x2, x3);}
  @Override
  public void updateBlob(String x1, InputStream x2) throws SQLException {rs.updateBlob(x1, x2);}
  @Override
  public void updateBlob(String x1, Blob x2) throws SQLException {rs.updateBlob(x1, x2);}
  @Override
  public void updateBlob(int x1, InputStream x2, long x3) throws SQLException {rs.updateBlob(x1, x2, x3);}
  @Override
  public void updateBlob(int x1, InputStream x2) throws SQLException {rs.updateBlob(x1, x2);}
  @Override
  public void updateBlob(int x1, Blob x2) throws SQLException {rs.updateBlob(x1, x2);}
  @Override
  public void updateBoolean(String x1, boolean x2) throws SQLException {rs.updateBoolean(x1, x2);}
  @Override
  public void updateBoolean(int x1, boolean x2) throws SQLException {rs.updateBoolean(x1, x2);}
  @Override
  public void updateByte(String x1, byte x2) throws SQLException {rs.updateByte(x1, x2);}
  @Override
  public void updateByte(int x1, byte x2) throws SQLException {rs.updateByte(x1, x2);}
  @Override
  public void updateBytes(String x1, byte[] x2) throws SQLException {rs.updateBytes(x1, x2);}
  @Override
  public void updateBytes(int x1, byte[] x2) throws SQLException {rs.updateBytes(x1, x2);}
  @Override
  public void updateCharacterStream(String x1, Reader x2, int x3) throws SQLException {rs.updateCharacterStream(x1, x2, x3);}
  @Override
  public void updateCharacterStream(String x1, Reader x2, long x3) throws SQLException {rs.updateCharacterStream(x1, x2, x3);}
  @Override
  public void updateCharacterStream(String x1, Reader x2) throws SQLException {rs.updateCharacterStream(x1, x2);}
  @Override
  public void updateCharacterStream(int x1, Reader x2, int x3) throws SQLException {rs.updateCharacterStream(x1, x2, x3);}
  @Override
  public void updateCharacterStream(int x1, Reader x2, long x3) throws SQLException {rs.updateCharacterStream(x1, x2, x3);}
  @Override
  public void updateCharacterStream(int x1, Reader x2) throws SQLException {rs.updateCharacterStream(x1, x2);}
  @Override
  public void updateClob(String x1, Reader x2, long x3) throws SQLException {rs.updateClob(x1, x2, x3);}
  @Override
  public void updateClob(String x1, Reader x2) throws SQLException {rs.updateClob(x1, x2);}
  @Override
  public void updateClob(String x1, Clob x2) throws SQLException {rs.updateClob(x1, x2);}
  @Override
  public void updateClob(int x1, Reader x2, long x3) throws SQLException {rs.updateClob(x1, x2, x3);}
  @Override
  public void updateClob(int x1, Reader x2) throws SQLException {rs.updateClob(x1, x2);}
  @Override
  public void updateClob(int x1, Clob x2) throws SQLException {rs.updateClob(x1, x2);}
  @Override
  public void updateDate(String x1, Date x2) throws SQLException {rs.updateDate(x1, x2);}
  @Override
  public void updateDate(int x1, Date x2) throws SQLException {rs.updateDate(x1, x2);}
  @Override
  public void updateDouble(String x1, double x2) throws SQLException {rs.updateDouble(x1, x2);}
  @Override
  public void updateDouble(int x1, double x2) throws SQLException {rs.updateDouble(x1, x2);}
  @Override
  public void updateFloat(String x1, float x2) throws SQLException {rs.updateFloat(x1, x2);}
  @Override
  public void updateFloat(int x1, float x2) throws SQLException {rs.updateFloat(x1, x2);}
  @Override
  public void updateInt(String x1, int x2) throws SQLException {rs.updateInt(x1, x2);}
  @Override
  public void updateInt(int x1, int x2) throws SQLException {rs.updateInt(x1, x2);}
  @Override
  public void updateLong(String x1, long x2) throws SQLException {rs.updateLong(x1, x2);}
  @Override
  public void updateLong(int x1, long x2) throws SQLException {rs.updateLong(x1, x2);}
  @Override
  public void updateNCharacterStream(String x1, Reader x2, long x3) throws SQLException {rs.updateNCharacterStream(x1, x2, x3);}
  @Override
  public void updateNCharacterStream(String x1, Reader x2) throws SQLException {rs.updateNCharacterStream(x1, x2);}
  @Override
  public void updateNCharacterStream(int x1, Reader x2, long x3) throws SQLException {rs.updateNCharacterStream(x1, x2, x3);}
  @Override
  public void updateNCharacterStream(int x1, Reader x2) throws SQLException {rs.updateNCharacterStream(x1, x2);}
  @Override
  public void updateNClob(String x1, Reader x2, long x3) throws SQLException {rs.updateNClob(x1, x2, x3);}
  @Override
  public void updateNClob(String x1, Reader x2) throws SQLException {rs.updateNClob(x1, x2);}
  @Override
  public void updateNClob(String x1, NClob x2) throws SQLException {rs.updateNClob(x1, x2);}
  @Override
  public void updateNClob(int x1, Reader x2, long x3) throws SQLException {rs.updateNClob(x1, x2, x3);}
  @Override
  public void updateNClob(int x1, Reader x2) throws SQLException {rs.updateNClob(x1, x2);}
  @Override
  public void updateNClob(int x1, NClob x2) throws SQLException {rs.updateNClob(x1, x2);}
  @Override
  public void updateNString(String x1, String x2) throws SQLException {rs.updateNString(x1, x2);}
  @Override
  public void updateNString(int x1, String x2) throws SQLException {rs.updateNString(x1, x2);}
  @Override
  public void updateNull(String x1) throws SQLException {rs.updateNull(x1);}
  @Override
  public void updateNull(int x1) throws SQLException {rs.updateNull(x1);}
  @Override
  public void updateObject(String x1, Object x2, int x3) throws SQLException {rs.updateObject(x1, x2, x3);}
  @Override
  public void updateObject(String x1, Object x2) throws SQLException {rs.updateObject(x1, x2);}
  @Override
  public void updateObject(int x1, Object x2, int x3) throws SQLException {rs.updateObject(x1, x2, x3);}
  @Override
  public void updateObject(int x1, Object x2) throws SQLException {rs.updateObject(x1, x2);}
  @Override
  public void updateRef(String x1, Ref x2) throws SQLException {rs.updateRef(x1, x2);}
  @Override
  public void updateRef(int x1, Ref x2) throws SQLException {rs.updateRef(x1, x2);}
  @Override
  public void updateRow() throws SQLException {rs.updateRow();}
  @Override
  public void updateRowId(String x1, RowId x2) throws SQLException {rs.updateRowId(x1, x2);}
  @Override
  public void updateRowId(int x1, RowId x2) throws SQLException {rs.updateRowId(x1, x2);}
  @Override
  public void updateSQLXML(String x1, SQLXML x2) throws SQLException {rs.updateSQLXML(x1, x2);}
  @Override
  public void updateSQLXML(int x1, SQLXML x2) throws SQLException {rs.updateSQLXML(x1, x2);}
  @Override
  public void updateShort(String x1, short x2) throws SQLException {rs.updateShort(x1, x2);}
  @Override
  public void updateShort(int x1, short x2) throws SQLException {rs.updateShort(x1, x2);}
  @Override
  public void updateString(String x1, String x2) throws SQLException {rs.updateString(x1, x2);}
  @Override
  public void updateString(int x1, String x2) throws SQLException {rs.updateString(x1, x2);}
  @Override
  public void updateTime(String x1, Time x2) throws SQLException {rs.updateTime(x1, x2);}
  @Override
  public void updateTime(int x1, Time x2) throws SQLException {rs.updateTime(x1, x2);}
  @Override
  public void updateTimestamp(String x1, Timestamp x2) throws SQLException {rs.updateTimestamp(x1, x2);}
  @Override
  public void updateTimestamp(int x1, Timestamp x2) throws SQLException {rs.updateTimestamp(x1, x2);}
  @Override
  public boolean wasNull() throws SQLException {return rs.wasNull();}
}
