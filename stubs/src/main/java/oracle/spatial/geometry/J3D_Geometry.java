/*
 * Replacement for a part of Oracle's Spatial Java API (sdoapi), which no registry here serves:
 * a geometry whose bare type (1 to 9) means three dimensions. See JGeometry.
 */
package oracle.spatial.geometry;

public class J3D_Geometry extends JGeometry {
  public J3D_Geometry(int gtype, int srid, int[] elemInfo, double[] ordinates) {
    super(gtype < 100 ? 3000 + gtype : gtype, srid, elemInfo, ordinates);
  }

  @Override
  JGeometry make(int gtype, int srid, int[] elemInfo, double[] ordinates) {
    return new J3D_Geometry(gtype, srid, elemInfo, ordinates);
  }
}
