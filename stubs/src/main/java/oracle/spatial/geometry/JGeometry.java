/*
 * Replacement for a part of Oracle's Spatial Java API (sdoapi), which no registry here serves:
 * written from its callers in this project and from Oracle's published SDO_GEOMETRY format, with
 * only the members the project calls. SDO_GTYPE is DLTT (D dimensions, L measure dimension, TT
 * type); SDO_ELEM_INFO holds triplets (1-based ordinate offset, element type, interpretation).
 */
package oracle.spatial.geometry;

import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.sql.Array;
import java.sql.SQLException;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.List;

public class JGeometry {
  protected int gtype;
  protected int srid;
  /** SDO_POINT (x, y, z), used when there is no element info. */
  protected double[] point;
  protected int[] elemInfo;
  protected double[] ordinates;

  /**
   * @param gtype full DLTT, or a bare type 1 to 9 for two dimensions
   */
  public JGeometry(int gtype, int srid, int[] elemInfo, double[] ordinates) {
    this.gtype = gtype < 100 ? 2000 + gtype : gtype;
    this.srid = srid;
    this.elemInfo = elemInfo;
    this.ordinates = ordinates;
  }

  /** A rectangle polygon from its two corners. */
  public JGeometry(double minX, double minY, double maxX, double maxY, int srid) {
    this(2003, srid, new int[] {1, 1003, 3}, new double[] {minX, minY, maxX, maxY});
  }

  /** Reads an SDO_GEOMETRY value: gtype, srid, point, element info, ordinates. */
  public static JGeometry loadJS(Struct struct) throws SQLException {
    Object[] attr = struct.getAttributes();
    int gtype = ((Number) attr[0]).intValue();
    int srid = attr[1] == null ? 0 : ((Number) attr[1]).intValue();
    double[] ords = numbers((Array) attr[4]);
    double[] info = numbers((Array) attr[3]);
    int[] elemInfo = null;
    if ( info != null ) {
      elemInfo = new int[info.length];
      for ( int i = 0; i < info.length; i++ ) elemInfo[i] = (int) info[i];
    }
    JGeometry geom = new JGeometry(gtype, srid, elemInfo, ords);
    if ( attr[2] != null && elemInfo == null ) {
      Object[] p = ((Struct) attr[2]).getAttributes();
      geom.point = new double[p.length];
      for ( int i = 0; i < p.length; i++ )
        geom.point[i] = p[i] == null ? Double.NaN : ((Number) p[i]).doubleValue();
    }
    return geom;
  }

  private static double[] numbers(Array array) throws SQLException {
    if ( array == null ) return null;
    Object[] values = (Object[]) array.getArray();
    double[] res = new double[values.length];
    for ( int i = 0; i < values.length; i++ ) res[i] = ((Number) values[i]).doubleValue();
    return res;
  }

  public int getType() {return gtype % 100;}

  public int getSRID() {return srid;}

  public int getDimensions() {return gtype / 1000;}

  public boolean isLRSGeometry() {return gtype / 100 % 10 > 0;}

  public int[] getElemInfo() {return elemInfo;}

  public double[] getOrdinatesArray() {return ordinates;}

  public boolean isPoint() {return getType() == 1;}

  public boolean isMultiPoint() {return getType() == 5;}

  public Point2D getJavaPoint() {
    double[] p = point != null ? point : ordinates;
    return new Point2D.Double(p[0], p[1]);
  }

  public Point2D[] getJavaPoints() {
    if ( !isMultiPoint() ) return null;
    int dim = getDimensions();
    Point2D[] pts = new Point2D[ordinates.length / dim];
    for ( int k = 0; k < pts.length; k++ )
      pts[k] = new Point2D.Double(ordinates[k * dim], ordinates[k * dim + 1]);
    return pts;
  }

