package dbutil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The tables of a database, as a tree model: the root is the catalog, its children are the
 * tables, and a table's children are its columns (only the spatial ones when
 * onlySpatialAttributes is set).
 */
public abstract class TableCatalog implements TreeModel {
  protected boolean onlySpatialTables;
  protected boolean onlySpatialAttributes;
  protected Connection dbConn;
  protected String dbName;
  protected String userName;
  /** The condition the tables were read with. */
  protected String where;
  protected Vector<TableDescription> tables = new Vector<>();
  protected Vector<TreeModelListener> listeners = new Vector<>();

  public TableCatalog() {
  }

  public TableCatalog(boolean onlySpatialTables, boolean onlySpatialAttributes) {
    this.onlySpatialTables = onlySpatialTables;
    this.onlySpatialAttributes = onlySpatialAttributes;
  }

  /** Reads all tables of the connected database. */
  public TableCatalog(Connection conn, String dbName, String userName, boolean onlySpatialTables,
                      boolean onlySpatialAttributes) throws SQLException {
    this(onlySpatialTables, onlySpatialAttributes);
    read(conn, dbName, userName, "");
  }

  /** Reads the tables that the where clause selects. */
  public abstract void read(Connection dbConn, String dbName, String userName, String where)
      throws SQLException;

  public Connection getDbConnection() {
    return dbConn;
  }

  public Vector<TableDescription> getTables() {
    return tables;
  }

  private List<?> children(Object parent) {
    if (parent == this)
      return tables;
    if (parent instanceof TableDescription) {
      TableDescription table = (TableDescription)parent;
      return onlySpatialAttributes ? table.getSpatialColumns() : table.getColumns();
    }
    return List.of();
  }

  @Override
  public Object getRoot() {
    return this;
  }

  @Override
  public Object getChild(Object parent, int index) {
    return children(parent).get(index);
  }

  @Override
  public int getChildCount(Object parent) {
    return children(parent).size();
  }

  @Override
  public boolean isLeaf(Object node) {
    return node instanceof ColumnDescription;
  }

  @Override
  public void valueForPathChanged(TreePath path, Object newValue) {
  }

  @Override
  public int getIndexOfChild(Object parent, Object child) {
    return children(parent).indexOf(child);
  }

  @Override
  public void addTreeModelListener(TreeModelListener l) {
    listeners.add(l);
  }

  @Override
  public void removeTreeModelListener(TreeModelListener l) {
    listeners.remove(l);
  }

  /** The database name, as the root of a JTree. */
  @Override
  public String toString() {
    return dbName;
  }
}
