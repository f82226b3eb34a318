/*
 * Stand-in for the client half of Oracle's GeoRaster server feature (sdogr), which no registry
 * here serves: with the members this project calls. Reading a stored raster works on the raster
 * data table; storing one writes its blocks there and the raster into its row, through the
 * connection of the GeoRaster value, with the database stand-in's standin.Sdo.storeGeoRaster.
 */
package oracle.spatial.georaster;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Struct;

import oracle.spatial.geometry.JGeometry;
import oracle.spatial.georaster.image.GeoRasterImage;
import oracle.spatial.util.Util;
import oracle.sql.BLOB;
import oracle.sql.NUMBER;
import oracle.sql.STRUCT;
import standin.Sdo;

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
    conn = geoRaster.getJavaSqlConnection();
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

  /** Writes raster type and metadata text into the row that holds this raster. */
  public void storeToDB() throws SQLException {
    Sdo.storeGeoRaster(conn, conn.createStruct("MDSYS.SDO_GEORASTER", new Object[] {
      BigDecimal.valueOf(rasterType), null, rasterDataTable, rasterID.bigDecimalValue(),
      meta.toString()}));
  }

  /** The raster blocks of a GeoRaster being loaded. */
  public class RasterObject {
    /**
     * A block's BLOB: what is written to its stream is stored as the block's row of the raster
     * data table, BLOCKMBR the rectangle mbr, when the stream is closed.
     */
    public BLOB initRasterBlock(int pyramidLevel, int bandBlock, int rowBlock, int columnBlock,
                                JGeometry mbr) throws SQLException {
      return new BLOB() {
        @Override
        public OutputStream getBinaryOutputStream() {
          return new ByteArrayOutputStream() {
            @Override
            public void close() throws IOException {
              try (PreparedStatement ps = conn.prepareStatement(
                     "INSERT INTO " + Util.enquoteNameSQLName(conn, rasterDataTable) +
                     " (RASTERID, PYRAMIDLEVEL, BANDBLOCKNUMBER, ROWBLOCKNUMBER, " +
                     "COLUMNBLOCKNUMBER, BLOCKMBR, RASTERBLOCK) VALUES (?, ?, ?, ?, ?, " +
                     "SDO_GEOMETRY(2003, NULL, NULL, SDO_ELEM_INFO_ARRAY(1, 1003, 3), " +
                     "SDO_ORDINATE_ARRAY(?, ?, ?, ?)), ?)")) {
                double[] corners = mbr.getOrdinatesArray();
                Object[] values = {rasterID.bigDecimalValue(), pyramidLevel, bandBlock, rowBlock,
                  columnBlock, corners[0], corners[1], corners[2], corners[3], toByteArray()};
                for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
                ps.executeUpdate();
              }
              catch (SQLException ex) {throw new IOException(ex);}
            }
          };
        }

        @Override
        public int getBufferSize() {return 8192;}
      };
    }
  }
}