  /** The mins of every dimension, then the maxs; curves are measured on their shape. */
  public double[] getMBR() {
    int dim = getDimensions();
    double[] ords = point != null ? point : ordinates;
    double[] mbr = new double[2 * dim];
    for ( int d = 0; d < dim; d++ ) {
      mbr[d] = Double.POSITIVE_INFINITY;
      mbr[dim + d] = Double.NEGATIVE_INFINITY;
      for ( int j = d; j < ords.length; j += (point != null ? ords.length : dim) ) {
        mbr[d] = Math.min(mbr[d], ords[j]);
        mbr[dim + d] = Math.max(mbr[dim + d], ords[j]);
      }
    }
    if ( hasCurves() ) {
      Rectangle2D bounds = createShape().getBounds2D();
      mbr[0] = bounds.getMinX();
      mbr[1] = bounds.getMinY();
      mbr[dim] = bounds.getMaxX();
      mbr[dim + 1] = bounds.getMaxY();
    }
    return mbr;
  }

  private boolean hasCurves() {
    for ( int t = 0; elemInfo != null && t < elemInfo.length; t += 3 ) {
      int etype = elemInfo[t + 1] % 1000, interp = elemInfo[t + 2];
      if ( (etype == 2 && interp > 1) || (etype == 3 && (interp == 2 || interp == 4)) )
        return true;
    }
    return false;
  }

  /** One geometry per top-level element; a ring with its holes is one. */
  public JGeometry[] getElements() {
    if ( elemInfo == null ) return new JGeometry[] {this};
    List<JGeometry> elems = new ArrayList<>();
    for ( int t = 0; t < triplets(); t = next(t) ) elems.add(element(t, next(t)));
    return elems.toArray(new JGeometry[0]);
  }

  int triplets() {return elemInfo.length / 3;}

  private int etype(int t) {return elemInfo[3 * t + 1];}

  private int interp(int t) {return elemInfo[3 * t + 2];}

  /** The triplet after the element that starts at triplet t, with its parts and holes. */
  int next(int t) {
    int etype = etype(t), n = triplets();
    if ( etype == 1007 ) {
      int j = t + 1;
      while ( interp(t) == 1 && j < n && etype(j) != 1007 ) j++;
      return j;
    }
    if ( etype == 1006 ) {
      int j = t + 1;
      for ( int k = 0; k < interp(t) && j < n; k++ ) j = next(j);
      return j;
    }
    int j = t + 1 + (etype == 4 || etype % 1000 == 5 ? interp(t) : 0);
    if ( etype == 1003 || etype == 1005 || etype == 3 || etype == 5 )
      while ( j < n && (etype(j) == 2003 || etype(j) == 2005) )
        j += 1 + (etype(j) == 2005 ? interp(j) : 0);
    return j;
  }

  /** The element of triplets from to to, with its own gtype, rebased offsets and ordinates. */
  JGeometry element(int from, int to) {
    int dim = getDimensions();
    int start = elemInfo[3 * from] - 1;
    int end = to < triplets() ? elemInfo[3 * to] - 1 : ordinates.length;
    int etype = etype(from) % 1000, type;
    if ( etype == 1 ) type = interp(from) > 1 ? 5 : 1;
    else if ( etype == 2 || etype == 4 ) type = 2;
    else if ( etype == 7 ) type = 8;
    else type = 3;
    int[] info = new int[3 * (to - from)];
    for ( int i = 0; i < info.length; i++ ) {
      info[i] = elemInfo[3 * from + i];
      if ( i % 3 == 0 ) info[i] -= start;
    }
    double[] ords = java.util.Arrays.copyOfRange(ordinates, start, end);
    return make(dim * 1000 + gtype / 100 % 10 * 100 + type, srid, info, ords);
  }

  /** A geometry of this class. */
  JGeometry make(int gtype, int srid, int[] elemInfo, double[] ordinates) {
    return new JGeometry(gtype, srid, elemInfo, ordinates);
  }

