/*
 * Translates Oracle SDO_GEOMETRY structs to JTS geometries and back. Reading splits SDO_GTYPE into
 * dimension and type and takes a lone point from SDO_POINT. Otherwise it walks the element-info
 * triplets, cutting the ordinate array into one coordinate run per element and attaching holes to
 * the polygon before them. Writing picks the dimension from the first coordinate, stores a point
 * in SDO_POINT, and otherwise flattens the geometry into triplets and ordinates with reoriented
 * rings, then has the connection build the struct and arrays.
 */
package zaldetia.oracle.sdo;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.SQLException;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.List;

import oracle.jdbc.OracleConnection;
import oracle.sql.STRUCT;

import org.locationtech.jts.algorithm.Orientation;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.CoordinateArrays;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryCollection;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.MultiPoint;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.geom.PrecisionModel;

/**
 * Converts between Oracle Spatial geometries (SDO_GEOMETRY) and JTS geometries: points, lines,
 * polygons with holes (rectangles too), their multi types and collections, in 2 or 3 dimensions.
 * Arcs and circles have no JTS counterpart and are refused.
 */
public class GeometryConverter {
  /**
   * Used only by toSDO, to create structs and arrays; asGeometry works on the struct it is given.
   */
  private final OracleConnection conn;

  public GeometryConverter(OracleConnection conn) {
    this.conn = conn;
  }

  /** The JTS geometry of an SDO_GEOMETRY value; SDO_SRID becomes the SRID. */
  public Geometry asGeometry(STRUCT struct) throws SQLException {
    Object[] attr = struct.getAttributes();
    // SDO_GTYPE, for example 2003: dividing by 1000 gives dimension 2 and the remainder modulo 100
    // gives type 3, so the hundreds digit plays no part.
    int gtype = ((Number) attr[0]).intValue();
    int dim = gtype / 1000, type = gtype % 100;
    // An absent SDO_SRID becomes SRID 0, and toSDO writes 0 back as null.
    GeometryFactory gf = new GeometryFactory(new PrecisionModel(),
                                             attr[1] == null ? 0 : ((Number) attr[1]).intValue());
    // Without SDO_ELEM_INFO the geometry is a single point held in SDO_POINT; its z is read only
    // when the dimension exceeds 2.
    if ( attr[3] == null ) {
      Object[] p = ((Struct) attr[2]).getAttributes();
      return gf.createPoint(new Coordinate(number(p[0]), number(p[1]),
                                           dim > 2 ? number(p[2]) : Coordinate.NULL_ORDINATE));
    }
    Object[] info = (Object[]) ((Array) attr[3]).getArray();
    Object[] ords = (Object[]) ((Array) attr[4]).getArray();
    List<Geometry> elems = new ArrayList<>();
    // Each element is a triplet of 1-based starting offset, element type and interpretation; its
    // ordinates end where the next triplet's offset begins, or at the array end for the last one.
    // With info (1, 1003, 1, 11, 2003, 1) and 20 ordinates in 2D, the shell takes indices 0 to 9
    // and the hole 10 to 19.
    for ( int t = 0; t < info.length; t += 3 ) {
      int from = (int) number(info[t]) - 1;
      int to = t + 3 < info.length ? (int) number(info[t + 3]) - 1 : ords.length;
      int etype = (int) number(info[t + 1]), interp = (int) number(info[t + 2]);
      Coordinate[] coords = coordinates(ords, from, to, dim);
      if ( etype == 1 ) {
        // The interpretation is not used here: every coordinate in a point element becomes its own
        // point, so a point cluster yields several points.
        for ( Coordinate c : coords ) elems.add(gf.createPoint(c));
      }
      else if ( etype == 2 && interp == 1 ) elems.add(gf.createLineString(coords));
      else if ( etype % 1000 == 3 && (interp == 1 || interp == 3) ) {
        // Interpretation 3 gives only the lower-left and upper-right corners, which are expanded
        // into a closed five-point ring: corners (30, 0) and (40, 10) become 30 0, 40 0, 40 10, 30
        // 10, 30 0.
        if ( interp == 3 )
          coords = new Coordinate[] {coords[0], new Coordinate(coords[1].x, coords[0].y),
                                     coords[1], new Coordinate(coords[0].x, coords[1].y),
                                     coords[0]};
        LinearRing ring = gf.createLinearRing(coords);
        // An interior ring (2003) becomes a hole of the polygon just before it, which is taken off
        // the list and rebuilt with its holes plus this one; that previous element must be a
        // polygon for the cast to succeed.
        if ( etype == 2003 ) {
          Polygon shell = (Polygon) elems.remove(elems.size() - 1);
          LinearRing[] holes = new LinearRing[shell.getNumInteriorRing() + 1];
          for ( int h = 0; h < holes.length - 1; h++ ) holes[h] = shell.getInteriorRingN(h);
          holes[holes.length - 1] = ring;
          elems.add(gf.createPolygon(shell.getExteriorRing(), holes));
        }
        else elems.add(gf.createPolygon(ring));
      }
      else throw new IllegalArgumentException(
             "element type " + etype + ", interpretation " + interp + " not supported");
    }
    switch (type) {
      // Single types take the first element; types 5 to 7 gather all elements into the matching
      // multi type, and any other type, 4 included, gives a collection.
      case 1: case 2: case 3: return elems.get(0);
      case 5: return gf.createMultiPoint(elems.toArray(new Point[0]));
      case 6: return gf.createMultiLineString(elems.toArray(new LineString[0]));
      case 7: return gf.createMultiPolygon(elems.toArray(new Polygon[0]));
      default: return gf.createGeometryCollection(elems.toArray(new Geometry[0]));
    }
  }

