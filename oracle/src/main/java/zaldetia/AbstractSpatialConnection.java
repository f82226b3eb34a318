/*
 * Wraps a JDBC connection so that spatial statements made from it hand back spatial result sets:
 * createSpatialStatement wraps a plain statement from the wrapped connection together with this
 * object, and createResultSet pairs each raw result set with the three conversion objects held
 * here. DefaultSpatialResultSet reads its converted getObject values through this class's
 * getObject pair, so a subclass that replaces those methods changes what every such result set
 * returns. All other Connection methods forward to the wrapped connection, which the no-argument
 * constructor leaves null until setConnection is called; any forwarding call before that throws
 * NullPointerException.
 */
package zaldetia;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * Connection with shape, geometry and WKT conversions. Every Connection method is handed to the
 * connection it wraps.
 */
public abstract class AbstractSpatialConnection implements SpatialConnection {
  /** The wrapped connection. */
  protected Connection conn;
  /**
   * Read by getShape on each result set without a null check, so it must be set before shapes are
   * read.
   */
  protected ShapeConversion sc;
  /**
   * May be null, in which case result sets return Struct column values as read instead of
   * converting them.
   */
  protected GeometryConversion gc;
  protected WKTConversion wc;

  /** A connection with no wrapped connection yet: see {@link #setConnection}. */
  public AbstractSpatialConnection() {
  }

  /**
   * Stores all four references as given, with no copying or null checks; a null connection here
   * leaves the object in the same state as the no-argument constructor until setConnection is
   * called.
   */
  public AbstractSpatialConnection(Connection c, ShapeConversion sc, GeometryConversion gc,
                                   WKTConversion wc) {
    this.conn = c;
    this.sc = sc;
    this.gc = gc;
    this.wc = wc;
  }

  @Override
  public void setConnection(Connection c) {
    // Changes the target of every forwarding method; statements created earlier keep the plain
    // statement they were built on from the previous connection.
    conn = c;
  }

  @Override
  public Object getObject(ResultSet rs, int attrIndex) throws SQLException {
    // Returns the driver's raw value; the result sets' single-argument getObject calls land here
    // for each column read, so this is the point where a subclass can read a column differently
    // before the Struct-to-geometry step.
    return rs.getObject(attrIndex);
  }

  @Override
  public Object getObject(ResultSet rs, String attrName) throws SQLException {
    return rs.getObject(attrName);
  }

  @Override
  public SpatialStatement createSpatialStatement(int resultSetType, int resultSetConcurrency)
      throws SQLException {
    // The statement is given this object as well as the driver's plain statement;
    // DefaultSpatialResultSet later casts its statement's connection to SpatialConnection, so the
    // statement must report a spatial connection.
    return new DefaultSpatialStatement(conn.createStatement(resultSetType, resultSetConcurrency),
                                       this);
  }

  /** Makes the result sets of this connection's spatial statements. */
  protected SpatialResultSet createResultSet(ResultSet rs, SpatialStatement stmt) {
    // Every result set gets the same three conversion references held here, so the conversions are
    // shared rather than made per result set.
    return new DefaultSpatialResultSet(rs, stmt, sc, gc, wc);
  }

