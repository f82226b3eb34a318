/*
 * Integration tests that open a live database connection and read sample tables of cities, roads
 * and parcels, checking the spatial connection end to end. They cover result-set wrapping, Java 2D
 * shapes, bounding rectangles, well-known text, JTS round trips and the optional conversion of
 * structs in getObject. Each query opens a fresh connection, moves to the first row and reads from
 * there. The last test needs no database: it drives getObject with mocked result sets to fix when
 * the JSON fallback applies.
 */
package zaldetia.oracle;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Struct;

import oracle.sql.STRUCT;
import oracle.sql.json.OracleJsonValue;

import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.WKTReader;

import zaldetia.SpatialResultSet;

class SpatialConnection4OracleTest {
  /**
   * Each call opens a new connection, so the tests need a reachable database that holds the sample
   * tables.
   */
  private static Connection connect() throws SQLException {
    return DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521/FREEPDB1", "scott",
                                       "tiger");
  }

  /** Reads the stand-in's sample schema through the spatial connection. */
  private static SpatialResultSet query(String sql) throws SQLException {
    return query(sql, false);
  }

  /**
   * Builds a spatial connection with the given conversion flag, runs the query on a
   * scroll-insensitive, read-only spatial statement and asserts that a first row exists, so
   * callers read straight from it.
   */
  private static SpatialResultSet query(String sql, boolean convert) throws SQLException {
    SpatialConnection4Oracle conn = new SpatialConnection4Oracle(connect(), convert);
    SpatialResultSet rs = conn.createSpatialStatement(
      ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY).executeSpatialQuery(sql);
    assertTrue(rs.next());
    return rs;
  }

  private static Object shape(String sql) throws SQLException {
    return query(sql).getShape(1);
  }

  /**
   * Line and area shapes come back as arrays; this asserts there is exactly one element and
   * returns it.
   */
  private static Object only(Object shapes) {
    assertEquals(1, ((Object[]) shapes).length);
    return ((Object[]) shapes)[0];
  }

  @Test
  void spatialStatementsGiveOracleResultSetsWhoseStatementIsTheSpatialOne() throws SQLException {
    // Going from the result set to its statement and then to its connection must lead back to the
    // spatial connection.
    SpatialResultSet rs = query("SELECT NAME FROM CITIES WHERE ID = 1");
    assertInstanceOf(SpatialResultSet4Oracle.class, rs);
    assertInstanceOf(SpatialConnection4Oracle.class, rs.getStatement().getConnection());
    assertEquals("Alpha", rs.getObject(1));
  }

  @Test
  void shapesOfTheSampleGeometries() throws SQLException {
    assertEquals(new Point2D.Double(10, 20), shape("SELECT LOCATION FROM CITIES WHERE ID = 1"));
    assertEquals(new Point2D.Double(40, 35), shape("SELECT LOCATION FROM CITIES WHERE ID = 2"));
    // City 3 yields no shape, so getShape gives null.
    assertNull(shape("SELECT LOCATION FROM CITIES WHERE ID = 3"));

    GeneralPath line = (GeneralPath) only(shape("SELECT SHAPE FROM ROADS WHERE ID = 1"));
    // Rectangle2D.Double takes x, y, width and height: the line spans x 10 to 40 and y 20 to 35.
    assertEquals(new Rectangle2D.Double(10, 20, 30, 15), line.getBounds2D());
    GeneralPath arc = (GeneralPath) only(shape("SELECT SHAPE FROM ROADS WHERE ID = 2"));
    assertEquals(5, arc.getBounds2D().getMaxY(), 1e-6);
    GeneralPath nurbs = (GeneralPath) only(shape("SELECT SHAPE FROM ROADS WHERE ID = 3"));
    // from the first control point to the last, below the inner ones
    assertEquals(new Point2D.Double(30, 20), nurbs.getCurrentPoint());
    assertEquals(new Rectangle2D.Double(0, 0, 30, 20), nurbs.getBounds2D());
    // These roads, line3D and lrs, must still give plain 2D paths; only x and y show in their
    // bounds.
    GeneralPath line3D = (GeneralPath) only(shape("SELECT SHAPE FROM ROADS WHERE ID = 4"));
    assertEquals(new Rectangle2D.Double(0, 0, 20, 10), line3D.getBounds2D());
    GeneralPath lrs = (GeneralPath) only(shape("SELECT SHAPE FROM ROADS WHERE ID = 5"));
    assertEquals(new Rectangle2D.Double(0, 0, 10, 10), lrs.getBounds2D());

    Area hole = (Area) only(shape("SELECT AREA FROM PARCELS WHERE ID = 1"));
    // (2, 2) lies inside the outer ring and (10, 10) inside the hole, so the area excludes the
    // latter.
    assertTrue(hole.contains(2, 2));
    assertFalse(hole.contains(10, 10));
    Area rect = (Area) only(shape("SELECT AREA FROM PARCELS WHERE ID = 2"));
    assertEquals(new Rectangle2D.Double(30, 0, 10, 10), rect.getBounds2D());
    Rectangle2D circle = ((Area) only(shape("SELECT AREA FROM PARCELS WHERE ID = 3")))
                         .getBounds2D();
    // The circle's corners are compared within 1e-6: it must span 40 to 60 in x and 0 to 20 in y.
    assertArrayEquals(new double[] {40, 0, 60, 20}, new double[] {circle.getMinX(),
      circle.getMinY(), circle.getMaxX(), circle.getMaxY()}, 1e-6);
    Object[] multi = (Object[]) shape("SELECT AREA FROM PARCELS WHERE ID = 4");
    assertEquals(2, multi.length);
    assertTrue(((Area) multi[1]).contains(25, 35));
    Point2D[] points = (Point2D[]) only(shape("SELECT AREA FROM PARCELS WHERE ID = 6"));
    assertEquals(new Point2D.Double(3, 3), points[2]);
    // Parcel 7, a 3D box, gives a single Area rather than an array, so only() is not applied.
    assertEquals(new Rectangle2D.Double(0, 0, 10, 10),
                 ((Area) shape("SELECT AREA FROM PARCELS WHERE ID = 7")).getBounds2D());
    // Parcel 8, a solid, gives four faces, each an Area.
    Object[] faces = (Object[]) shape("SELECT AREA FROM PARCELS WHERE ID = 8");
    assertEquals(4, faces.length);
    for ( Object face : faces ) assertInstanceOf(Area.class, face);
  }

  @Test
  void minimumBoundingRectangles() throws SQLException {
    // toRectangle2D works on the raw column value, so these queries use getObject, not getShape.
    ShapeConversion4Oracle sc = new ShapeConversion4Oracle();
    assertEquals(new Rectangle2D.Double(10, 20, 30, 15),
                 sc.toRectangle2D(query("SELECT SHAPE FROM ROADS WHERE ID = 1").getObject(1)));
    // 3D: the z range is dropped
    assertEquals(new Rectangle2D.Double(0, 0, 10, 10),
                 sc.toRectangle2D(query("SELECT AREA FROM PARCELS WHERE ID = 8").getObject(1)));
    Rectangle2D circle = sc.toRectangle2D(
      query("SELECT AREA FROM PARCELS WHERE ID = 3").getObject(1));
    assertEquals(40, circle.getMinX(), 1e-6);
    assertEquals(20, circle.getWidth(), 1e-6);
    assertNull(sc.toRectangle2D(query("SELECT LOCATION FROM CITIES WHERE ID = 3").getObject(1)));
  }

  @Test
  void wellKnownText() throws SQLException {
    WKTConversion4Oracle wc = new WKTConversion4Oracle();
    String sql = "SELECT AREA FROM PARCELS WHERE ID = ";
    // The rings appear in stored order: the shell counterclockwise, the hole clockwise.
    assertEquals("POLYGON ((0 0, 20 0, 20 20, 0 20, 0 0), (5 5, 5 15, 15 15, 15 5, 5 5))",
                 wc.toWKT(query(sql + 1).getObject(1)));
    assertEquals("BOX3D (0 0 0, 10 10 10)", wc.toWKT(query(sql + 7).getObject(1)));
    assertEquals("POLYHEDRALSURFACE (((0 0 0, 0 10 0, 10 0 0, 0 0 0)), "
                 + "((0 0 0, 10 0 0, 0 0 10, 0 0 0)), ((10 0 0, 0 10 0, 0 0 10, 10 0 0)), "
                 + "((0 0 0, 0 0 10, 0 10 0, 0 0 0)))", wc.toWKT(query(sql + 8).getObject(1)));
    String multi = wc.toWKT(query(sql + 10).getObject(1));
    assertTrue(multi.startsWith("GEOMETRYCOLLECTION (POLYHEDRALSURFACE (((0 0 0, 0 10 0,"), multi);
    assertTrue(multi.contains("), POLYHEDRALSURFACE (((20 0 0, 20 10 0, 30 0 0, 20 0 0)), "));
    assertEquals("POLYHEDRALSURFACE (((0 0 0, 10 0 0, 10 10 0, 0 0 0)), "
                 + "((0 0 0, 10 10 0, 0 10 5, 0 0 0)))", wc.toWKT(query(sql + 9).getObject(1)));
    // A null value maps to the literal text NULL, not to a null string.
    assertEquals("NULL", wc.toWKT(null));
    // a circle has no well-known text
    assertEquals("", wc.toWKT(query(sql + 3).getObject(1)));
  }

  @Test
  void jtsGeometriesBothWays() throws Exception {
    GeometryConversion4Oracle gc = new GeometryConversion4Oracle(connect());
    WKTReader reader = new WKTReader();
    // The samples cover a point, a 3D line, a polygon with a hole, the three multi types and a
    // collection.
    for ( String wkt : new String[] {
            "POINT (10 20)", "LINESTRING (0 0 1, 5 5 2, 10 0 3)",
            "POLYGON ((0 0, 0 20, 20 20, 20 0, 0 0), (5 5, 15 5, 15 15, 5 15, 5 5))",
            "MULTIPOINT ((1 1), (2 2))", "MULTILINESTRING ((0 0, 5 5), (10 10, 15 5))",
            "MULTIPOLYGON (((0 0, 1 0, 1 1, 0 0)), ((5 5, 6 5, 6 6, 5 5)))",
            "GEOMETRYCOLLECTION (POINT (45 45), LINESTRING (40 40, 50 50))"} ) {
      Geometry geom = reader.read(wkt);
      geom.setSRID(4326);
      Geometry back = gc.toGeometry(gc.toObject(geom));
      // norm() brings both geometries to canonical order, so ring direction changed on the way out
      // does not matter.
      assertTrue(back.norm().equalsExact(geom.norm()), wkt);
      assertEquals(4326, back.getSRID());
    }
    Struct hole = (Struct) gc.toObject(reader.read(
      "POLYGON ((0 0, 0 20, 20 20, 20 0, 0 0), (5 5, 15 5, 15 15, 5 15, 5 5))"));
    Object[] attr = hole.getAttributes();
    // Written without an SRID, the polygon gets SDO_GTYPE 2003 and a null SDO_SRID.
    assertEquals(new BigDecimal(2003), attr[0]);
    assertNull(attr[1]);
    // the outer ring goes counterclockwise, the hole clockwise
    Object[] ords = (Object[]) ((Array) attr[4]).getArray();
    // The shell 0 0, 0 20, ... is clockwise and becomes 0 0, 20 0, ..., so ordinates 2 and 3 hold
    // 20 and 0. The hole 5 5, 15 5, ... is counterclockwise and is reversed; it starts at ordinate
    // 10, so 12 and 13 hold 5 and 15.
    assertEquals(BigDecimal.valueOf(20.0), ords[2]);
    assertEquals(BigDecimal.valueOf(0.0), ords[3]);
    assertEquals(BigDecimal.valueOf(5.0), ords[12]);
    assertEquals(BigDecimal.valueOf(15.0), ords[13]);

    // a rectangle, and an arc, which JTS cannot hold
    assertEquals(reader.read("POLYGON ((30 0, 40 0, 40 10, 30 10, 30 0))"), gc.toGeometry(
      query("SELECT AREA FROM PARCELS WHERE ID = 2").getObject(1)));
    STRUCT arc = (STRUCT) query("SELECT SHAPE FROM ROADS WHERE ID = 2").getObject(1);
    assertThrows(SQLException.class, () -> gc.toGeometry(arc));
  }

  @Test
  void getObjectConvertsStructsWhenAskedTo() throws Exception {
    String sql = "SELECT LOCATION, NAME FROM CITIES WHERE ID = 1";
    // With the flag on, getObject gives a JTS geometry that carries the SDO_SRID, while other
    // columns and an unflagged connection give values unchanged.
    SpatialResultSet converted = query(sql, true);
    Geometry point = (Geometry) converted.getObject(1);
    assertEquals(new WKTReader().read("POINT (10 20)"), point);
    assertEquals(4326, point.getSRID());
    assertEquals("Alpha", converted.getObject(2));
    assertInstanceOf(STRUCT.class, query(sql).getObject(1));
  }

  @Test
  void getObjectFallsBackToJsonOnlyForTheDriversMessage() throws SQLException {
    // Built without a database connection; getObject runs only against a mocked result set.
    SpatialConnection4Oracle conn = new SpatialConnection4Oracle(false);
    ResultSet rs = mock(ResultSet.class);
    OracleJsonValue json = mock(OracleJsonValue.class);
    when(rs.getObject(1)).thenThrow(
      new SQLException("Invalid column type: getOracleObject not implemented for class"));
    when(rs.getObject(1, OracleJsonValue.class)).thenReturn(json);
    // The driver's message that getOracleObject is not implemented makes getObject retry as
    // OracleJsonValue and return that value.
    assertSame(json, conn.getObject(rs, 1));

    SQLException other = new SQLException("Closed result set");
    when(rs.getObject(2)).thenThrow(other);
    when(rs.getObject(2, OracleJsonValue.class)).thenReturn(json);
    // Any other SQLException is rethrown as the same instance, even though a JSON read would have
    // succeeded.
    assertSame(other, assertThrows(SQLException.class, () -> conn.getObject(rs, 2)));
  }
}
