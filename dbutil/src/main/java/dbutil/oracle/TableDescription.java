package dbutil.oracle;

import java.awt.Component;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Vector;

import javax.swing.JFrame;

import zaldetia.SpatialConnection;
import zaldetia.SpatialStatement;

/**
 * Information about a table itself: its name
 * and its list of columns (ColumnDescription).
 *
 * The table can be displayed in a JTree. Thereby
 * the root is the object of this class itself and its
 * children are the columns as individual ColumnDescription
 * objects.<br>
 *
 * Implementation for Oracle database system.
 */
public class TableDescription extends dbutil.TableDescription {

  private dbutil.AttributePresentation attrPres = new AttributePresentation();

  /** Reads all column descriptions belonging to
      this table. */
  @Override
  protected void readColumns(Connection conn) throws SQLException {
    columns = new Vector<>(20);
    primaryKeys = new Vector<>(5);
    spatialColumns = new Vector<>(5);
    // A SpatialConnection gets a spatial statement so that executeSpatialQuery can be used. Both
    // kinds are scroll-sensitive and read-only. colStmt and query stay in fields and are not
    // closed here.
    colStmt = (conn instanceof SpatialConnection ?
      ((SpatialConnection)conn).createSpatialStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY) :
      conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY));
    // ROWNUM <= 1 limits the fetch to at most one row, since only the result set metadata is used.
    query = ((colStmt instanceof SpatialStatement) ?
      ((SpatialStatement)colStmt).executeSpatialQuery("SELECT * FROM " + getName() + " WHERE ROWNUM <= 1") :
      colStmt.executeQuery("SELECT * FROM " + getName() + " WHERE ROWNUM <= 1"));

    ResultSetMetaData metaData = query.getMetaData();
    int n = metaData.getColumnCount();
    // JDBC column indexes start at 1.
    for (int i = 1; i <= n; i++) {
        final String datatype = metaData.getColumnTypeName(i);
        // The new description objects are not stored here. Only their constructors' effects on
        // this table are relied on.
        if (SpatialColumnDescription.isSpatialType(datatype))
            new SpatialColumnDescription(this, metaData, i, conn);
        else
            new ColumnDescription(this, metaData, i, conn);
    }

    // Views, object tables and materialized views skip constraint lookup.
    if (getType().equals(TABLE_TYPE)) {
        // Three statements are needed because the result sets are nested: constraints stays open
        // while cols is read, and foreign is read inside cols. Reusing one statement would close
        // the outer set.
        Statement stmt = conn.createStatement();
        Statement stmt1= conn.createStatement();
        Statement stmt2= conn.createStatement();

        // In Oracle, constraint_type 'P' is a primary key and 'R' is a referential (foreign key)
        // constraint.
        ResultSet constraints = stmt.executeQuery(
                  "SELECT c.constraint_type, c.constraint_name "+
                  "FROM user_constraints c "+
                  "WHERE (c.constraint_type = 'P' OR c.constraint_type = 'R') AND c.table_name = '"+getName()+"'");
        while (constraints.next()) {
            final String constType = constraints.getString(1);
            final String constrName = constraints.getString(2);
            final ResultSet cols = stmt1.executeQuery("SELECT col.column_name FROM user_cons_columns col "+
                                                      "WHERE col.constraint_name = '"+constrName+"'");
            while (cols.next()) {
                final String colName = cols.getString(1);
                // A constraint column not found among the described columns is reported and
                // skipped.
                final dbutil.ColumnDescription colDescr = getColumn(colName);
                if (colDescr != null) {
                    if (constType.equals("P")) {
                        colDescr.setPrimaryKey(true);
                        primaryKeys.add(colDescr);
                    }
                    else {
                        colDescr.setForeignKey(true);
                        // Get referenced table name
                        final ResultSet foreign = stmt2.executeQuery("SELECT dest.table_name,dest.column_name FROM user_constraints c, user_cons_columns dest "+
                                                                     "WHERE c.r_constraint_name=dest.constraint_name AND c.constraint_name = '"+constrName+"'");
                        // Only the first referenced row is used, and only its table name is
                        // stored.
                        if (foreign.next())
                            colDescr.setRefTableName(foreign.getString(1));
                        foreign.close();
                    }
                }
                else System.err.println("TableDescription.readColumns: "+colName+" not found in "+name);
            }
            cols.close();
        }
        constraints.close();
        stmt.close();
        stmt1.close();
        stmt2.close();
    }
  }

  /** Reads all column descriptions belonging to
      the given query. */
  @Override
  protected void getColumns(ResultSet query) throws SQLException {
    columns = new Vector<>(20);
    primaryKeys = new Vector<>(5);
    spatialColumns = new Vector<>(5);
    ResultSetMetaData metaData = query.getMetaData();
    int n = metaData.getColumnCount();
    // The connection comes from the query's own statement.
    Connection conn = query.getStatement().getConnection();
    for (int i = 1; i <= n; i++) {
      final String datatype = metaData.getColumnTypeName(i);
      if (datatype == null) {
        new ColumnDescription(this, metaData, i, conn);
      } else
      if (SpatialColumnDescription.isSpatialType(datatype))
        new SpatialColumnDescription(this, metaData, i, conn);
      else
        new ColumnDescription(this, metaData, i, conn);
    }
  }

  /** Constructs a TableDescription object containing
      the description of the table with 'tableName' in the
      database connected through the connection 'conn'.
      This implementation is for Oracle database systems.
      @param conn the connection to the database
      @param cat the table catalog where the table belongs to. The tree
             node and all columns of this table will be added as
             child to the table catalog.
      @param tableName the table to analyze */
  public TableDescription(Connection conn, dbutil.TableCatalog cat, String tableName, String tableType, String typeName) throws SQLException {
    // Names are upper-cased because the Oracle dictionary stores unquoted identifiers in upper
    // case, and the constraint queries compare against getName().
    super(conn, cat, tableName.toUpperCase(), tableType, typeName);
  }
    
  public TableDescription(Connection conn, String tableName) throws SQLException {
    super(conn, tableName.toUpperCase());
  }

  public TableDescription(ResultSet query, String name) throws SQLException {
    super(query, name.toUpperCase());
  }

  /** Retrieves the presentation of this table. */
  @Override
  public dbutil.AttributePresentation getAttrPres() {
    return attrPres;
  }

  /** Returns the sub-frame for the representation of raster data. */
  @Override
  public JFrame getRasterFrame(Object rasterAttr, Component parent) {
    // Any failure returns null, so callers must handle a null frame.
    try {
      return new RasterFrame(getCatalog().getDbConnection(), (Struct)rasterAttr, parent);
    }
    catch (Exception ex) {
      return null;
    }
  }

} // class TableDescription
