package zaldetia.oracle;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.SQLException;
import java.sql.Struct;
import java.util.List;
import java.util.Vector;

import oracle.spatial.geometry.ElementExtractor;
import oracle.spatial.geometry.J3D_Geometry;
import oracle.spatial.geometry.JGeometry;

import zaldetia.ShapeConversion;

/**
 * Conversion between Oracle Spatial ({@linkplain oracle.sql.STRUCT}) and
 * Java 2D {@linkplain java.awt.geom.Path2D shape} date types.
 */
public class ShapeConversion4Oracle implements ShapeConversion {
  /**
   * Converts a struct object with {@code java.sql.Types::STRUCT} type code to
   * a raw data format which can be visualized as a rectangle.
   *
   * @param struct a struct object
   * 
   * @return a 2D rectangle (see Java package {@code java.awt.geom}). The
   *         rectangle returned is the MBR (minimum bounding rectangle) of the
   *         geometry stored in the struct object
   */
  @Override
  public Rectangle2D toRectangle2D(Object struct) {
    // A non-Struct argument throws ClassCastException here.
    return toRectangle2D((Struct) struct);
  }

  /**
   * Converts a struct object with {@code java.sql.Types::STRUCT} type code to
   * a raw data format which can be visualized as a rectangle.
   *
   * @param struct a struct object
   * 
   * @return a 2D rectangle (see Java package {@code java.awt.geom}). The
   *         rectangle returned is the MBR (minimum bounding rectangle) of the
   *         geometry stored in the struct object
   */
  public static Rectangle2D toRectangle2D(Struct struct) {
    if ( struct == null ) return null;
    try {
      Object[] attr = struct.getAttributes();
      // Unwraps a single-attribute wrapper struct to the geometry struct it holds.
      if ( attr.length == 1 ) struct = (Struct) attr[0];
      JGeometry geom = JGeometry.loadJS(struct);
      double[]  mbr  = geom.getMBR();
      // getMBR yields 2 x dimension values, min corner first. For 2D that is xmin, ymin, xmax,
      // ymax. Otherwise xmax and ymax follow the mins of every dimension. Example: 3D
      // [0,0,0,10,5,2] gives x=0, y=0, w=10, h=5; Z is dropped.
      if ( mbr.length == 4 )
        return new Rectangle2D.Double(
                 mbr[0], mbr[1], mbr[2] - mbr[0], mbr[3] - mbr[1]);
      else
        return new Rectangle2D.Double(
                 mbr[0], mbr[1], mbr[mbr.length / 2] - mbr[0], mbr[mbr.length / 2 + 1] - mbr[1]);
    }
    catch (SQLException e) {return null;}
  }

  /**
   * Converts a struct object with {@code java.sql.Types::STRUCT} type code to
   * a {@code java.awt.Shape} object (see Java package {@code java.awt.geom}).
   *
   * @param struct struct object
   * 
   * @return a shape object (see Java package {@code java.awt.geom}), if the
   *         shape is composed of individual elements, an array of shape objects
   *         is returned; or null if {@code struct} is null or the geometry
   *         element is not supported
   */
  @Override
  public Object toShape(Object struct) {
    return toShape((Struct) struct);
  }

  /**
   * Splits a 3D geometry into its elements. Each element is converted to a
   * 2D JGeometry object and added to the list. Elements of element type
   * 1006 or 1007 are split recursively; elements that cannot be converted
   * are skipped.
   * 
   * @param geom3D a 3D geometry
   * @param elems a list to store the elements
   *
   * @throws Exception in case of unexpected error
   */
  private static void toJGeometries(J3D_Geometry geom3D, List<JGeometry> elems)
      throws Exception{
    ElementExtractor ee   = new ElementExtractor(geom3D);
    // Out-parameter required by nextElement; its value is never read.
    int[]            type = new int[1];

    J3D_Geometry elem = ee.nextElement(type);
    while ( elem != null ) {
      // elemInfo[1] is the element type. Elements of type 1006 and 1007 are walked recursively, so
      // only leaf elements reach the list.
      if ( elem.getElemInfo()[1] == 1007 ||
           elem.getElemInfo()[1] == 1006
         ) toJGeometries(elem, elems);
      else {
        // make_2d drops the third ordinate. Elements it rejects are skipped without notice, so the
        // list can end up shorter than the element count, or empty.
        try {elems.add(JGeometry.make_2d(elem, true, 0));}
        catch (Exception ex) {}
      }
      elem = ee.nextElement(type);
    }
  }