  /** A copy with x and y only. */
  public static JGeometry make_2d(JGeometry geom, boolean keepSrid, double tolerance) {
    int dim = geom.getDimensions();
    JGeometry res;
    if ( geom.elemInfo == null ) {
      res = new JGeometry(2000 + geom.getType(), geom.srid, null, null);
      res.point = new double[] {geom.point[0], geom.point[1]};
    }
    else {
      int[] info = geom.elemInfo.clone();
      for ( int i = 0; i < info.length; i += 3 ) info[i] = (info[i] - 1) / dim * 2 + 1;
      double[] ords = new double[geom.ordinates.length / dim * 2];
      for ( int k = 0; k < ords.length / 2; k++ ) {
        ords[2 * k] = geom.ordinates[k * dim];
        ords[2 * k + 1] = geom.ordinates[k * dim + 1];
      }
      res = new JGeometry(2000 + geom.getType(), geom.srid, info, ords);
    }
    if ( !keepSrid ) res.srid = 0;
    return res;
  }

  /**
   * A straight-line approximation of the NURBS curve in the first element: ordinates degree,
   * number of control points, control points with weight, number of knots, knots.
   */
  public static JGeometry getNurbsApprox(JGeometry geom) {
    int dim = geom.getDimensions();
    double[] o = geom.ordinates;
    int p = (int) o[0], n = (int) o[1];
    double[][] ctrl = new double[n][dim + 1];
    for ( int i = 0; i < n; i++ ) {
      double w = o[2 + i * (dim + 1) + dim];
      for ( int d = 0; d < dim; d++ ) ctrl[i][d] = o[2 + i * (dim + 1) + d] * w;
      ctrl[i][dim] = w;
    }
    int k0 = 2 + n * (dim + 1);
    double[] knots = java.util.Arrays.copyOfRange(o, k0 + 1, k0 + 1 + (int) o[k0]);
    int steps = 16 * n;
    double[] ords = new double[(steps + 1) * dim];
    for ( int s = 0; s <= steps; s++ ) {
      double u = knots[p] + (knots[n] - knots[p]) * s / steps;
      double[] c = deBoor(p, n, knots, ctrl, u);
      for ( int d = 0; d < dim; d++ ) ords[s * dim + d] = c[d] / c[dim];
    }
    return geom.make(geom.gtype / 100 * 100 + 2, geom.srid, new int[] {1, 2, 1}, ords);
  }

  private static double[] deBoor(int p, int n, double[] t, double[][] ctrl, double u) {
    int k = p;
    while ( k < n - 1 && u >= t[k + 1] ) k++;
    double[][] d = new double[p + 1][];
    for ( int j = 0; j <= p; j++ ) d[j] = ctrl[j + k - p].clone();
    for ( int r = 1; r <= p; r++ )
      for ( int j = p; j >= r; j-- ) {
        double a = (u - t[j + k - p]) / (t[j + 1 + k - r] - t[j + k - p]);
        for ( int c = 0; c < d[j].length; c++ ) d[j][c] = (1 - a) * d[j - 1][c] + a * d[j][c];
      }
    return d[p];
  }

  /** The geometry as a path of x and y: lines, rings, arcs, rectangles and circles. */
  public GeneralPath createShape() {
    GeneralPath path = new GeneralPath(Path2D.WIND_EVEN_ODD);
    if ( elemInfo == null ) return path;
    for ( int t = 0; t < triplets(); t++ ) {
      int etype = etype(t) % 1000, interp = interp(t);
      if ( etype == 2 && interp == 3 ) {
        JGeometry line = getNurbsApprox(element(t, t + 1));
        line.draw(path, 0, line.ordinates.length + 1, true);
      }
      else if ( etype == 2 || etype == 3 || (etype == 7 && interp == 3) )
        draw(path, t, end(t), true);
      else if ( etype == 4 || etype == 5 ) {
        // sub-elements share their end points: each runs to the first point of the next
        for ( int k = 1; k <= interp; k++ )
          draw(path, t + k, k < interp ? elemInfo[3 * (t + k + 1)] + getDimensions()
                                       : end(t + interp), k == 1);
        if ( etype == 5 ) path.closePath();
        t += interp;
      }
    }
    return path;
  }

