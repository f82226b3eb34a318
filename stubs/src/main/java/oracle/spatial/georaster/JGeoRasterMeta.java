/*
 * Stand-in for the client half of Oracle's GeoRaster server feature (see JGeoRaster): the
 * metadata of a GeoRaster being loaded, held in memory until JGeoRaster.storeToDB writes it as
 * the text below.
 */
package oracle.spatial.georaster;

import java.util.Arrays;

public class JGeoRasterMeta {
  private int rasterType;
  private String rasterSpec;
  private final RasterInfo rasterInfo = new RasterInfo();
  private final ObjectInfo objectInfo = new ObjectInfo();
  private SpatialReferenceInfo spatialReferenceInfo;

  public void init(int rasterType, String rasterSpec) {
    this.rasterType = rasterType;
    this.rasterSpec = rasterSpec;
  }

  public RasterInfo getRasterInfo() {
    return rasterInfo;
  }

  public ObjectInfo getObjectInfo() {
    return objectInfo;
  }

  /** Null until initSpatialReferenceInfo is called. */
  public SpatialReferenceInfo getSpatialReferenceInfo() {
    return spatialReferenceInfo;
  }

  public void initSpatialReferenceInfo() {
    spatialReferenceInfo = new SpatialReferenceInfo();
  }

  /** The metadata as XML text: what was set, world file and model SRID when given. */
  @Override
  public String toString() {
    SpatialReferenceInfo ref = spatialReferenceInfo;
    return "<georasterMetadata><objectInfo><rasterType>" + rasterType + "</rasterType><defaultRed>"
      + objectInfo.red + "</defaultRed><defaultGreen>" + objectInfo.green + "</defaultGreen>"
      + "<defaultBlue>" + objectInfo.blue + "</defaultBlue></objectInfo><rasterInfo><rasterSpec>"
      + rasterSpec + "</rasterSpec><pyramidType>" + rasterInfo.pyramidType + "</pyramidType>"
      + "</rasterInfo>" + (ref == null ? "" : "<spatialReferenceInfo><isReferenced>"
      + ref.referenced + "</isReferenced>" + (ref.modelSRID == 0 ? "" : "<modelSRID>"
      + ref.modelSRID + "</modelSRID>") + (ref.worldFile == null ? "" : "<worldFile>"
      + Arrays.toString(ref.worldFile) + "</worldFile>") + "</spatialReferenceInfo>")
      + "</georasterMetadata>";
  }

  public static class RasterInfo {
    private String pyramidType;

    public void setPyramidType(String pyramidType) {
      this.pyramidType = pyramidType;
    }
  }

  /** The bands shown as red, green and blue, from 1. */
  public static class ObjectInfo {
    private int red, green, blue;

    public void setDefaultRed(int band) {
      red = band;
    }

    public void setDefaultGreen(int band) {
      green = band;
    }

    public void setDefaultBlue(int band) {
      blue = band;
    }
  }

  /** The world file transformation (A to F) and the model SRID. */
  public static class SpatialReferenceInfo {
    private double[] worldFile;
    private boolean referenced;
    private int modelSRID;

    public void setWorldFile(double a, double b, double c, double d, double e, double f) {
      worldFile = new double[] {a, b, c, d, e, f};
    }

    public void setReferenced(boolean referenced) {
      this.referenced = referenced;
    }

    public void setModelSRID(int srid) {
      modelSRID = srid;
    }
  }
}