  /**
   * Converts a struct object with {@code java.sql.Types::STRUCT} type code to
   * a {@code java.awt.Shape} object (see Java package {@code java.awt.geom}).
   *
   * @param struct struct object
   * 
   * @return a shape object (see Java package {@code java.awt.geom}), if the
   *         shape is composed of individual elements, an array of shape objects
   *         is returned; or null if {@code struct} is null or the geometry
   *         element is not supported
   */
  public static Object toShape(Struct struct) {
    if ( struct == null ) return null;
    try {
      Object[] attr    = struct.getAttributes();
      if ( attr.length == 1 ) struct = (Struct) attr[0];
      // The unwrapped inner attribute may itself be SQL NULL.
      if ( struct == null ) return null;
      if ( attr.length == 1 ) attr = struct.getAttributes();

      // Handle MBR
      if ( "3008".equals(attr[0].toString()) ) {
        // attr[0] is the geometry type, attr[3] the element info and attr[4] the ordinates. Type
        // 3008 with interpretation 3 in elemNums[2] is a box stored as two corners.
        Array elemInfo = (Array) attr[3];
        BigDecimal[] elemNums = (BigDecimal[]) elemInfo.getArray();
        if ( "3".equals(elemNums[2].toString()) ) {
          Array ordinates = (Array) attr[4];
          BigDecimal[] ords = (BigDecimal[]) ordinates.getArray();
          // x/y of the 1st and 2nd corner (3 ordinates per corner)
          double xMin = Math.min(ords[0].doubleValue(), ords[3].doubleValue());
          double yMin = Math.min(ords[1].doubleValue(), ords[4].doubleValue());
          double xMax = Math.max(ords[0].doubleValue(), ords[3].doubleValue());
          double yMax = Math.max(ords[1].doubleValue(), ords[4].doubleValue());
          // min/max accept the two corners in either order, and Z is ignored. Example: corners
          // (4,1,0) and (2,3,9) give x=2, y=1, w=2, h=2. The result is a single Area, not an
          // array.
          return new Area(new Rectangle2D.Double(
                              xMin, yMin, xMax - xMin, yMax - yMin));
        }
      }

      JGeometry geom = JGeometry.loadJS(struct);
      JGeometry[] elems = null;
      // A point is returned directly as a Point2D, not wrapped in an array.
      if ( geom.isPoint() ) return geom.getJavaPoint();

      // Non-LRS geometries with more than two dimensions are split into 2D elements
      if ( (geom.getDimensions() > 2 && !geom.isLRSGeometry()) ||
           geom.getDimensions() > 3
         ) {
        // The geometry is rebuilt as a J3D_Geometry so that ElementExtractor can walk it. 3D LRS
        // geometries (x, y, measure) skip this branch, while 4D ones always take it.
        J3D_Geometry geom3D = new J3D_Geometry(geom.getType(), geom.getSRID(),
                                               geom.getElemInfo(),
                                               geom.getOrdinatesArray());
        Vector<JGeometry> elemColl = new Vector<JGeometry>();
        toJGeometries(geom3D, elemColl);
        // Returns null when no element could be flattened to 2D.
        if ( elemColl.size() == 0 ) return null;
        elems = elemColl.toArray(new JGeometry[0]);
      }
      else elems = geom.getElements();
 
      // shapes[i] always corresponds to elems[i].
      Object[] shapes = new Object[elems.length];

      for ( int i = 0; i < elems.length; i++ ) {
        int[] elemInfo = elems[i].getElemInfo();

        // NURBS curves are approximated before creating the shape
        if ( elems[i].getType() == 2 &&
             elemInfo[1] == 2 &&
             elemInfo[2] == 3
           ) {
          elems[i] = JGeometry.getNurbsApprox(elems[i]);
          // The approximation can keep a third dimension, so it is flattened before createShape.
          if ( elems[i].getDimensions() > 2 )
            elems[i] = JGeometry.make_2d(elems[i], true, 0);
          shapes[i] = elems[i].createShape();
        }
        // Polygon elements and elements of multipolygons become areas
        else if ( elems[i].getType() == 3 ||
                  geom.getType()     == 7
                ) shapes[i] = new Area(elems[i].createShape());
        else if ( elems[i].isPoint() ) shapes[i] = elems[i].getJavaPoint();
        else if ( geom.isMultiPoint() ) {
          // Each element slot gets the point set of the whole geometry. If getJavaPoints gives
          // null, x/y pairs are read by stepping through the ordinates by the dimension. Example:
          // dim 3 and 9 ordinates give points from indices 0, 3 and 6.
          shapes[i] = geom.getJavaPoints();
          if ( shapes[i] == null ) {
            int dim = geom.getDimensions();
            double[] ptArray = geom.getOrdinatesArray();
            Point2D[] pts = new Point2D[ptArray.length / dim];
            int j = 0;
            for ( int k = 0; k < pts.length; k++ ) {
              pts[k] = new Point2D.Double(ptArray[j], ptArray[j + 1]);
              j += dim;
            }
            shapes[i] = pts;
          }
        } else {
          int eType = elems[i].getType();
          Shape shape = elems[i].createShape();
          if ( eType == 3 ||
               eType == 7 ||
               eType == 8 ||
               eType == 9
             ) shapes[i] = new Area(shape);
          else shapes[i] = shape;
        }
      }

      return shapes;
    }
    catch (SQLException ex) {
      // SQL errors yield null silently; any other exception is printed first.
      return null;
    }
    catch (Exception ex) {ex.printStackTrace(); return null;}
  }
}
