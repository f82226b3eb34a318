package dbutil;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The rows of a scrollable result set, reached by their number.
 */
public class TableContent {
  private final ResultSet rs;
  private final int rowCount;

  public TableContent(ResultSet rs) throws SQLException {
    this.rs = rs;
    rs.last();
    rowCount = rs.getRow();
    rs.beforeFirst();
  }

  public int getRowCount() {
    return rowCount;
  }

  /** The result set, positioned on row k (from 0). */
  public ResultSet getRow(int k) {
    try {
      rs.absolute(k + 1);
      return rs;
    }
    catch (SQLException ex) {
      throw new IllegalStateException(ex);
    }
  }
}
