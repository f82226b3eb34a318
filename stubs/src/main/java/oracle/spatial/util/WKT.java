/*
 * Replacement for a part of Oracle's Spatial Java API (sdoutl), which no registry here serves:
 * OGC well-known text of a geometry. Every dimension is written, with no Z keyword; arcs,
 * circles and NURBS curves have no text and throw.
 */
package oracle.spatial.util;

import java.math.BigDecimal;

import oracle.spatial.geometry.JGeometry;

public class WKT {
  public byte[] fromJGeometry(JGeometry geom) {
    return text(geom).getBytes();
  }

  private String text(JGeometry geom) {
    JGeometry[] elems = geom.getElements();
    String name;
    switch (geom.getType()) {
      case 1: return "POINT " + body(geom);
      case 2: name = "LINESTRING"; break;
      case 3: name = "POLYGON"; break;
      case 4:
        String res = "";
        for ( JGeometry elem : elems ) res += (res.isEmpty() ? "" : ", ") + text(elem);
        return "GEOMETRYCOLLECTION (" + res + ")";
      case 5: name = "MULTIPOINT"; break;
      case 6: name = "MULTILINESTRING"; break;
      case 7: name = "MULTIPOLYGON"; break;
      default: throw new IllegalArgumentException("no WKT for type " + geom.getType());
    }
    if ( geom.getType() < 5 ) return name + " " + body(elems[0]);
    String res = "";
    for ( JGeometry elem : elems ) res += (res.isEmpty() ? "" : ", ") + body(elem);
    return name + " (" + res + ")";
  }

  /**
   * The parenthesized coordinates of one element: point, line or polygon with its holes; the
   * points of a multipoint element, each in parentheses.
   */
  private String body(JGeometry elem) {
    int dim = elem.getDimensions();
    int[] info = elem.getElemInfo();
    double[] o = elem.getOrdinatesArray();
    if ( info == null ) {
      double[] p = elem.getMBR();
      return "(" + coords(java.util.Arrays.copyOf(p, dim), 0, dim, dim) + ")";
    }
    if ( elem.getType() == 5 ) {
      String res = "";
      for ( int j = 0; j < o.length; j += dim )
        res += (res.isEmpty() ? "(" : ", (") + coords(o, j, j + dim, dim) + ")";
      return res;
    }
    String res = "";
    for ( int t = 0; t < info.length; t += 3 ) {
      int from = info[t] - 1, to = t + 3 < info.length ? info[t + 3] - 1 : o.length;
      int etype = info[t + 1], interp = info[t + 2];
      String part;
      if ( (etype % 1000 == 3 || etype == 1) && interp == 1 || etype == 2 && interp == 1 )
        part = coords(o, from, to, dim);
      else if ( etype % 1000 == 3 && interp == 3 && dim == 2 ) {
        double[] r = {o[from], o[from + 1], o[from + 2], o[from + 1], o[from + 2], o[from + 3],
                      o[from], o[from + 3], o[from], o[from + 1]};
        part = coords(r, 0, r.length, 2);
      }
      else throw new IllegalArgumentException("no WKT for element " + etype + "/" + interp);
      res += (res.isEmpty() ? "" : ", ") + (elem.getType() == 3 ? "(" + part + ")" : part);
    }
    return "(" + res + ")";
  }

  private static String coords(double[] o, int from, int to, int dim) {
    StringBuilder sb = new StringBuilder();
    for ( int j = from; j < to; j++ ) {
      if ( j > from ) sb.append((j - from) % dim == 0 ? ", " : " ");
      sb.append(BigDecimal.valueOf(o[j]).stripTrailingZeros().toPlainString());
    }
    return sb.toString();
  }
}
