/*
 * Replacement for a part of Oracle's Spatial Java API (sdoapi), which no registry here serves:
 * walks the top-level elements of a geometry. A geometry that is one single solid (1007) or
 * surface (1006) gives its parts instead: the surfaces of the solid, the rings of the surface.
 */
package oracle.spatial.geometry;

public class ElementExtractor {
  private final J3D_Geometry geom;
  private int t;

  public ElementExtractor(J3D_Geometry geom) {
    this.geom = geom;
    int[] info = geom.getElemInfo();
    boolean single = info != null && geom.next(0) == geom.triplets();
    t = single && (info[1] == 1006 || (info[1] == 1007 && info[2] == 1)) ? 1
      : single && info[1] == 1007 ? geom.triplets() : 0;
  }

  /**
   * @param type receives the element type of the element returned
   * @return the next element, or null after the last one
   */
  public J3D_Geometry nextElement(int[] type) {
    if ( geom.getElemInfo() == null || t >= geom.triplets() ) return null;
    int next = geom.next(t);
    J3D_Geometry elem = (J3D_Geometry) geom.element(t, next);
    type[0] = elem.getElemInfo()[1];
    t = next;
    return elem;
  }
}
