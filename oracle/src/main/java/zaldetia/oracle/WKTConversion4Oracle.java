/*
 * Turns Oracle Spatial geometry structs into WKT text. toWKT reads the struct's attributes (type
 * code at index 0, element info at 3, ordinates at 4) to handle an MBR and the 3D solid and
 * surface codes itself, and passes any other geometry to JGeometry and the shared WKT writer. The
 * 3D branches split the geometry with ElementExtractor: wktFrom3DColl wraps each element, and the
 * J3D_Geometry overload of wktFrom3DPatches joins the polygon bodies, recursing into elements of
 * type 1006.
 */
package zaldetia.oracle;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Struct;

import oracle.spatial.geometry.ElementExtractor;
import oracle.spatial.geometry.J3D_Geometry;
import oracle.spatial.geometry.JGeometry;
import oracle.spatial.util.WKT;

import zaldetia.WKTConversion;

/**
 * Conversion from Oracle Spatial ({@linkplain oracle.sql.STRUCT}) to
 * well-known text (WKT).
 */
public class WKTConversion4Oracle implements WKTConversion {
  /**
   * Converts geometry object of a specific DBMS to well-known text (WKT).
   *
   * @param obj geometry object
   * 
   * @return well-known text (WKT)
   */
  @Override
  public String toWKT(Object obj) {
    // The cast runs before the try in toWKT, so a non-Struct argument throws ClassCastException
    // instead of yielding an empty string.
    return toWKT((Struct) obj);
  }

  /**
   * Converts geometry object of a specific DBMS to well-known text (WKT).
   *
   * @param struct STRUCT object
   * 
   * @return well-known text (WKT)
   */
  protected String toWKT(Struct struct) {
    // A null struct yields the literal text NULL, while any failure in the try below yields an
    // empty string.
    if ( struct == null ) return "NULL";

    try {
      Object[] attr = struct.getAttributes();
      // A wrapper's inner geometry struct replaces it, attributes and all.
      if ( attr.length == 1 ) attr = (struct = (Struct) attr[0]).getAttributes();

      // Handle MBR
      if ( "3008".equals(attr[0].toString()) ) {
        Array elemInfo = (Array) attr[3];
        BigDecimal[] elemNums = (BigDecimal[]) elemInfo.getArray();
        if ( "3".equals(elemNums[2].toString()) ) {
          Array ordinates = (Array) attr[4];
          BigDecimal[] ords = (BigDecimal[]) ordinates.getArray();
          // Six ordinates are read, so the box spans two 3D corners: ordinates 0,0,0,10,5,2 give
          // BOX3D (0 0 0, 10 5 2).
          return "BOX3D (" + ords[0] + " " + ords[1] + " " + ords[2] + ", " +
                             ords[3] + " " + ords[4] + " " + ords[5] + ")";
        }
        // MSPS
        if ( "1007".equals(elemNums[1].toString()) )
          return wktFrom3DPatches(struct);
      }
      
      // CPS
      if ( "3003".equals(attr[0].toString()) ) {
        Array elemInfo = (Array) attr[3];
        BigDecimal[] elemNums = (BigDecimal[]) elemInfo.getArray();
        if ( "1006".equals(elemNums[1].toString()) )
          return wktFrom3DPatches(struct);
      }

      // 3D-MultiSurface
      if ( "3009".equals(attr[0].toString()) ) {
        Array elemInfo = (Array) attr[3];
        BigDecimal[] elemNums = (BigDecimal[]) elemInfo.getArray();
        if ( "1007".equals(elemNums[1].toString()) )
          return wktFrom3DColl(struct);
      }

      JGeometry geom = JGeometry.loadJS(struct);
      return new String(wkt.fromJGeometry(geom));
    }
    catch (Exception ex) {return "";}
  }

  private String wktFrom3DColl(Struct struct) throws Exception {
    JGeometry geom = JGeometry.loadJS(struct);
    J3D_Geometry geom3D = new J3D_Geometry(geom.getType(), geom.getSRID(),
                                           geom.getElemInfo(),
                                           geom.getOrdinatesArray());
    ElementExtractor ee = new ElementExtractor(geom3D);
    int[]     type = new int[1];
    J3D_Geometry elem = ee.nextElement(type);
    String res = "";
    int    n = 0;
    while ( elem != null ) {
      // n counts the elements already written, so every element except the first gets a separator.
      if ( n > 0 ) res += ", ";
      String part = "";
      // Elements of type 1007 get their own POLYHEDRALSURFACE wrapper; the others become bare
      // patch lists, because the J3D_Geometry overload adds no keyword.
      if ( elem.getElemInfo()[1] == 1007 )
        part = "POLYHEDRALSURFACE (" + wktFrom3DPatches(elem) + ")";
      else part = wktFrom3DPatches(elem);
      res += part;
      n++;
      elem = ee.nextElement(type);
    }

    // With no elements this gives GEOMETRYCOLLECTION ().
    return "GEOMETRYCOLLECTION (" + res + ")";
  }

  private String wktFrom3DPatches(Struct struct) throws Exception {
    JGeometry geom = JGeometry.loadJS(struct);
    J3D_Geometry geom3D = new J3D_Geometry(geom.getType(), geom.getSRID(),
                                           geom.getElemInfo(),
                                           geom.getOrdinatesArray());
    // A geometry with no elements gives POLYHEDRALSURFACE ().
    return "POLYHEDRALSURFACE (" + wktFrom3DPatches(geom3D) + ")";
  }

  private String wktFrom3DPatches(J3D_Geometry geom3D) throws Exception {
    ElementExtractor ee = new ElementExtractor(geom3D);
    int[]     type = new int[1];
    J3D_Geometry elem = ee.nextElement(type);
    String res = "";
    int    n = 0;
    while ( elem != null ) {
      if ( n > 0 ) res += ", ";
      String part = "";
      // Elements of type 1006 are flattened: their patches join this same list instead of nesting.
      if ( elem.getElemInfo()[1] == 1006 )
        part = wktFrom3DPatches(elem);
      else part = new String(wkt.fromJGeometry(elem));
      // Strip the POLYGON keyword so that only the patch coordinates remain
      if ( part.startsWith("POLYGON ") )
        part = part.substring(8);
      // After the strip, POLYGON ((0 0 0, 1 0 0, 1 1 0, 0 0 0)) adds ((0 0 0, 1 0 0, 1 1 0, 0 0
      // 0)) as one patch.
      res += part;
      n++;
      elem = ee.nextElement(type);
    }

    return res;
  }

  /**
   * Oracle Spatial extension for well-known text (WKT).
   */
  private WKT wkt = new WKT();
}
