/*
 * Replacement for a part of Java Advanced Imaging, which no registry here serves: the result of
 * JAI.create, answering for the image it holds.
 */
package javax.media.jai;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.SampleModel;

public class RenderedOp {
  private final BufferedImage image;

  public RenderedOp(BufferedImage image) {
    this.image = image;
  }

  public int getNumXTiles() {return image.getNumXTiles();}

  public int getNumYTiles() {return image.getNumYTiles();}

  public int getTileWidth() {return image.getTileWidth();}

  public int getTileHeight() {return image.getTileHeight();}

  public Raster getTile(int x, int y) {return image.getTile(x, y);}

  public SampleModel getSampleModel() {return image.getSampleModel();}

  public ColorModel getColorModel() {return image.getColorModel();}

  public int getNumBands() {return image.getSampleModel().getNumBands();}

  public int getWidth() {return image.getWidth();}

  public int getHeight() {return image.getHeight();}

  public int getMinX() {return image.getMinX();}

  public int getMinY() {return image.getMinY();}
}
