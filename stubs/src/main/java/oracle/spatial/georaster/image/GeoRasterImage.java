/*
 * Stand-in for the client half of Oracle's GeoRaster server feature (see JGeoRaster): puts a
 * stored raster together from the blocks in its raster data table (RASTERID, PYRAMIDLEVEL,
 * ROWBLOCKNUMBER, COLUMNBLOCKNUMBER, BLOCKMBR (minRow, minCol, maxRow, maxCol), RASTERBLOCK with
 * pixel-interleaved bytes, 8 bits a band).
 */
package oracle.spatial.georaster.image;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.List;

import oracle.spatial.geometry.JGeometry;
import oracle.spatial.util.Util;
import oracle.sql.NUMBER;

/**
 * Builds one pyramid level of a stored raster: reads that level's blocks, sizes the image from the
 * largest block bounds, takes the band count from the first block's bytes per pixel, copies each
 * block into place, and gives gray below three bands, else sRGB.
 */
public class GeoRasterImage {
  private final Connection conn;
  private final String rasterDataTable;
  private final NUMBER rasterID;

  public GeoRasterImage(Connection conn, String rasterDataTable, NUMBER rasterID) {
    this.conn = conn;
    this.rasterDataTable = rasterDataTable;
    this.rasterID = rasterID;
  }

  /** The raster of a pyramid level, from all its blocks. */
  public RenderedImage getRasterImage(int level) throws Exception {
    List<double[]> mbrs = new ArrayList<>();
    List<byte[]> blocks = new ArrayList<>();
    int width = 0, height = 0;
    try (PreparedStatement ps = conn.prepareStatement(
           "SELECT BLOCKMBR, RASTERBLOCK FROM " + Util.enquoteNameSQLName(conn, rasterDataTable)
           + " WHERE RASTERID = ? AND PYRAMIDLEVEL = ?")) {
      ps.setBigDecimal(1, rasterID.bigDecimalValue());
      ps.setInt(2, level);
      try (ResultSet rs = ps.executeQuery()) {
        while (rs.next()) {
          double[] mbr = JGeometry.loadJS((Struct) rs.getObject(1)).getOrdinatesArray();
          mbrs.add(mbr);
          blocks.add(rs.getBytes(2));
          height = Math.max(height, (int) mbr[2] + 1);
          width = Math.max(width, (int) mbr[3] + 1);
        }
      }
    }
    double[] first = mbrs.get(0);
    int bands = blocks.get(0).length / (int) ((first[2] - first[0] + 1) * (first[3] - first[1] + 1));
    WritableRaster raster = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE, width, height,
                                                           bands, null);
    for (int i = 0; i < blocks.size(); i++) {
      double[] mbr = mbrs.get(i);
      raster.setDataElements((int) mbr[1], (int) mbr[0], (int) (mbr[3] - mbr[1] + 1),
                             (int) (mbr[2] - mbr[0] + 1), blocks.get(i));
    }
    ColorSpace space = ColorSpace.getInstance(bands < 3 ? ColorSpace.CS_GRAY : ColorSpace.CS_sRGB);
    return new BufferedImage(new ComponentColorModel(space, false, false, Transparency.OPAQUE,
                                                     DataBuffer.TYPE_BYTE), raster, false, null);
  }
}
