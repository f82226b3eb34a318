/*
 * Drives Browser.main end to end, answering its connection dialog from a helper thread that polls
 * for the dialog, fills it in on the event thread and clicks a button by its label. One test
 * captures System.out to check the printed rows and then inspects the two frames left showing. The
 * other two check that an unknown table argument, and the second dialog answer, leave no window
 * showing. Every window is disposed after each test.
 */
package example;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import dbutil.oracle.ConnectionDialog4Oracle;
import dbviewer.MapPanel;

class BrowserTest {
  /**
   * Depth-first search for the first component of the given type, checking each child before
   * descending into it; returns null when none matches.
   */
  private static Component find(Container container, Class<?> type) {
    for (Component c : container.getComponents()) {
      if (type.isInstance(c)) return c;
      if (c instanceof Container && find((Container) c, type) != null)
        return find((Container) c, type);
    }
    return null;
  }

  /** Answers the connection dialog as a user would, once it shows. */
  private static void answerDialog(String host, String button) {
    // Runs on its own thread, started before Browser.main is called, so it can answer while the
    // caller is inside main; it polls every 50 ms until a showing dialog exists.
    new Thread(() -> {
      try {
        ConnectionDialog4Oracle dialog = null;
        while (dialog == null) {
          Thread.sleep(50);
          dialog = (ConnectionDialog4Oracle) Arrays.stream(Window.getWindows())
            .filter(w -> w instanceof ConnectionDialog4Oracle && w.isShowing())
            .findFirst().orElse(null);
        }
        ConnectionDialog4Oracle shown = dialog;
        SwingUtilities.invokeAndWait(() -> {
          shown.getJHostTextField().setText(host);
          shown.getJServiceTextField().setText("FREEPDB1");
          shown.getJUserNameTextField().setText("scott");
          // Takes the first button found, then clicks every sibling whose label equals the given
          // text; each sibling must be a button or the cast throws.
          for (Component c : ((Container) find(shown.getContentPane(), AbstractButton.class)
                              .getParent()).getComponents())
            if (((AbstractButton) c).getText().equals(button)) ((AbstractButton) c).doClick();
        });
      }
      catch (Exception ex) {
        throw new IllegalStateException(ex);
      }
    }).start();
  }

  @AfterEach
  void closeWindows() {
    for (Window w : Window.getWindows()) w.dispose();
  }

  @Test
  void browsesTheTableNamedInTheDialogsDatabase() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream stdout = System.out;
    // Autoflush makes each printed line reach the buffer at once; the finally block restores the
    // real stream even if main throws.
    System.setOut(new PrintStream(out, true));
    try {
      answerDialog("localhost", "OK");
      Browser.main(new String[] {"cities"});
    }
    finally {
      System.setOut(stdout);
    }
    String rows = out.toString();
    assertTrue(rows.contains("ID: 1 | NAME: Alpha | POPULATION: 120000 | FOUNDED: "), rows);
    assertTrue(rows.contains("LOCATION: SDO_GEOMETRY: POINT (10 20)"), rows);
    assertTrue(rows.contains("NAME: Gamma | POPULATION: null | FOUNDED: null | LOCATION: null"));
    JFrame[] frames = Arrays.stream(Window.getWindows())
      .filter(w -> w instanceof JFrame && w.isShowing()).toArray(JFrame[]::new);
    assertEquals(2, frames.length);
    JTree tree = (JTree) find(frames[0], JTree.class);
    assertEquals("FREEPDB1", tree.getModel().getRoot().toString());
    assertEquals("CITIES", frames[1].getTitle());
    assertNotNull(find(frames[1], MapPanel.class));
  }

  @Test
  void anUnknownTableIsReportedBeforeAnyWindowShows() {
    answerDialog("localhost", "OK");
    IllegalArgumentException ex = assertThrows(IllegalArgumentException.class,
      () -> Browser.main(new String[] {"NOSUCH"}));
    assertEquals("Tabelle NOSUCH nicht gefunden", ex.getMessage());
    assertFalse(Arrays.stream(Window.getWindows()).anyMatch(Window::isShowing));
  }

  @Test
  void cancelEndsWithoutConnecting() throws Exception {
    answerDialog("unreachable", "Abbrechen");
    Browser.main(new String[0]);
    assertFalse(Arrays.stream(Window.getWindows()).anyMatch(Window::isShowing));
  }
}
