/*
 * Tests the Oracle connection dialog and the GeoRaster loader by driving their Swing dialogs as a
 * user would. button() finds a button by its label anywhere in a container tree. answer() clicks
 * through the option panes that pop up, from a background thread, and collects their messages.
 * load() writes an image to a temporary PNG, fills the importer dialog, and clicks OK on the event
 * thread while answer() deals with the message boxes. row(), raster(), blocks() and shown() then
 * read back the stored GeoRaster object, its number of rows in IMAGES_RDT, and its pixels as
 * RasterFrame paints them.
 */
package dbutil.oracle;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import oracle.spatial.georaster.JGeoRaster;
import oracle.spatial.georaster.JGeoRasterMeta;

import org.junit.jupiter.api.Test;

import zaldetia.SpatialConnection;
import zaldetia.oracle.SpatialConnection4Oracle;

class ConnectionDialogAndLoaderTest {
  /**
   * A depth-first search over nested containers that returns the first button with exactly this
   * text, or null.
   */
  private static AbstractButton button(Container container, String text) {
    for (Component c : container.getComponents()) {
      if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
        return (AbstractButton) c;
      // A match inside a nested container is searched for a second time to return it.
      if (c instanceof Container && button((Container) c, text) != null)
        return button((Container) c, text);
    }
    return null;
  }

  private static String connectString(String host, String service) {
    // The dialog is filled and its OK button clicked without being shown.
    ConnectionDialog4Oracle dialog = new ConnectionDialog4Oracle(null,
      ResourceBundle.getBundle("dbutil/ConnectionDialog"));
    dialog.getJHostTextField().setText(host);
    dialog.getJServiceTextField().setText(service);
    dialog.getJUserNameTextField().setText("scott");
    dialog.getJPasswordField().setText("tiger");
    button(dialog, "OK").doClick();
    assertEquals("scott", dialog.getUserName());
    assertEquals("tiger", dialog.getPassword());
    // After OK, the password field is cleared while getPassword still returns the typed value.
    assertEquals("", new String(dialog.getJPasswordField().getPassword()));
    dialog.dispose();
    // The connect string stays readable after dispose.
    return dialog.getConnectString();
  }

