package dbutil.oracle;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.*;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

import oracle.spatial.georaster.JGeoRaster;
import oracle.spatial.georaster.JGeoRasterMeta;

import org.junit.jupiter.api.Test;

import zaldetia.SpatialConnection;

class ConnectionDialogAndLoaderTest {
  private static AbstractButton button(Container container, String text) {
    for (Component c : container.getComponents()) {
      if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
        return (AbstractButton) c;
      if (c instanceof Container && button((Container) c, text) != null)
        return button((Container) c, text);
    }
    return null;
  }

  private static String connectString(String host, String service) {
    ConnectionDialog4Oracle dialog = new ConnectionDialog4Oracle(null,
      ResourceBundle.getBundle("dbutil/ConnectionDialog"));
    dialog.getJHostTextField().setText(host);
    dialog.getJServiceTextField().setText(service);
    dialog.getJUserNameTextField().setText("scott");
    dialog.getJPasswordField().setText("tiger");
    button(dialog, "OK").doClick();
    assertEquals("scott", dialog.getUserName());
    assertEquals("tiger", dialog.getPassword());
    assertEquals("", new String(dialog.getJPasswordField().getPassword()));
    dialog.dispose();
    return dialog.getConnectString();
  }

  @Test
  void connectionDialogBuildsTheUrl() {
    assertEquals("jdbc:oracle:thin:@localhost:1521/FREEPDB1", connectString("localhost", "FREEPDB1"));
    assertEquals("jdbc:oracle:thin:@db:1521:ORCL", connectString("db", ":ORCL"));
    assertEquals("jdbc:oracle:thin:@(DESCRIPTION = (ADDRESS_LIST = "
                 + "(ADDRESS = (PROTOCOL = TCP)(HOST = a)(PORT = 1521)) "
                 + "(ADDRESS = (PROTOCOL = TCP)(HOST = b)(PORT = 1521)) ) "
                 + "(CONNECT_DATA = (SERVICE_NAME = orcl)) (SOURCE_ROUTE = YES) )",
                 connectString("a,b", "orcl"));
    assertEquals("jdbc:oracle:oci8:@orcl", connectString("", "orcl"));

    ConnectionDialog4Oracle dialog = new ConnectionDialog4Oracle(null,
      ResourceBundle.getBundle("dbutil/ConnectionDialog"));
    dialog.getJHostTextField().setText("localhost");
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
    when(meta.getSpatialReferenceInfo()).thenReturn(null, info);

    GeoRasterLoader loader = new GeoRasterLoader(new JPanel(), mock(SpatialConnection.class),
                                                 "images", "raster", "id = 1");
    GeoRasterLoader.ImporterDialog dialog = loader.new ImporterDialog();
    assertTrue(dialog.loadWorldFile(worldFile.getPath(), "25832", raster));
    verify(meta).initSpatialReferenceInfo();
    verify(info).setWorldFile(1.5, 0.2, 100, 0.1, -1.5, 200);
    verify(info).setReferenced(true);
    verify(info).setModelSRID(25832);

    reset(info);
    when(meta.getSpatialReferenceInfo()).thenReturn(info);
    dialog.loadWorldFile(worldFile.getPath(), "", raster);
    verify(info, never()).setModelSRID(anyInt());
    dialog.dispose();
  }
}