  private static double number(Object value) {
    return ((Number) value).doubleValue();
  }

  private static Coordinate[] coordinates(Object[] ords, int from, int to, int dim) {
    // The division truncates: ordinates 10 to 20 in 2D give (20 - 10) / 2 = 5 coordinates, the
    // k-th starting at from + k * dim.
    Coordinate[] coords = new Coordinate[(to - from) / dim];
    for ( int k = 0; k < coords.length; k++ ) {
      int j = from + k * dim;
      coords[k] = new Coordinate(number(ords[j]), number(ords[j + 1]),
                                 dim > 2 ? number(ords[j + 2]) : Coordinate.NULL_ORDINATE);
    }
    return coords;
  }

  /** The SDO_GEOMETRY value of a JTS geometry, built by the connection. */
  public STRUCT toSDO(Geometry geom) throws SQLException {
    // The first coordinate decides for the whole geometry: a NaN z means 2D, anything else 3D, and
    // then every coordinate is written with a z.
    int dim = Double.isNaN(geom.getCoordinate().getZ()) ? 2 : 3;
    int type = geometryType(geom);
    Object srid = geom.getSRID() == 0 ? null : BigDecimal.valueOf(geom.getSRID());
    // For example, a 3D line string gives 3 * 1000 + 2 = 3002.
    BigDecimal gtype = BigDecimal.valueOf(dim * 1000 + type);
    // Points go into SDO_POINT with null element info and ordinates, which is the shape asGeometry
    // reads back through its point branch.
    if ( type == 1 ) {
      Coordinate c = geom.getCoordinate();
      Struct point = conn.createStruct("MDSYS.SDO_POINT_TYPE", new Object[] {
        BigDecimal.valueOf(c.x), BigDecimal.valueOf(c.y),
        dim > 2 ? BigDecimal.valueOf(c.getZ()) : null});
      return (STRUCT) conn.createStruct("MDSYS.SDO_GEOMETRY",
                                        new Object[] {gtype, srid, point, null, null});
    }
    List<BigDecimal> info = new ArrayList<>();
    List<BigDecimal> ords = new ArrayList<>();
    addElements(geom, dim, info, ords);
    return (STRUCT) conn.createStruct("MDSYS.SDO_GEOMETRY", new Object[] {
      gtype, srid, null,
      conn.createOracleArray("MDSYS.SDO_ELEM_INFO_ARRAY", info.toArray(new BigDecimal[0])),
      conn.createOracleArray("MDSYS.SDO_ORDINATE_ARRAY", ords.toArray(new BigDecimal[0]))});
  }

  private static int geometryType(Geometry geom) {
    switch (geom.getGeometryType()) {
      case Geometry.TYPENAME_POINT: return 1;
      case Geometry.TYPENAME_LINESTRING: case Geometry.TYPENAME_LINEARRING: return 2;
      case Geometry.TYPENAME_POLYGON: return 3;
      case Geometry.TYPENAME_MULTIPOINT: return 5;
      case Geometry.TYPENAME_MULTILINESTRING: return 6;
      case Geometry.TYPENAME_MULTIPOLYGON: return 7;
      default: return 4;
    }
  }

  /** Appends the element triplets and ordinates of a geometry; rings go outer CCW, inner CW. */
  private static void addElements(Geometry geom, int dim, List<BigDecimal> info,
                                  List<BigDecimal> ords) {
    if ( geom instanceof GeometryCollection ) {
      // A multipoint is written as one point-cluster element whose interpretation is its point
      // count; other collections, multi types included, recurse so that each member appends its
      // own triplets in order.
      if ( geom instanceof MultiPoint ) {
        addElement(1, geom.getNumGeometries(), geom.getCoordinates(), dim, info, ords);
        return;
      }
      for ( int i = 0; i < geom.getNumGeometries(); i++ )
        addElements(geom.getGeometryN(i), dim, info, ords);
    }
    else if ( geom instanceof Point )
      addElement(1, 1, geom.getCoordinates(), dim, info, ords);
    else if ( geom instanceof LineString )
      addElement(2, 1, geom.getCoordinates(), dim, info, ords);
    else {
      Polygon poly = (Polygon) geom;
      // The shell is written as 1003 and each hole as 2003, each passing through addRing for
      // orientation.
      addRing(1003, poly.getExteriorRing().getCoordinates(), true, dim, info, ords);
      for ( int h = 0; h < poly.getNumInteriorRing(); h++ )
        addRing(2003, poly.getInteriorRingN(h).getCoordinates(), false, dim, info, ords);
    }
  }

  private static void addRing(int etype, Coordinate[] coords, boolean ccw, int dim,
                              List<BigDecimal> info, List<BigDecimal> ords) {
    if ( Orientation.isCCW(coords) != ccw ) {
      // Reverses a clone, so the array that getCoordinates returned keeps its order.
      coords = coords.clone();
      CoordinateArrays.reverse(coords);
    }
    addElement(etype, 1, coords, dim, info, ords);
  }

  private static void addElement(int etype, int interp, Coordinate[] coords, int dim,
                                 List<BigDecimal> info, List<BigDecimal> ords) {
    // The offset is 1-based and counts the ordinates already written: a 2D polygon with a
    // five-point shell gets triplets (1, 1003, 1) and then (11, 2003, 1).
    info.add(BigDecimal.valueOf(ords.size() + 1));
    info.add(BigDecimal.valueOf(etype));
    info.add(BigDecimal.valueOf(interp));
    for ( Coordinate c : coords ) {
      ords.add(BigDecimal.valueOf(c.x));
      ords.add(BigDecimal.valueOf(c.y));
      if ( dim > 2 ) ords.add(BigDecimal.valueOf(c.getZ()));
    }
  }
}
