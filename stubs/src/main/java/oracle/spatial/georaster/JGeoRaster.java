/*
 * Stand-in for the client half of Oracle's GeoRaster server feature (sdogr), which no registry
 * here serves and whose server side the database stand-in lacks: with the members this project
 * calls. Reading a stored raster works on the raster data table; storing one needs the server.
 */
package oracle.spatial.georaster;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Struct;

import oracle.spatial.georaster.image.GeoRasterImage;
import oracle.sql.NUMBER;
import oracle.sql.STRUCT;

public class JGeoRaster {
  private Connection conn;
  private String rasterDataTable;
  private NUMBER rasterID;
  private int rasterType;
  private final JGeoRasterMeta meta = new JGeoRasterMeta();

  /** The raster of that ID in the raster data table. */
  public JGeoRaster(Connection conn, String rasterDataTable, NUMBER rasterID) {
    this.conn = conn;
    this.rasterDataTable = rasterDataTable;
    this.rasterID = rasterID;
  }

  /** The raster of an SDO_GEORASTER value, held in memory until stored. */
  public JGeoRaster(STRUCT geoRaster) throws SQLException {
    Object[] attr = ((Struct) geoRaster).getAttributes();
    rasterDataTable = (String) attr[2];
    rasterID = new NUMBER((java.math.BigDecimal) attr[3]);
  }

  public GeoRasterImage getGeoRasterImageObject() {
    return new GeoRasterImage(conn, rasterDataTable, rasterID);
  }

  public JGeoRasterMeta getMetadataObject() {
    return meta;
  }

  public RasterObject getRasterObject() {
    return new RasterObject();
  }

  public void setRasterType(int rasterType) {
    this.rasterType = rasterType;
  }

  /** Writing a raster back needs Oracle's GeoRaster server feature. */
  public void storeToDB() throws SQLException {
    throw new SQLException("storing a GeoRaster needs an Oracle server");
  }

  /** The raster blocks of a GeoRaster being loaded. */
  public static class RasterObject {
    /** Writing a raster block needs Oracle's GeoRaster server feature. */
    public oracle.sql.BLOB initRasterBlock(int pyramidLevel, int bandBlock, int rowBlock,
                                           int columnBlock, oracle.spatial.geometry.JGeometry mbr)
        throws SQLException {
      throw new SQLException("writing raster blocks needs an Oracle server");
    }
  }
}
