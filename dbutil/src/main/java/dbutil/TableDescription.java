package dbutil;

import java.awt.Component;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.JFrame;

/**
 * Information about a table, view or query: its name, type and columns.
 */
public abstract class TableDescription {
  public static final String TABLE_TYPE = "TABLE";
  public static final String VIEW_TYPE = "VIEW";
  public static final String OBJECT_TABLE_TYPE = "OBJECT TABLE";
  public static final String OBJECT_VIEW_TYPE = "OBJECT VIEW";
  public static final String MVIEW_TYPE = "MATERIALIZED VIEW";

  protected String name;
  protected String type;
  protected String typeName;
  protected TableCatalog catalog;
  protected Vector<ColumnDescription> columns;
  protected Vector<ColumnDescription> primaryKeys;
  protected Vector<SpatialColumnDescription> spatialColumns;
  /** The statement and query that the columns were read from. */
  protected Statement colStmt;
  protected ResultSet query;

  /** Reads the columns of a table of the catalog. */
  public TableDescription(Connection conn, TableCatalog cat, String name, String type,
                          String typeName) throws SQLException {
    this.catalog = cat;
    this.name = name;
    this.type = type;
    this.typeName = typeName;
    readColumns(conn);
  }

  /** Reads the columns of a plain table. */
  public TableDescription(Connection conn, String name) throws SQLException {
    this(conn, null, name, TABLE_TYPE, null);
  }

  /** Reads the columns of a query's result. */
  public TableDescription(ResultSet query, String name) throws SQLException {
    this.name = name;
    this.query = query;
    getColumns(query);
  }

  protected abstract void readColumns(Connection conn) throws SQLException;

  protected abstract void getColumns(ResultSet query) throws SQLException;

  public abstract AttributePresentation getAttrPres();

  /** A window that shows a raster value of this table; null if it cannot be shown. */
  public abstract JFrame getRasterFrame(Object rasterAttr, Component parent);

  /** Files a column under the columns and, if spatial, under the spatial columns. */
  public void addColumn(ColumnDescription column) {
    columns.add(column);
    if (column instanceof SpatialColumnDescription)
      spatialColumns.add((SpatialColumnDescription)column);
  }

  /** The column of that name; null if there is none. */
  public ColumnDescription getColumn(String name) {
    for (ColumnDescription column : columns)
      if (column.getName().equals(name))
        return column;
    return null;
  }

  public String getName() {
    return name;
  }

  public String getType() {
    return type;
  }

  public TableCatalog getCatalog() {
    return catalog;
  }

  public int getNumOfSpatialColumns() {
    return spatialColumns.size();
  }

  public Vector<ColumnDescription> getColumns() {
    return columns;
  }

  public Vector<SpatialColumnDescription> getSpatialColumns() {
    return spatialColumns;
  }

  /** The name, as a node of a JTree. */
  @Override
  public String toString() {
    return name;
  }
}
