package dbutil.oracle;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.event.TreeModelEvent;

/**
 * TableCatalog provides information about all
 * user-defined tables in the database connected by
 * the given connection. The table descriptions
 * (class TableDescription) can be accessed through
 * the vector tables.
 *
 * The catalog can be displayed in a JTree.
 * Thereby the root is the object of this class
 * itself and its children are the tables as
 * individual TableDescription objects.<br>
 *
 * Implementation for Oracle database system.
 */
public class TableCatalog extends dbutil.TableCatalog {

  /**
   * Default constructor. Only useful if combined with read()!
   */
  public TableCatalog() {
  }
  
  /**
   * Creates an empty catalog. Only useful if combined with read()!
   */
  public TableCatalog(boolean onlySpatialTables, boolean onlySpatialAttributes) {
    super(onlySpatialTables, onlySpatialAttributes);
  }
  
  /**
   * Generates a catalog from the connected database.
   */
  public TableCatalog(Connection conn, String dbName, String userName, boolean onlySpatialTables, boolean onlySpatialAttributes) throws SQLException {
    super(conn, dbName, userName, onlySpatialTables, onlySpatialAttributes);
  }

  /**
   * Reads the table description of a specific table.
   * This constructor is useful, if only one table 
   * schema must be retrieved.
   *
   * @param conn      the database connection
   * @param dbName    name of the database (catalog)
   * @param tableName name of the table
   */
  public TableCatalog(Connection conn, String dbName, String userName, String tableName, boolean onlySpatialAttributes) throws SQLException {
      
    this.onlySpatialAttributes = onlySpatialAttributes;
    
    // The table name is upper-cased and its quotes doubled so it can sit inside the string literal
    // of the WHERE clause.
    read(conn, dbName, userName, " WHERE TABLE_NAME = '"+tableName.toUpperCase().replace("'", "''")+"'");
  }
  

  @Override
  public void read(Connection dbConn, String dbName, String userName, String where) throws SQLException {
    this.dbConn = dbConn;
    this.dbName = dbName;
    this.userName = userName;
    this.where = where;
    Statement stmt = dbConn.createStatement();
    // Materialized view names, used to mark tables as materialized views.
    ArrayList<String> mViewNames = new ArrayList<>();
    // This result set is read completely before the main query runs, because executing another
    // query on the same Statement closes the previous ResultSet.
    try (java.sql.ResultSet mviewset = stmt.executeQuery("SELECT mview_name FROM user_mviews")) {
        while (mviewset.next()){
            mViewNames.add(mviewset.getString(1));
        }
    }
    // Tables, views and object tables in one query.
    java.sql.ResultSet tableset = stmt.executeQuery(
            "SELECT TABLE_NAME, '"+TableDescription.TABLE_TYPE+"' AS SCHEMA_TYPE, null AS TYPE_NAME FROM USER_TABLES "
            + where + " UNION "
            + "SELECT VIEW_NAME AS TABLE_NAME, '"+TableDescription.VIEW_TYPE+"' AS SCHEMA_TYPE, VIEW_TYPE AS TYPE_NAME FROM USER_VIEWS "
            + where.replace("TABLE_NAME", "VIEW_NAME") + " UNION "
            + "SELECT TABLE_NAME, '"+TableDescription.OBJECT_TABLE_TYPE+"' AS SCHEMA_TYPE, TABLE_TYPE AS TYPE_NAME FROM USER_OBJECT_TABLES "
            + where + " ORDER BY TABLE_NAME");

    while (tableset.next()) {
        final String name = tableset.getString("TABLE_NAME");
        String type = tableset.getString("SCHEMA_TYPE");
        String typeName = tableset.getString("TYPE_NAME");
        // A view with a non-empty VIEW_TYPE is reclassified as an object view.
        if (typeName != null && typeName.length() > 0 && type.equals(TableDescription.VIEW_TYPE))
            type = TableDescription.OBJECT_VIEW_TYPE;
        // A USER_TABLES row whose name also appears in user_mviews is marked as a materialized
        // view instead of a plain table.
        if (type.equals(TableDescription.TABLE_TYPE) && mViewNames.contains(name))
            type = TableDescription.MVIEW_TYPE;
        
        try {
            // Names containing '$' are skipped, except those ending in one of the listed suffixes.
            if (name.indexOf('$')<0 ||         // skip tables with '$' in their name
                name.endsWith("_PLINK$") ||    // but show network sub tables
                name.endsWith("_PATH$") || 
                name.endsWith("_HISTORY$") || 
                name.endsWith("_FACE$") ||
                name.endsWith("_EDGE$") ||
                name.endsWith("_NODE$") ||
                name.endsWith("_LINK$") ||
                name.endsWith("_RELATION$")) {
                TableDescription tabDescr = new TableDescription(dbConn, this, name, type, typeName);
                int spatialNum = tabDescr.getNumOfSpatialColumns();
                // The description, including its columns, is built before this test. With
                // onlySpatialTables set, tables with no spatial column are then dropped.
                if (!onlySpatialTables || spatialNum > 0) 
                    tables.add(tabDescr);
            }
        }
        catch (Exception ex) {
            // A failure on one table is printed and the loop continues, so the rest of the catalog
            // is still read.
            System.out.println(name+" "+type+": "+ex);
        }
    }

    tableset.close();
    stmt.close();
    // The event path holds only the catalog itself, signalling that the whole tree below the root
    // changed.
    Object[] path = { this };
    for (int j = 0; j < listeners.size(); j++){ // send notifications
        listeners.elementAt(j).treeStructureChanged(new TreeModelEvent(this, path));
    }
  } 

} // class TableCatalog
