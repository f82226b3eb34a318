/*
 * Stand-in for the client half of Oracle's GeoRaster server feature (see JGeoRaster).
 */
package oracle.spatial.georaster.rasterio;

import java.awt.image.BufferedImage;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

import javax.media.jai.RenderedOp;

public class GeoRasterAdapter {
  /**
   * The image with its pixel-interleaved bands stored in their own order: ImageIO gives an RGB
   * image as BGR bytes (band offsets 2, 1, 0), these are RGB (0, 1, 2).
   */
  public static RenderedOp fixOrdBandOffset(RenderedOp image) {
    if (!(image.getSampleModel() instanceof PixelInterleavedSampleModel))
      return image;
    Raster raster = image.getTile(0, 0);
    WritableRaster ordered = Raster.createInterleavedRaster(raster.getTransferType(),
      raster.getWidth(), raster.getHeight(), raster.getNumBands(), null);
    ordered.setRect(raster);
    return new RenderedOp(new BufferedImage(image.getColorModel(), ordered, false, null));
  }
}