  /** The ordinate offset (1-based) after triplet t's own ordinates. */
  private int end(int t) {
    for ( int j = t + 1; j < triplets(); j++ )
      if ( elemInfo[3 * j] > elemInfo[3 * t] ) return elemInfo[3 * j];
    return ordinates.length + 1;
  }

  /** Draws triplet t's ordinates up to the 1-based offset end into the path. */
  private void draw(GeneralPath path, int t, int end, boolean move) {
    int dim = getDimensions(), from = elemInfo[3 * t] - 1, to = end - 1;
    int etype = etype(t) % 1000, interp = interp(t);
    double[] o = ordinates;
    if ( etype == 7 || (etype == 3 && interp == 3) ) {
      double x0 = o[from], y0 = o[from + 1], x1 = o[from + dim], y1 = o[from + dim + 1];
      path.moveTo(x0, y0);
      path.lineTo(x1, y0);
      path.lineTo(x1, y1);
      path.lineTo(x0, y1);
    }
    else if ( etype == 3 && interp == 4 )
      arc(path, o[from], o[from + 1], o[from + dim], o[from + dim + 1],
          o[from + 2 * dim], o[from + 2 * dim + 1], true);
    else {
      if ( move ) path.moveTo(o[from], o[from + 1]);
      else path.lineTo(o[from], o[from + 1]);
      if ( interp == 2 )
        for ( int j = from + dim; j + dim < to; j += 2 * dim )
          arc(path, o[j - dim], o[j - dim + 1], o[j], o[j + 1], o[j + dim], o[j + dim + 1],
              false);
      else
        for ( int j = from + dim; j < to; j += dim ) path.lineTo(o[j], o[j + 1]);
    }
    if ( etype == 3 || etype == 7 ) path.closePath();
  }

  /** A circular arc (or the whole circle) through three points, as short straight lines. */
  private static void arc(GeneralPath path, double x1, double y1, double x2, double y2,
                          double x3, double y3, boolean circle) {
    double d = 2 * (x1 * (y2 - y3) + x2 * (y3 - y1) + x3 * (y1 - y2));
    double s1 = x1 * x1 + y1 * y1, s2 = x2 * x2 + y2 * y2, s3 = x3 * x3 + y3 * y3;
    double cx = (s1 * (y2 - y3) + s2 * (y3 - y1) + s3 * (y1 - y2)) / d;
    double cy = (s1 * (x3 - x2) + s2 * (x1 - x3) + s3 * (x2 - x1)) / d;
    double r = Math.hypot(x1 - cx, y1 - cy);
    double a1 = Math.atan2(y1 - cy, x1 - cx);
    double a2 = ccw(a1, Math.atan2(y2 - cy, x2 - cx));
    double a3 = ccw(a1, Math.atan2(y3 - cy, x3 - cx));
    double sweep = circle ? 2 * Math.PI : a2 < a3 ? a3 : a3 - 2 * Math.PI;
    if ( circle && d < 0 ) sweep = -sweep;
    int steps = 64;
    if ( circle ) path.moveTo(x1, y1);
    for ( int k = 1; k <= steps; k++ ) {
      if ( !circle && k == steps ) path.lineTo(x3, y3);
      else {
        double a = a1 + sweep * k / steps;
        path.lineTo(cx + r * Math.cos(a), cy + r * Math.sin(a));
      }
    }
    if ( circle ) path.closePath();
  }

  /** The angle a, counterclockwise from angle from, in [0, 2 pi). */
  private static double ccw(double from, double a) {
    double res = a - from;
    while ( res < 0 ) res += 2 * Math.PI;
    return res;
  }
}
