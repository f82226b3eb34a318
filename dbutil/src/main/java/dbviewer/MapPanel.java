/*
 * Draws a table's geometries on a Swing panel. The constructor merges the envelopes of the given
 * spatial columns and collects the readable shapes of every row. paintComponent renders these
 * shapes into cached line and area images. computeTransform maps the merged envelope onto the
 * panel with one uniform scale, a Y flip and a 5-pixel margin, and it runs again, together with a
 * rebuild of both buffers, whenever the panel size changes. A highlighted geometry is drawn into a
 * new overlay on each paint, and the fill and flip flags choose which buffer is shown and which
 * mirror operation it passes through.
 */
package dbviewer;

import dbutil.SpatialColumnDescription;
import dbutil.TableContent;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.JPanel;

import zaldetia.SpatialResultSet;

/**
 * MapPanel shows a set of spatial objects.
 */
public class MapPanel extends JPanel {
    
	private static final long serialVersionUID = 8045722837727256771L;
	/**
	 * This is the window holding the panel. A MapPanel built later for the same column places its
	 * own frame relative to this one and hides it.
	 */
	private Frame frame;
	/** Objects to be shown. */	
  private Vector<Object> coll;
  /** Envelope of the map. */	
  private Rectangle2D env;
  /** Transformation of original coordinates to the coordinates
      of showing panel. */
  private AffineTransform currAT;
  /** Initial value of AT */
  private AffineTransform initialAT;
  /**
   * Mirror operations for the finished images, indexed [flipX][flipY]. The unflipped entry [0][0]
   * is left null.
   */
  private AffineTransformOp[][] rasterAT;
  /** Buffer for the line image. */
  private BufferedImage lineBuffer = null;
  /** Buffer for the area image. */
  private BufferedImage areaBuffer = null;
  /* Flag that indicates the fill mode. False means that only lines are drawn. */
  private boolean fill = true;
  /* Flag that indicates if the coordinates must be mirrored in X */
  private boolean flipX = false;
  /* Flag that indicates if the coordinates must be mirrored in Y */
  private boolean flipY = false;
  /* Current size of the panel */
  private int width, height;

  /** The current highlighted geometry. */
  private Object highlightGeom = null;
  
  /** The given color for area objects. */
  private final Color FILL_COLOR  = new Color(180, 250, 110, 160);
  /** The given color for highlighted area objects. */
  private final Color HFILL_COLOR = new Color(250, 210, 110, 160);

  /** Sets the geometries and calculates the transformation.
   * @param content content used for geometries
   * @param cols columns used for geometries
   */
  public MapPanel(Frame frame, TableContent content, SpatialColumnDescription[] cols) {
    this.frame = frame;
    setName("MapPanel");
    setLayout(null);
    setBackground(Color.white);
    // The first non-null envelope is cloned, so that adding later envelopes to the union does not
    // change the column's own rectangle.
    for (int i = 0; i < cols.length; i++) {
      if (env == null) {
        if (cols[i].getEnvelope() != null)
          env = (Rectangle2D)cols[i].getEnvelope().clone();
      }
      else {
        if (cols[i].getEnvelope() != null)
          env.add(cols[i].getEnvelope());
      }
      // A column that is already shown in another map has that map's frame hidden before the
      // column is pointed at this panel.
      if (cols[i].getMap() != null) {
    	  Frame f = ((MapPanel)cols[i].getMap()).frame;
    	  if (f != null) {
    		  this.frame.setLocationRelativeTo(f);
    		  f.setVisible(false);
    	  }
      }
      cols[i].setMap(this);
    }
    // Without any envelope there is nothing to scale to, so construction fails.
    if (env == null)
      throw new IllegalArgumentException("MapPanel: all envelopes are null.");
    coll = new Vector<>();
    // Every row is cast to SpatialResultSet. Shapes that are null or throw on reading are skipped,
    // so coll can hold fewer entries than rows times columns.
    for (int k = 0; k < content.getRowCount(); k++) {
      SpatialResultSet row = (SpatialResultSet)content.getRow(k);
      for (int i = 0; i < cols.length; i++) {
        Object shape = null;
        try {
          shape = row.getShape(cols[i].getPosition());
        }
        catch (Exception ex) {
        }
        if (shape != null) {
          coll.add(shape);
        }
      }
    }
  }
  