  @Override
  public void abort(Executor x1) throws SQLException {conn.abort(x1);}
  @Override
  public void clearWarnings() throws SQLException {conn.clearWarnings();}
  @Override
  public void close() throws SQLException {conn.close();}
  @Override
  public void commit() throws SQLException {conn.commit();}
  @Override
  public Array createArrayOf(String x1, Object[] x2) throws SQLException {return conn.createArrayOf(x1, x2);}
  @Override
  public Blob createBlob() throws SQLException {return conn.createBlob();}
  @Override
  public Clob createClob() throws SQLException {return conn.createClob();}
  @Override
  public NClob createNClob() throws SQLException {return conn.createNClob();}
  @Override
  public SQLXML createSQLXML() throws SQLException {return conn.createSQLXML();}
  @Override
  public Statement createStatement() throws SQLException {return conn.createStatement();}
  @Override
  public Statement createStatement(int x1, int x2, int x3) throws SQLException {return conn.createStatement(x1, x2, x3);}
  @Override
  public Statement createStatement(int x1, int x2) throws SQLException {return conn.createStatement(x1, x2);}
  @Override
  public Struct createStruct(String x1, Object[] x2) throws SQLException {return conn.createStruct(x1, x2);}
  @Override
  public boolean getAutoCommit() throws SQLException {return conn.getAutoCommit();}
  @Override
  public String getCatalog() throws SQLException {return conn.getCatalog();}
  @Override
  public Properties getClientInfo() throws SQLException {return conn.getClientInfo();}
  @Override
  public String getClientInfo(String x1) throws SQLException {return conn.getClientInfo(x1);}
  @Override
  public int getHoldability() throws SQLException {return conn.getHoldability();}
  @Override
  public DatabaseMetaData getMetaData() throws SQLException {return conn.getMetaData();}
  @Override
  public int getNetworkTimeout() throws SQLException {return conn.getNetworkTimeout();}
  @Override
  public String getSchema() throws SQLException {return conn.getSchema();}
  @Override
  public int getTransactionIsolation() throws SQLException {return conn.getTransactionIsolation();}
  @Override
  public Map<String, Class<?>> getTypeMap() throws SQLException {return conn.getTypeMap();}
  @Override
  public SQLWarning getWarnings() throws SQLException {return conn.getWarnings();}
  @Override
  public boolean isClosed() throws SQLException {return conn.isClosed();}
  @Override
  public boolean isReadOnly() throws SQLException {return conn.isReadOnly();}
  @Override
  public boolean isValid(int x1) throws SQLException {return conn.isValid(x1);}
  @Override
  public boolean isWrapperFor(Class<?> x1) throws SQLException {return conn.isWrapperFor(x1);}
  @Override
  public String nativeSQL(String x1) throws SQLException {return conn.nativeSQL(x1);}
  @Override
  public CallableStatement prepareCall(String x1, int x2, int x3, int x4) throws SQLException {return conn.prepareCall(x1, x2, x3, x4);}
  @Override
  public CallableStatement prepareCall(String x1, int x2, int x3) throws SQLException {return conn.prepareCall(x1, x2, x3);}
  @Override
  public CallableStatement prepareCall(String x1) throws SQLException {return conn.prepareCall(x1);}
  @Override
  public PreparedStatement prepareStatement(String x1, int[] x2) throws SQLException {return conn.prepareStatement(x1, x2);}
  @Override
  public PreparedStatement prepareStatement(String x1, String[] x2) throws SQLException {return conn.prepareStatement(x1, x2);}
  @Override
  public PreparedStatement prepareStatement(String x1, int x2, int x3, int x4) throws SQLException {return conn.prepareStatement(x1, x2, x3, x4);}
  @Override
  public PreparedStatement prepareStatement(String x1, int x2, int x3) throws SQLException {return conn.prepareStatement(x1, x2, x3);}
  @Override
  public PreparedStatement prepareStatement(String x1, int x2) throws SQLException {return conn.prepareStatement(x1, x2);}
  @Override
  public PreparedStatement prepareStatement(String x1) throws SQLException {return conn.prepareStatement(x1);}
  @Override
  public void releaseSavepoint(Savepoint x1) throws SQLException {conn.releaseSavepoint(x1);}
  @Override
  public void rollback() throws SQLException {conn.rollback();}
  @Override
  public void rollback(Savepoint x1) throws SQLException {conn.rollback(x1);}
  @Override
  public void setAutoCommit(boolean x1) throws SQLException {conn.setAutoCommit(x1);}
  @Override
  public void setCatalog(String x1) throws SQLException {conn.setCatalog(x1);}
  @Override
  public void setClientInfo(String x1, String x2) throws SQLClientInfoException {conn.setClientInfo(x1, x2);}
  @Override
  public void setClientInfo(Properties x1) throws SQLClientInfoException {conn.setClientInfo(x1);}
  @Override
  public void setHoldability(int x1) throws SQLException {conn.setHoldability(x1);}
  @Override
  public void setNetworkTimeout(Executor x1, int x2) throws SQLException {conn.setNetworkTimeout(x1, x2);}
  @Override
  public void setReadOnly(boolean x1) throws SQLException {conn.setReadOnly(x1);}
  @Override
  public Savepoint setSavepoint() throws SQLException {return conn.setSavepoint();}
  @Override
  public Savepoint setSavepoint(String x1) throws SQLException {return conn.setSavepoint(x1);}
  @Override
  public void setSchema(String x1) throws SQLException {conn.setSchema(x1);}
  @Override
  public void setTransactionIsolation(int x1) throws SQLException {conn.setTransactionIsolation(x1);}
  @Override
  public void setTypeMap(Map<String, Class<?>> x1) throws SQLException {conn.setTypeMap(x1);}
  @Override
  public <T> T unwrap(Class<T> x1) throws SQLException {return conn.unwrap(x1);}
}
