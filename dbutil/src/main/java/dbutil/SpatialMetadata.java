package dbutil;

/**
 * Spatial metadata of a geometry column: its SRID and the name and bounds of each dimension.
 */
public class SpatialMetadata {
  protected int srId;
  protected double[] min;
  protected double[] max;
  protected String[] dimName;

  public int getSrId() {
    return srId;
  }

  public double[] getMin() {
    return min;
  }

  public double[] getMax() {
    return max;
  }

  public String[] getDimName() {
    return dimName;
  }
}