  /**
   * This needs a laid-out panel. It records width and height so that paintComponent can detect a
   * resize.
   */
  private void computeTransform() {

    width = getWidth();
    height = getHeight();
    
    // These values leave a 5-pixel margin on each side.
    int w = width - 10;
    int h = height - 10;

    double minX = env.getMinX();
    double maxX = env.getMaxX();
    // A degenerate extent, such as a single point, is widened to 1 so that the scale below does
    // not divide by zero.
    if (minX == maxX) maxX += 1.0;
    final double mapWidth = maxX - minX;
    double minY = env.getMinY();
    double maxY = env.getMaxY();
    if (minY == maxY) maxY += 1.0;
    final double mapHeight = maxY - minY;
    double xscale = w/mapWidth;
    double yscale = h/mapHeight;
    // The smaller factor keeps the aspect ratio. For example, a 490×290 area and a 100×50 map give
    // 4.9 and 5.8, so 4.9 is used.
    final double scale = (xscale < yscale) ? xscale : yscale;
    
    // The steps are: move the min corner to the origin, scale, mirror Y about h/2 so that larger y
    // goes up, then add the margin. Tracing y, this gives y' = h − scale·(y − minY) + 5, so minY
    // lands at the bottom margin.
    initialAT = new AffineTransform(1.0, 0.0, 0.0, 1.0, -minX, -minY);
    initialAT.preConcatenate(new AffineTransform(scale, 0.0, 0.0, scale, 0.0, -h/2));
    initialAT.preConcatenate(new AffineTransform(1.0f, 0.0f, 0.0f, -1.0f, 0.0f, h/2));
    initialAT.preConcatenate(new AffineTransform(1.0f, 0.0f, 0.0f, 1.0f, 5, 5));
    
    // All drawing uses currAT, which starts as a copy of the initial transform.
    currAT = (AffineTransform)initialAT.clone();

    // Each mirror reflects about the full panel width or height, so a flipped image still covers
    // the panel exactly.
    rasterAT = new AffineTransformOp[2][2];
    rasterAT[0][0] = null;
    rasterAT[1][0] = new AffineTransformOp(new AffineTransform(-1.0f, 0.0f, 0.0f,  1.0f, width, 0), null);
    rasterAT[0][1] = new AffineTransformOp(new AffineTransform( 1.0f, 0.0f, 0.0f, -1.0f, 0, height), null);
    rasterAT[1][1] = new AffineTransformOp(new AffineTransform(-1.0f, 0.0f, 0.0f, -1.0f, width, height), null);
  }

  public Rectangle2D getEnvelope() {
    return env;
  }
  
  public Frame getFrame() {
    return frame;
  }
  
  /* Highlights a geometry */
  public void highlightShape(Object g) { 
    // A repaint is enough, because the highlight is not cached and is drawn on every paint.
    highlightGeom = g;
    repaint();
  }
    
  /* Transforms an spatial object to the Java Shape object for drawing */
  private Shape[] toShape(Object obj, AffineTransform currAT) {
    // Areas and paths are transformed whole, and points become 4-pixel circles around their
    // transformed position. Point2D[] is tested before Object[] because it is also an Object[]. An
    // unsupported element becomes a null entry, which callers skip, and an unsupported top-level
    // object gives an empty array.
    if (obj instanceof Area)
      return new Shape[] { ((Area)obj).createTransformedArea(currAT) };
    else if (obj instanceof GeneralPath)
      return new Shape[] { ((GeneralPath)obj).createTransformedShape(currAT) };
    else if (obj instanceof Point2D) {
      Point2D point = (Point2D)obj;
      Point2D newPoint = currAT.transform(point, null);
      return new Shape[] { new Ellipse2D.Double(newPoint.getX()-2, newPoint.getY()-2, 4, 4) };
    }
    else if (obj instanceof Point2D[]) {
      Point2D[] points = (Point2D[]) obj;
      Shape[] shapes = new Shape[points.length];
      for (int j = 0; j < points.length; j++) {
        Point2D newPoint = currAT.transform(points[j], null);
        shapes[j] = new Ellipse2D.Double(newPoint.getX()-2, newPoint.getY()-2, 4, 4);
      }
      return shapes;
    }
    else if (obj instanceof Object[]) {
      Object[] patches = (Object[])obj;
      Shape[] shapes = new Shape[patches.length];
      for (int j = 0; j < patches.length; j++) {
        if (patches[j] instanceof Area)
          shapes[j] = ((Area)patches[j]).createTransformedArea(currAT);
        else if (patches[j] instanceof GeneralPath)
          shapes[j] = ((GeneralPath)patches[j]).createTransformedShape(currAT);
        else if (patches[j] instanceof Point2D) {
          Point2D point = (Point2D)patches[j];
          Point2D newPoint = currAT.transform(point, null);
          shapes[j] = new Ellipse2D.Double(newPoint.getX()-2, newPoint.getY()-2, 4, 4);
        }
        else if (patches[j] instanceof Point2D[]) {
          // The points of a multipoint element, drawn as one path of small circles
          GeneralPath path = new GeneralPath();
          for (Shape point : toShape(patches[j], currAT))
            path.append(point, false);
          shapes[j] = path;
        }
        else
          System.out.println(patches[j].getClass().getName() + " not supported for decomposed shapes");
      }
      return shapes;
    }
    return new Shape[0];
  }
  
