/*
 * Shows the level-0 image of a stored GeoRaster in its own window. The data table name and raster
 * ID are taken from attributes 2 and 3 of the struct, which must be a String and a BigDecimal. The
 * object is loaded through JGeoRaster, and a panel sized to the image is packed and centred on the
 * parent.
 */
package dbutil.oracle;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.RenderedImage;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Struct;

import javax.swing.JFrame;
import javax.swing.JPanel;

import oracle.spatial.georaster.JGeoRaster;
import oracle.spatial.georaster.image.GeoRasterImage;
import oracle.sql.NUMBER;

public class RasterFrame extends JFrame
{
  public RasterFrame(Connection db,Struct geoRasterAttr, Component parent) throws Exception
  {
    final Object[]attr=geoRasterAttr.getAttributes();
    String dataTable=(String)attr[2];
    BigDecimal rasterID=(BigDecimal)attr[3];
    setTitle(dataTable+" [RASTERID: "+rasterID+"]");
    JGeoRaster geoRaster=new JGeoRaster(db,dataTable,new NUMBER(rasterID));
    GeoRasterImage grImage=geoRaster.getGeoRasterImageObject();
    // The image is fetched once here; every repaint draws this same image at the panel origin.
    final RenderedImage img=grImage.getRasterImage(0);
    JPanel panel=new JPanel()
    {
      @Override
      public void paintComponent(Graphics g)
      {
        Graphics2D g2=(Graphics2D)g;
        g2.drawRenderedImage(img,null);
      }
    };
    panel.setPreferredSize(new Dimension(img.getWidth(),img.getHeight()));
    add(panel);
    pack();
    setLocationRelativeTo(parent);
  }
}
