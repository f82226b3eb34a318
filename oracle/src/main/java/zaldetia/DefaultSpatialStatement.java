/*
 * Wraps a JDBC statement together with the spatial connection that made it. executeSpatialQuery
 * runs the query on the wrapped statement and hands the raw result set, with this wrapper, to the
 * connection's createResultSet, which builds the spatial result set. getConnection answers with
 * the spatial connection. Every other Statement method forwards straight to the wrapped statement,
 * so settings, batches, warnings and lifecycle live there, and this class keeps no state beyond
 * its two final fields.
 */
package zaldetia;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * Spatial statement over a statement of the connection that a spatial connection wraps; every
 * Statement method is handed to that statement.
 */
public class DefaultSpatialStatement implements SpatialStatement {
  /**
   * The statement every call is forwarded to; its own getConnection is never consulted.
   */
  private final Statement stmt;
  /**
   * Builds the result sets for executeSpatialQuery and is what getConnection returns.
   */
  private final AbstractSpatialConnection conn;

  /**
   * Neither argument is checked; a null stmt surfaces as a NullPointerException on the first call
   * that forwards to it.
   */
  public DefaultSpatialStatement(Statement stmt, AbstractSpatialConnection conn) {
    this.stmt = stmt;
    this.conn = conn;
  }

  @Override
  public SpatialResultSet executeSpatialQuery(String sql) throws SQLException {
    // The query runs first, so its SQLException propagates before the connection is asked to wrap
    // anything; the connection is given this wrapper, not stmt, as the statement behind the new
    // result set.
    return conn.createResultSet(stmt.executeQuery(sql), this);
  }

  /** The spatial connection that made this statement. */
  @Override
  public Connection getConnection() {
    // Callers who reach the connection through this statement get the spatial one, with
    // createSpatialStatement and getObject, rather than whatever stmt.getConnection() would give.
    return conn;
  }

  @Override
  public void addBatch(String x1) throws SQLException {stmt.addBatch(x1);}
  @Override
  public void cancel() throws SQLException {stmt.cancel();}
  @Override
  public void clearBatch() throws SQLException {stmt.clearBatch();}
  @Override
  public void clearWarnings() throws SQLException {stmt.clearWarnings();}
  /**
   * Closes only the wrapped statement; the spatial connection stays open.
   */
  @Override
  public void close() throws SQLException {stmt.close();}
  @Override
  public void closeOnCompletion() throws SQLException {stmt.closeOnCompletion();}
  @Override
  public boolean execute(String x1, int[] x2) throws SQLException {return stmt.execute(x1, x2);}
  @Override
  public boolean execute(String x1, String[] x2) throws SQLException {return stmt.execute(x1, x2);}
  @Override
  public boolean execute(String x1, int x2) throws SQLException {return stmt.execute(x1, x2);}
  @Override
  public boolean execute(String x1) throws SQLException {return stmt.execute(x1);}
  @Override
  public int[] executeBatch() throws SQLException {return stmt.executeBatch();}
  /**
   * Unlike executeSpatialQuery, this returns the wrapped statement's result set unchanged, with no
   * shape conversion.
   */
  @Override
  public ResultSet executeQuery(String x1) throws SQLException {return stmt.executeQuery(x1);}
  @Override
  public int executeUpdate(String x1, int[] x2) throws SQLException {return stmt.executeUpdate(x1, x2);}
  @Override
  public int executeUpdate(String x1, String[] x2) throws SQLException {return stmt.executeUpdate(x1, x2);}
  @Override
  public int executeUpdate(String x1, int x2) throws SQLException {return stmt.executeUpdate(x1, x2);}
  @Override
  public int executeUpdate(String x1) throws SQLException {return stmt.executeUpdate(x1);}
  @Override
  public int getFetchDirection() throws SQLException {return stmt.getFetchDirection();}
  @Override
  public int getFetchSize() throws SQLException {return stmt.getFetchSize();}
  @Override
  public ResultSet getGeneratedKeys() throws SQLException {return stmt.getGeneratedKeys();}
  @Override
  public int getMaxFieldSize() throws SQLException {return stmt.getMaxFieldSize();}
  @Override
  public int getMaxRows() throws SQLException {return stmt.getMaxRows();}
  @Override
  public boolean getMoreResults() throws SQLException {return stmt.getMoreResults();}
  @Override
  public boolean getMoreResults(int x1) throws SQLException {return stmt.getMoreResults(x1);}
  @Override
  public int getQueryTimeout() throws SQLException {return stmt.getQueryTimeout();}
  /**
   * Returns what stmt holds, without the conversion that executeSpatialQuery applies.
   */
  @Override
  public ResultSet getResultSet() throws SQLException {return stmt.getResultSet();}
  @Override
  public int getResultSetConcurrency() throws SQLException {return stmt.getResultSetConcurrency();}
  @Override
  public int getResultSetHoldability() throws SQLException {return stmt.getResultSetHoldability();}
  @Override
  public int getResultSetType() throws SQLException {return stmt.getResultSetType();}
  @Override
  public int getUpdateCount() throws SQLException {return stmt.getUpdateCount();}
  @Override
  public SQLWarning getWarnings() throws SQLException {return stmt.getWarnings();}
  @Override
  public boolean isCloseOnCompletion() throws SQLException {return stmt.isCloseOnCompletion();}
  @Override
  public boolean isClosed() throws SQLException {return stmt.isClosed();}
  @Override
  public boolean isPoolable() throws SQLException {return stmt.isPoolable();}
  /**
   * isWrapperFor here and unwrap below consult only the wrapped statement, so they answer for its
   * types, not for this wrapper's class.
   */
  @Override
  public boolean isWrapperFor(Class<?> x1) throws SQLException {return stmt.isWrapperFor(x1);}
  @Override
  public void setCursorName(String x1) throws SQLException {stmt.setCursorName(x1);}
  @Override
  public void setEscapeProcessing(boolean x1) throws SQLException {stmt.setEscapeProcessing(x1);}
  @Override
  public void setFetchDirection(int x1) throws SQLException {stmt.setFetchDirection(x1);}
  @Override
  public void setFetchSize(int x1) throws SQLException {stmt.setFetchSize(x1);}
  @Override
  public void setMaxFieldSize(int x1) throws SQLException {stmt.setMaxFieldSize(x1);}
  @Override
  public void setMaxRows(int x1) throws SQLException {stmt.setMaxRows(x1);}
  @Override
  public void setPoolable(boolean x1) throws SQLException {stmt.setPoolable(x1);}
  @Override
  public void setQueryTimeout(int x1) throws SQLException {stmt.setQueryTimeout(x1);}
  @Override
  public <T> T unwrap(Class<T> x1) throws SQLException {return stmt.unwrap(x1);}
}
