/*
 * Tests the browsing layer against a live Oracle database reached through the thin driver. It
 * covers the catalog tree built from one schema, table and column descriptions, spatial metadata,
 * the text form of column values, and the map and raster views painted into off-screen images.
 * connect() wraps a new JDBC connection in SpatialConnection4Oracle, and query() runs SQL on such
 * a connection through a scrollable, read-only spatial statement. value() builds on both to return
 * the first column of the first row, and types() turns a catalog into a sorted name-to-type map so
 * assertions can compare whole sets. Each test opens its own connections and closes none.
 */
package dbutil;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Struct;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

import oracle.sql.BINARY_DOUBLE;
import oracle.sql.DATE;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

import dbutil.oracle.AttributePresentation;
import dbviewer.MapPanel;
import zaldetia.SpatialConnection;
import zaldetia.SpatialResultSet;
import zaldetia.oracle.ShapeConversion4Oracle;
import zaldetia.oracle.SpatialConnection4Oracle;

/** The browsing layer over the database stand-in's sample schema. */
class BrowsingTest {
  /**
   * Every call opens a new session, so the tests and helpers that call it never share one
   * connection.
   */
  private static SpatialConnection connect() throws SQLException {
    return new SpatialConnection4Oracle(DriverManager.getConnection(
      "jdbc:oracle:thin:@localhost:1521/FREEPDB1", "scott", "tiger"), false);
  }

