/*
 * Stand-in for the client half of Oracle's GeoRaster server feature (see JGeoRaster).
 */
package oracle.spatial.georaster.rasterio;

import javax.media.jai.RenderedOp;

public class GeoRasterAdapter {
  /** The image as read: ImageIO already gives bands in their own order. */
  public static RenderedOp fixOrdBandOffset(RenderedOp image) {
    return image;
  }
}