  /** Answers the option panes that show next with these buttons, in turn; gives their messages. */
  private static CompletableFuture<List<Object>> answer(String... buttons) {
    // Runs on the common pool, so it can answer modal boxes while the event thread waits in their
    // loops.
    return CompletableFuture.supplyAsync(() -> {
      List<Object> messages = new ArrayList<>();
      for (String text : buttons) {
        JOptionPane pane = null;
        // Polls every 50 ms (50_000_000 ns) for a showing dialog whose first component is a
        // JOptionPane; there is no timeout here, and load() bounds the wait instead.
        while (pane == null) {
          LockSupport.parkNanos(50_000_000);
          for (Window w : Window.getWindows())
            if (w.isShowing() && w instanceof JDialog
                && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
              pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
        }
        // The message is taken before the click, while the pane is still open.
        messages.add(pane.getMessage());
        Window w = SwingUtilities.getWindowAncestor(pane);
        // null: closed with the window's close button
        SwingUtilities.invokeLater(text == null
          ? () -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING))
          : button(pane, text)::doClick);
        while (pane.isShowing()) LockSupport.parkNanos(50_000_000);
      }
      return messages;
    });
  }

  /** Imports the image into IMAGES.RASTER of the row cond names, as the dialog's user does. */
  private static List<Object> load(Connection conn, String cond, BufferedImage image,
                                   String worldFile, String... answers) throws Exception {
    File file = File.createTempFile("raster", ".png");
    file.deleteOnExit();
    ImageIO.write(image, "png", file);
    // ImporterDialog is an inner class and needs a GeoRasterLoader; cond is the row condition
    // passed to the loader.
    GeoRasterLoader.ImporterDialog dialog = new GeoRasterLoader(new JPanel(),
      new SpatialConnection4Oracle(conn, false), "images", "raster", cond).new ImporterDialog();
    dialog.m_rfileName.setText(file.getPath());
    dialog.m_wfileName.setText(worldFile);
    dialog.m_srid.setText("25832");
    // The answering starts before the click, because once the click runs, the event thread is held
    // by the message boxes' modal loops.
    CompletableFuture<List<Object>> messages = answer(answers);
    // On the event thread, as a user's click: the message boxes' modal loops then run there too
    SwingUtilities.invokeLater(button(dialog, "  OK   ")::doClick);
    // Throws TimeoutException after 10 seconds if fewer panes appear than there are answers.
    List<Object> shown = messages.get(10, TimeUnit.SECONDS);
    // The dialog is disposed on the event thread, and the test waits for that.
    SwingUtilities.invokeAndWait(dialog::dispose);
    return shown;
  }

  /**
   * Fails the test when the query returns no row, and returns the result set on its first row.
   */
  private static ResultSet row(Connection conn, String sql, int id) throws SQLException {
    PreparedStatement ps = conn.prepareStatement(sql);
    ps.setInt(1, id);
    ResultSet rs = ps.executeQuery();
    assertTrue(rs.next());
    return rs;
  }

  private static Struct raster(Connection conn, int id) throws SQLException {
    return (Struct) row(conn, "SELECT RASTER FROM IMAGES WHERE ID = ?", id).getObject(1);
  }

  /** The pixels of the raster as its RasterFrame shows them. */
  private static int[] shown(Connection conn, int id, int width, int height) throws Exception {
    // The frame paints its first component into an image of the given size.
    RasterFrame frame = new RasterFrame(conn, raster(conn, id), null);
    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    frame.getContentPane().getComponent(0).paint(image.getGraphics());
    frame.dispose();
    // Returns the pixels row by row, width times height values.
    return image.getRGB(0, 0, width, height, null, 0, width);
  }

  private static int blocks(Connection conn, int id) throws SQLException {
    return row(conn, "SELECT COUNT(*) FROM IMAGES_RDT WHERE RASTERID = ?", id).getInt(1);
  }

  private static BufferedImage image(int... pixels) {
    // The six pixels fill the 3x2 image row by row: the first three form the top row.
    BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
    image.setRGB(0, 0, 3, 2, pixels, 0, 3);
    return image;
  }

  @Test
  void loaderImportsAnImageIntoTheEmptyGeoRaster() throws Exception {
    Connection conn = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521/IMPORT",
                                                  "scott", "tiger");
    File worldFile = File.createTempFile("raster", ".pgw");
    worldFile.deleteOnExit();
    // In order: pixel width 2, two zero rotation terms, pixel height -2, then the x and y of the
    // upper-left pixel.
    Files.writeString(worldFile.toPath(), "2\n0\n0\n-2\n500000.5\n5700000.5\n");
    BufferedImage image = image(0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0x00FFFF, 0x808080);

    // The loader shows one pane, its success message with raster ID 2, and one OK answers it.
    assertEquals(List.of("Das GeoRaster-Object wurde erfolgreich geladen.\n"
                         + " Die Raster-ID lautet: 2"),
                 load(conn, "ID = 2", image, worldFile.getPath(), "OK"));
    Object[] attrs = raster(conn, 2).getAttributes();
    assertEquals(BigDecimal.valueOf(21001), attrs[0]);
    // The metadata carries the world file's origin and pixel sizes in the order 500000.5, 0.0,
    // -2.0, 5700000.5, and the SRID 25832.
    assertTrue(attrs[4].toString().contains("500000.5, 0.0, -2.0, 5700000.5"), attrs[4].toString());
    assertTrue(attrs[4].toString().contains("25832"));
    // The small image is stored in one block.
    assertEquals(1, blocks(conn, 2));
    assertArrayEquals(image.getRGB(0, 0, 3, 2, null, 0, 3), shown(conn, 2, 3, 2));
  }

  @Test
  void loaderAsksBeforeItReplacesAStoredRaster() throws Exception {
    Connection conn = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521/REPLACE",
                                                  "scott", "tiger");
    // The pixels of the stored raster are kept for comparison after the failed import.
    int[] sample = shown(conn, 1, 4, 4);
    BufferedImage image = image(0x112233, 0x445566, 0x778899, 0xAABBCC, 0xDDEEFF, 0x000000);
    String question = "Soll ein existierende Raster überschrieben werden?";

    // Answering "Abbruch" to the overwrite question leaves the raster's two blocks in place.
    assertEquals(List.of(question), load(conn, "ID = 1", image, "", "Abbruch"));
    assertEquals(2, blocks(conn, 1));
    // Closing the question box with the window's button also cancels.
    assertEquals(List.of(question), load(conn, "ID = 1", image, "", (String) null));
    assertEquals(2, blocks(conn, 1));
    // a missing world file fails after the old blocks are deleted: all is rolled back
    conn.setAutoCommit(false);
    // Two panes appear, the overwrite question and then a message about the failure; only the
    // first is checked.
    assertEquals(question, load(conn, "ID = 1", image, "fehlt.pgw", "OK", "OK").get(0));
    assertEquals(2, blocks(conn, 1));
    assertArrayEquals(sample, shown(conn, 1, 4, 4));

    // With an empty world-file path, the import goes ahead, and the old raster is replaced by a
    // single block holding the new pixels.
    assertEquals(question, load(conn, "ID = 1", image, "", "OK", "OK").get(0));
    assertEquals(1, blocks(conn, 1));
    assertArrayEquals(image.getRGB(0, 0, 3, 2, null, 0, 3), shown(conn, 1, 3, 2));
    assertFalse(raster(conn, 1).getAttributes()[4].toString().contains("worldFile"));
  }

  @Test
  void connectionDialogBuildsTheUrl() {
    // A host and service give the thin form with port 1521, and a service starting with ":" gives
    // the host:port:SID form.
    assertEquals("jdbc:oracle:thin:@localhost:1521/FREEPDB1", connectString("localhost", "FREEPDB1"));
    assertEquals("jdbc:oracle:thin:@db:1521:ORCL", connectString("db", ":ORCL"));
    // Comma-separated hosts give a DESCRIPTION with one ADDRESS per host, and an empty host gives
    // the OCI form.
    assertEquals("jdbc:oracle:thin:@(DESCRIPTION = (ADDRESS_LIST = "
                 + "(ADDRESS = (PROTOCOL = TCP)(HOST = a)(PORT = 1521)) "
                 + "(ADDRESS = (PROTOCOL = TCP)(HOST = b)(PORT = 1521)) ) "
                 + "(CONNECT_DATA = (SERVICE_NAME = orcl)) (SOURCE_ROUTE = YES) )",
                 connectString("a,b", "orcl"));
    assertEquals("jdbc:oracle:oci8:@orcl", connectString("", "orcl"));

    ConnectionDialog4Oracle dialog = new ConnectionDialog4Oracle(null,
      ResourceBundle.getBundle("dbutil/ConnectionDialog"));
    dialog.getJHostTextField().setText("localhost");
    // Cancelling leaves the connect string null.
    button(dialog, "Abbrechen").doClick();
    assertNull(dialog.getConnectString());
    dialog.dispose();
  }

  @Test
  void worldFileValuesGoToTheRasterInTheirOrder() throws Exception {
    File worldFile = File.createTempFile("raster", ".tfw");
    worldFile.deleteOnExit();
    // A, D, B, E, C, F
    Files.writeString(worldFile.toPath(), "1.5\n0.1\n0.2\n-1.5\n100\n200\n");
    JGeoRaster raster = mock(JGeoRaster.class);
    JGeoRasterMeta meta = mock(JGeoRasterMeta.class);
    JGeoRasterMeta.SpatialReferenceInfo info = mock(JGeoRasterMeta.SpatialReferenceInfo.class);
    when(raster.getMetadataObject()).thenReturn(meta);
    // The first call returns null, so the loader must call initSpatialReferenceInfo and fetch the
    // info again.
    when(meta.getSpatialReferenceInfo()).thenReturn(null, info);

    GeoRasterLoader loader = new GeoRasterLoader(new JPanel(), mock(SpatialConnection.class),
                                                 "images", "raster", "id = 1");
    GeoRasterLoader.ImporterDialog dialog = loader.new ImporterDialog();
    assertTrue(dialog.loadWorldFile(worldFile.getPath(), "25832", raster));
    verify(meta).initSpatialReferenceInfo();
    // setWorldFile receives the values in A, B, C, D, E, F order, so the file's second and third
    // lines trade places.
    verify(info).setWorldFile(1.5, 0.2, 100, 0.1, -1.5, 200);
    verify(info).setReferenced(true);
    verify(info).setModelSRID(25832);

    // reset clears both the stubbing and the recorded calls, so the checks below see only the
    // second load.
    reset(info);
    when(meta.getSpatialReferenceInfo()).thenReturn(info);
    dialog.loadWorldFile(worldFile.getPath(), "", raster);
    // An empty SRID string skips setModelSRID.
    verify(info, never()).setModelSRID(anyInt());
    dialog.dispose();
  }
}