  /**
   * The cast means conn must be a SpatialConnection, and a plain JDBC connection fails here with
   * ClassCastException; the scroll-insensitive, read-only type lets the rows be walked more than
   * once.
   */
  private static SpatialResultSet query(Connection conn, String sql) throws SQLException {
    return ((SpatialConnection) conn).createSpatialStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
      ResultSet.CONCUR_READ_ONLY).executeSpatialQuery(sql);
  }

  /**
   * Fails the test when the query yields no row; any further rows and columns are ignored.
   */
  private static Object value(String sql) throws SQLException {
    ResultSet rs = query(connect(), sql);
    assertTrue(rs.next());
    return rs.getObject(1);
  }

  /**
   * The TreeMap keeps names sorted, which the spatial-catalog test relies on when it compares the
   * key list in order; a name that occurs twice keeps the type of its last table.
   */
  private static Map<String, String> types(TableCatalog cat) {
    Map<String, String> types = new TreeMap<>();
    for (TableDescription table : cat.getTables()) types.put(table.getName(), table.getType());
    return types;
  }

  @Test
  void catalogOfAllTables() throws SQLException {
    // With both flags false, every kind of object in the schema is listed, object tables,
    // materialized views and views included; Map.equals ignores order.
    TableCatalog cat = new dbutil.oracle.TableCatalog(connect(), "FREEPDB1", "SCOTT", false, false);
    assertEquals(Map.of("ADDRESSES", "OBJECT TABLE", "CITIES", "TABLE", "CITY_STATS",
                        "MATERIALIZED VIEW", "FEATURES", "TABLE", "IMAGES", "TABLE", "IMAGES_RDT",
                        "TABLE", "PARCELS", "TABLE", "ROADS", "TABLE", "ROADS_LINK$", "TABLE",
                        "V_BIG_CITIES", "VIEW"), types(cat));
    // The root's text is the database name given to the constructor.
    assertEquals("FREEPDB1", cat.getRoot().toString());
    // The catalog itself serves as parent here, and index 1 is CITIES, one after ADDRESSES in the
    // sorted order.
    Object cities = cat.getChild(cat, 1);
    assertEquals("CITIES", cities.toString());
    // A table node has one child per column, five for CITIES, and a column node is a leaf.
    assertEquals(5, cat.getChildCount(cities));
    assertTrue(cat.isLeaf(cat.getChild(cities, 0)));
    // getIndexOfChild gives back the index that getChild was called with.
    assertEquals(4, cat.getIndexOfChild(cities, cat.getChild(cities, 4)));
  }

  @Test
  void catalogOfSpatialTablesTellsItsListeners() throws SQLException {
    // Built without a connection, the catalog stays empty until read() fills it.
    TableCatalog cat = new dbutil.oracle.TableCatalog(true, true);
    TreeModelListener listener = mock(TreeModelListener.class);
    cat.addTreeModelListener(listener);
    cat.read(connect(), "FREEPDB1", "SCOTT", "");
    // With both flags true only objects with a spatial column remain, the view V_BIG_CITIES
    // included.
    assertEquals(List.of("CITIES", "IMAGES_RDT", "PARCELS", "ROADS", "V_BIG_CITIES"),
                 List.copyOf(types(cat).keySet()));
    Object cities = cat.getChild(cat.getRoot(), 0);
    // In this mode a table node lists only its spatial column, shown as "name : type".
    assertEquals(1, cat.getChildCount(cities));
    assertEquals("LOCATION : SDO_GEOMETRY", cat.getChild(cities, 0).toString());
    ArgumentCaptor<TreeModelEvent> event = ArgumentCaptor.forClass(TreeModelEvent.class);
    // verify defaults to one call, so read() must fire exactly one structure-changed event, and
    // its path holds just the catalog.
    verify(listener).treeStructureChanged(event.capture());
    assertArrayEquals(new Object[] {cat}, event.getValue().getPath());
  }

  @Test
  void catalogOfOneTableOrView() throws SQLException {
    // The table name, given in lower case, limits the catalog: ROADS is present while CITIES and
    // the object table ADDRESSES are not.
    TableCatalog cat = new dbutil.oracle.TableCatalog(connect(), "FREEPDB1", "SCOTT", "roads",
                                                      true);
    assertEquals("TABLE", types(cat).get("ROADS"));
    assertFalse(types(cat).containsKey("CITIES"));
    assertFalse(types(cat).containsKey("ADDRESSES"));
    // userName holds the schema name passed to the constructor.
    assertEquals("SCOTT", cat.userName);
    // The last listed table has a single child when the last flag is true.
    assertEquals(1, cat.getChildCount(cat.getTables().get(types(cat).size() - 1)));
    // The same filter also finds a view.
    cat = new dbutil.oracle.TableCatalog(connect(), "FREEPDB1", "SCOTT", "v_big_cities", false);
    assertEquals("VIEW", types(cat).get("V_BIG_CITIES"));
  }

  @Test
  void tableDescriptions() throws SQLException {
    Connection conn = connect();
    // A name given in lower case is stored in upper case.
    TableDescription cities = new dbutil.oracle.TableDescription(conn, "cities");
    assertEquals("CITIES", cities.getName());
    // getColumns keeps the table's column order, and each entry reports its presentation datatype.
    String[] pres = {"NUMBER", "VARCHAR2", "NUMBER", "DATE", "SDO_GEOMETRY"};
    for (int i = 0; i < pres.length; i++)
      assertEquals(pres[i], cities.getColumns().get(i).getPresDatatype());
    AbstractColumnDescription population = (AbstractColumnDescription) cities.getColumn("POPULATION");
    // POPULATION reports 38 digits, scale 0 and a display width of 24.
    assertEquals(List.of(38, 0, 24), List.of(population.digits, population.scale, population.presWidth));
    assertEquals(10, ((AbstractColumnDescription) cities.getColumn("ID")).digits);
    // primaryKeys holds the column objects themselves, so equality with getColumn's result is
    // enough.
    assertEquals(List.of(cities.getColumn("ID")), cities.primaryKeys);
    assertTrue(((AbstractColumnDescription) cities.getColumn("ID")).primaryKey);
    SpatialColumnDescription location = cities.getSpatialColumns().get(0);
    assertEquals(List.of(location), List.copyOf(cities.getSpatialColumns()));
    // Positions are 1-based: LOCATION, the fifth of five columns, reports 5.
    assertEquals(5, location.getPosition());
    assertEquals(80, ((AbstractColumnDescription) location).presWidth);
    // A plain SDO_GEOMETRY column maps to GEOMETRY, while find takes a schema-qualified type name.
    assertEquals(GeometryType.GEOMETRY, location.getGeometryType());
    assertEquals(GeometryType.POINT, GeometryType.find("MDSYS.ST_POINT"));

    AbstractColumnDescription cityId = (AbstractColumnDescription)
      new dbutil.oracle.TableDescription(conn, "ROADS").getColumn("CITY_ID");
    // ROADS.CITY_ID is marked as a foreign key, and refTableName names the referenced table.
    assertTrue(cityId.foreignKey);
    assertEquals("CITIES", cityId.refTableName);

    TableDescription features = new dbutil.oracle.TableDescription(conn, "FEATURES");
    AbstractColumnDescription topo = (AbstractColumnDescription) features.getColumn("TOPO");
    AbstractColumnDescription doc = (AbstractColumnDescription) features.getColumn("DOC");
    AbstractColumnDescription attrs = (AbstractColumnDescription) features.getColumn("ATTRS");
    // Topology, XML and JSON columns get their own flags and are not counted as spatial, so
    // FEATURES has no spatial column.
    assertTrue(topo.isTopo && doc.isXML && attrs.isJSONB);
    assertEquals(List.of("SDO_TOPO_GEOMETRY", "XMLTYPE", "JSON"),
                 List.of(topo.presDatatype, doc.presDatatype, attrs.presDatatype));
    assertEquals(50, attrs.presWidth);
    assertEquals(0, features.getNumOfSpatialColumns());
    AbstractColumnDescription raster = (AbstractColumnDescription)
      new dbutil.oracle.TableDescription(conn, "IMAGES").getColumn("RASTER");
    // A GeoRaster column is flagged as raster instead.
    assertTrue(raster.isRaster);
    assertEquals("SDO_GEORASTER", raster.presDatatype);

    Statement stmt = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521/FREEPDB1",
                                                 "scott", "tiger").createStatement();
    // This constructor reads the column list from a plain result set of a connection without the
    // spatial wrapper, and the second argument, upper-cased, becomes the name.
    TableDescription result = new dbutil.oracle.TableDescription(
      stmt.executeQuery("SELECT NAME, SHAPE FROM ROADS"), "roads query");
    assertEquals("ROADS QUERY", result.getName());
    assertEquals(2, result.getColumns().size());
    // SHAPE is still recognized as spatial from the result's metadata alone.
    assertEquals(1, result.getNumOfSpatialColumns());
  }

  @Test
  void spatialMetadata() throws SQLException {
    SpatialMetadata meta = new dbutil.oracle.TableDescription(connect(), "CITIES")
      .getSpatialColumns().get(0).getMetadata();
    // CITIES.LOCATION has SRID 4326 with bounds -180..180 for X and -90..90 for Y.
    assertEquals(4326, meta.getSrId());
    assertArrayEquals(new String[] {"X", "Y"}, meta.getDimName());
    assertArrayEquals(new double[] {-180, -90}, meta.getMin());
    assertArrayEquals(new double[] {180, 90}, meta.getMax());

    // no row for ROADS.SHAPE, nor for a quoted name
    assertNull(new dbutil.oracle.TableDescription(connect(), "ROADS").getSpatialColumns().get(0)
               .getMetadata());
    // The constructor throws with the message "No Metadata" instead of returning an empty object.
    SQLException none = assertThrows(SQLException.class,
      () -> new dbutil.oracle.SpatialMetadata(connect(), "o'cities", "location"));
    assertEquals("No Metadata", none.getMessage());
    // The mocked connection forwards each query to a real one, so the test can count how often the
    // statement is closed.
    Statement stmt = mock(Statement.class);
    Connection conn = mock(Connection.class);
    when(conn.createStatement()).thenReturn(stmt);
    when(stmt.executeQuery(anyString()))
      .then(q -> connect().createStatement().executeQuery(q.getArgument(0)));
    new dbutil.oracle.SpatialMetadata(conn, "cities", "location");
    assertThrows(SQLException.class, () -> new dbutil.oracle.SpatialMetadata(conn, "x", "y"));
    // Two closes: the successful constructor and the failing one each close their statement.
    verify(stmt, times(2)).close();
  }

  @Test
  void valuePresentation() throws Exception {
    // The Oracle subclass is used through the library's general presentation type.
    dbutil.AttributePresentation pres = new AttributePresentation();
    ResultSet cities = query(connect(), "SELECT FOUNDED, LOCATION FROM CITIES ORDER BY ID");
    cities.next();
    Timestamp midnight = (Timestamp) cities.getObject(1);
    // A DATE value at midnight prints with the date format only.
    assertEquals(DateFormat.getDateInstance().format(midnight), pres.toString(midnight, "DATE"));
    assertEquals(new Point2D.Double(10, 20),
                 pres.toShape(cities.getObject(2), new ShapeConversion4Oracle()));
    cities.next();
    Timestamp morning = (Timestamp) cities.getObject(1);
    // The second city's DATE value is printed with both date and time.
    assertEquals(DateFormat.getDateTimeInstance().format(morning), pres.toString(morning, "DATE"));
    // getValue gives the geometry as WKT, unlike toString.
    assertEquals("POINT (40 35)", pres.getValue(cities.getObject(2), "SDO_GEOMETRY"));
    cities.next();
    // A null geometry prints as "null".
    assertEquals("null", pres.toString(cities.getObject(2), "SDO_GEOMETRY"));
    Timestamp nanos = new Timestamp(morning.getTime());
    // 5_123_000 nanoseconds are 5.123 ms; TIMESTAMP appends the milliseconds as ".005", and the
    // remaining microseconds are not shown.
    nanos.setNanos(5_123_000);
    assertEquals(DateFormat.getDateTimeInstance().format(nanos) + ".005",
                 pres.toString(nanos, "TIMESTAMP"));
    // An oracle.sql.DATE prints the same as the Timestamp it was made from.
    assertEquals(DateFormat.getDateInstance().format(midnight),
                 pres.toString(new DATE(midnight), "DATE"));
    assertEquals("2.5", pres.toString(new BINARY_DOUBLE(2.5), "BINARY_DOUBLE"));
    // The fractional part .5 does not appear in the printed number.
    assertEquals("12345678901234567890",
                 pres.toString(new BigDecimal("12345678901234567890.5"), "NUMBER"));
    // A 25-digit integer prints in full, with no exponent.
    assertEquals("1234567890123456789012345",
                 pres.toString(new BigDecimal("1234567890123456789012345"), "NUMBER"));
    assertEquals("null", pres.toString(null, "NUMBER"));
    // A byte array shows only the type name.
    assertEquals("RAW", pres.toString(new byte[1], "RAW"));

    String note = pres.toString(value("SELECT NOTE FROM PARCELS WHERE ID = 1"), "CLOB");
    // A long CLOB is cut to 512 characters plus " [...]", 518 characters in all.
    assertEquals(512 + " [...]".length(), note.length());
    assertTrue(note.endsWith(" [...]"));
    assertEquals("kurz", pres.toString(value("SELECT NOTE FROM PARCELS WHERE ID = 2"), "CLOB"));
    Object solid = value("SELECT AREA FROM PARCELS WHERE ID = 8");
    // The solid's WKT is longer than 150 characters, so toString keeps the first 150, prefixes the
    // type name and appends " ...".
    String wkt = (String) pres.getValue(solid, "SDO_GEOMETRY");
    assertTrue(wkt.length() > 150 && wkt.startsWith("POLYHEDRALSURFACE ((("));
    assertEquals("SDO_GEOMETRY: " + wkt.substring(0, 150) + " ...",
                 pres.toString(solid, "SDO_GEOMETRY"));
    // JSON is printed compactly, without spaces.
    assertEquals("{\"kind\":\"well\",\"depth\":12}",
                 pres.toString(value("SELECT ATTRS FROM FEATURES"), "JSON"));

    Struct location = (Struct) value("SELECT LOCATION FROM CITIES WHERE ID = 1");
    // Attribute indexes are 1-based: 1 is SDO_GTYPE and 3 is the point type; index 6 gives an
    // empty name instead of an exception.
    assertEquals("SDO_GTYPE", pres.getAttributeName(location, 1));
    assertEquals("MDSYS.SDO_POINT_TYPE", pres.getAttributeType(location, 3));
    assertEquals("", pres.getAttributeName(location, 6));
  }

  @Test
  void mapPanelFillsPolygonsButNotTheirHoles() throws SQLException {
    Connection conn = connect();
    TableDescription parcels = new dbutil.oracle.TableDescription(conn, "PARCELS");
    SpatialColumnDescription[] cols = parcels.getSpatialColumns()
      .toArray(new SpatialColumnDescription[0]);
    TableContent content = new TableContent(query(conn, "SELECT * FROM PARCELS WHERE ID IN (1, 6)"));
    // With no envelope yet set on the column, the MapPanel constructor throws.
    assertThrows(IllegalArgumentException.class, () -> new MapPanel(null, content, cols));

    Rectangle2D env = null;
    // The envelope is the union of each row's bounding rectangle.
    for (int k = 0; k < content.getRowCount(); k++) {
      Rectangle2D mbr = new ShapeConversion4Oracle().toRectangle2D(
        content.getRow(k).getObject(cols[0].getPosition()));
      env = env == null ? mbr : env.createUnion(mbr);
    }
    cols[0].setEnvelope(env);
    MapPanel map = new MapPanel(null, content, cols);
    // The panel registers itself with its column.
    assertSame(map, cols[0].getMap());
    BufferedImage image = new BufferedImage(210, 210, BufferedImage.TYPE_INT_RGB);
    // Painting at 200 and then at 210 pixels checks that the panel redraws for the new size.
    map.setSize(200, 200);
    map.paint(image.getGraphics());
    map.setSize(210, 210);
    map.paint(image.getGraphics());
    // x' = 10 x + 5, y' = 205 - 10 y
    assertNotEquals(0xFFFFFF, image.getRGB(25, 185) & 0xFFFFFF);
    assertEquals(0xFFFFFF, image.getRGB(105, 105) & 0xFFFFFF);
    // the multipoint's (3 3), drawn again for the new size
    assertEquals(0, image.getRGB(33, 175) & 0xFFFFFF);
  }

  @Test
  void rasterFrameShowsTheStoredRaster() throws SQLException {
    // The catalog is limited to IMAGES, and getDbConnection returns the connection it reads from.
    TableCatalog cat = new dbutil.oracle.TableCatalog(connect(), "FREEPDB1", "SCOTT", "IMAGES",
                                                      false);
    TableDescription images = cat.getTables().stream()
      .filter(t -> t.getName().equals("IMAGES")).findFirst().get();
    ResultSet rs = query(cat.getDbConnection(), "SELECT RASTER FROM IMAGES ORDER BY ID");
    rs.next();
    JFrame frame = images.getRasterFrame(rs.getObject(1), null);
    // The title names the raster data table and the raster's ID.
    assertEquals("IMAGES_RDT [RASTERID: 1]", frame.getTitle());
    JPanel panel = (JPanel) frame.getContentPane().getComponent(0);
    BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
    // Painting the 4x4 panel puts red at (1, 1), green at (3, 0), blue at (0, 3) and white at (2,
    // 2).
    panel.paint(image.getGraphics());
    assertEquals(List.of(0xFF0000, 0x00FF00, 0x0000FF, 0xFFFFFF),
                 List.of(image.getRGB(1, 1) & 0xFFFFFF, image.getRGB(3, 0) & 0xFFFFFF,
                         image.getRGB(0, 3) & 0xFFFFFF, image.getRGB(2, 2) & 0xFFFFFF));
    frame.dispose();
    rs.next();
    // For the second row getRasterFrame returns null instead of a frame.
    assertNull(images.getRasterFrame(rs.getObject(1), null));
  }
}
