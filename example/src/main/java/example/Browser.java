/*
 * Connects through the Oracle connection dialog and ends quietly when it was cancelled. It then
 * builds the full catalog with the service field's text as the root name and finds the chosen
 * table in it. The table's rows are read once into a TableContent, which serves both the printed
 * lines and the map. The map is only built after each spatial column's envelope has been set from
 * the rows' bounding rectangles.
 */
package example;

import java.awt.geom.Rectangle2D;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Struct;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;

import dbutil.AttributePresentation;
import dbutil.ColumnDescription;
import dbutil.SpatialColumnDescription;
import dbutil.TableContent;
import dbutil.TableDescription;
import dbutil.oracle.ConnectionDialog4Oracle;
import dbutil.oracle.TableCatalog;
import dbviewer.MapPanel;
import zaldetia.SpatialResultSet;
import zaldetia.oracle.ShapeConversion4Oracle;
import zaldetia.oracle.SpatialConnection4Oracle;

/**
 * Browses a database with the library, as a host application does: asks for the connection,
 * shows the table catalog, prints the rows of one table (the first argument, PARCELS when none is
 * given) and shows its spatial columns on a map.
 */
public class Browser {
  public static void main(String[] args) throws Exception {
    ConnectionDialog4Oracle dialog = new ConnectionDialog4Oracle(null,
      ResourceBundle.getBundle("dbutil/ConnectionDialog"));
    dialog.setVisible(true);
    dialog.dispose();
    // A cancelled dialog leaves the connect string null.
    if (dialog.getConnectString() == null)
      return;
    SpatialConnection4Oracle conn = new SpatialConnection4Oracle(DriverManager.getConnection(
      dialog.getConnectString(), dialog.getUserName(), dialog.getPassword()), false);

    TableCatalog catalog = new TableCatalog(conn, dialog.getJServiceTextField().getText(),
                                            dialog.getUserName(), false, false);
    String tableName = args.length > 0 ? args[0] : "PARCELS";
    // The name is matched case-insensitively, and the first matching table wins.
    TableDescription table = catalog.getTables().stream()
      .filter(t -> t.getName().equalsIgnoreCase(tableName)).findFirst()
      .orElseThrow(() -> new IllegalArgumentException("Tabelle " + tableName + " nicht gefunden"));
    // Closing the catalog window ends the program, while closing the map window only disposes it.
    show(new JFrame("Katalog"), new JScrollPane(new JTree(catalog)), JFrame.EXIT_ON_CLOSE);

    // The table name in the SQL comes from the catalog entry, not from the argument text.
    SpatialResultSet rows = conn.createSpatialStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
      ResultSet.CONCUR_READ_ONLY).executeSpatialQuery("SELECT * FROM " + table.getName());
    TableContent content = new TableContent(rows);
    AttributePresentation pres = table.getAttrPres();
    for (int k = 0; k < content.getRowCount(); k++) {
      ResultSet row = content.getRow(k);
      StringBuilder line = new StringBuilder();
      // Column positions are 1-based, the same numbering getObject uses.
      for (ColumnDescription col : table.getColumns())
        line.append(line.length() > 0 ? " | " : "").append(col.getName()).append(": ")
            .append(pres.toString(row.getObject(col.getPosition()), col.getPresDatatype()));
      System.out.println(line);
    }

    SpatialColumnDescription[] cols = table.getSpatialColumns()
      .toArray(new SpatialColumnDescription[0]);
    // A table without spatial columns gets no map.
    if (cols.length == 0)
      return;
    for (SpatialColumnDescription col : cols) {
      Rectangle2D env = null;
      for (int k = 0; k < content.getRowCount(); k++) {
        Object geom = content.getRow(k).getObject(col.getPosition());
        // Null geometries are skipped, so env stays null when every row's value is null.
        Rectangle2D mbr = geom == null ? null : ShapeConversion4Oracle.toRectangle2D((Struct) geom);
        if (mbr != null)
          env = env == null ? mbr : env.createUnion(mbr);
      }
      // The envelope is set before the MapPanel is built, since the panel's constructor throws
      // when it is missing.
      col.setEnvelope(env);
    }
    JFrame mapFrame = new JFrame(table.getName());
    show(mapFrame, new MapPanel(mapFrame, content, cols), JFrame.DISPOSE_ON_CLOSE);
  }

  /**
   * Each window is 500 by 500 pixels, and the platform chooses where it appears.
   */
  private static void show(JFrame frame, java.awt.Component content, int closeOperation) {
    frame.setDefaultCloseOperation(closeOperation);
    frame.add(content);
    frame.setSize(500, 500);
    frame.setLocationByPlatform(true);
    frame.setVisible(true);
  }
}
