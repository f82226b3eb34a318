/*
 * Replacement for a part of Java Advanced Imaging, which no registry here serves: the "stream"
 * operation, reading the image with javax.imageio.
 */
package javax.media.jai;

import java.awt.image.renderable.ParameterBlock;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

public class JAI {
  /** Reads the image from the stream in the parameter block's source or parameter 0. */
  public static RenderedOp create(String operation, ParameterBlock params) {
    if (!operation.equalsIgnoreCase("stream"))
      throw new IllegalArgumentException("operation " + operation + " not supported");
    Object stream = params.getNumSources() > 0 ? params.getSource(0) : params.getObjectParameter(0);
    try {
      return new RenderedOp(ImageIO.read((InputStream) stream));
    }
    catch (IOException ex) {
      throw new UncheckedIOException(ex);
    }
  }
}