  /** Draws all geometries onto the panel.  */
  @Override
  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    // The buffers are rebuilt only on the first paint or after a resize. Otherwise the cached
    // images are reused.
    if (lineBuffer == null || getWidth() != width || getHeight() != height) {
      computeTransform();

      // Lines and fills go to separate images, so switching the fill mode needs no redraw of the
      // geometries.
      lineBuffer = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
      areaBuffer = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
      Graphics2D pg = (Graphics2D)lineBuffer.getGraphics();
      Graphics2D ag = (Graphics2D)areaBuffer.getGraphics();

      Shape[] shapes;
      for (int i = 0; i < coll.size(); i++) {
        {
          shapes = toShape(coll.elementAt(i), currAT);
          for (int j = 0; j < shapes.length; j++) {
            if (shapes[j] != null) {
            	pg.setColor(Color.BLACK);
            	pg.draw(shapes[j]);
              // Only Area shapes are filled. Paths and points appear as outlines only.
              if (shapes[j] instanceof Area) {
                ag.setColor(FILL_COLOR);
                ag.fill(shapes[j]);
              }
            }
          }
        }
      }
      pg.setColor(Color.BLACK);
      pg.drawRect(0, 0, width-1, height-1);
      
      // Copying the line image over the fills makes areaBuffer the combined picture, with the
      // outlines on top.
      ag.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
      ag.drawImage(lineBuffer, 0, 0, null);
    }
    // The overlay is rebuilt on each call, so changing the highlight never touches the cached
    // buffers.
    BufferedImage highlightBuffer = null;
    if (highlightGeom != null) {
      highlightBuffer = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
      Graphics2D hg = (Graphics2D)highlightBuffer.getGraphics();
      Shape[] shapes = toShape(highlightGeom, currAT);
      for (int j = 0; j < shapes.length; j++) {
        if (shapes[j] != null) {
          // Highlighted areas are filled only in fill mode, but the 3-pixel red outline is drawn
          // in both modes.
          if (fill && (shapes[j] instanceof Area)) {
            hg.setColor(HFILL_COLOR);
            hg.fill(shapes[j]);
          }
          hg.setStroke(new BasicStroke(3));
          hg.setColor(Color.RED);
          hg.draw(shapes[j]);
        }
      }
    }
    // The flags select the mirror. For example, flipX true with flipY false uses rasterAT[1][0],
    // which maps x to width − x.
    if (fill) {
    	 ((Graphics2D)g).drawImage(areaBuffer, rasterAT[(flipX ? 1 : 0)][(flipY ? 1 : 0)], 0, 0);
    }
    else {
    	 ((Graphics2D)g).drawImage(lineBuffer, rasterAT[(flipX ? 1 : 0)][(flipY ? 1 : 0)], 0, 0);      
    }
    // The overlay passes through the same mirror so that it lines up with the base image.
    if (highlightBuffer != null) {
        ((Graphics2D)g).setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
        ((Graphics2D)g).drawImage(highlightBuffer, rasterAT[(flipX ? 1 : 0)][(flipY ? 1 : 0)], 0, 0);        
    }
  } // paintComponent

    /* Sets the fill modus of the map. */
    public void setDrawMode(boolean fill) {
      // The setters only repaint, because paintComponent reads the flags on every call.
      this.fill = fill;
      repaint();
    }

    /* Sets the flipping in X axis of the map. */
    public void setXFlipping(boolean flip) {
      flipX = flip;
      repaint();
    }
    /* Sets the flipping in Y axis of the map. */
    public void setYFlipping(boolean flip) {
      flipY = flip;
      repaint();
    }
    
} // class MapPanel
