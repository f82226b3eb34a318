/*
 * Builds a modal login dialog whose five labelled inputs and OK/Cancel buttons take their texts
 * from a resource bundle. OK runs the subclass's connect(), which fills connectString, userName
 * and password from the fields via the getters; Cancel clears connectString and hides the dialog.
 * A caller shows the dialog, which blocks until it is hidden, then reads getConnectString() and
 * treats null as cancelled.
 */
package dbutil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Modal dialog that asks for host, port, service, user name and password. OK calls
 * {@link #connect()}, which builds the connect string; Cancel leaves it null.
 */
public abstract class AbstractConnectionDialog extends JDialog {
  private static final long serialVersionUID = 1L;

  /**
   * Stays null until the first OK, and is reset to null by Cancel.
   */
  protected String connectString;
  protected String userName;
  protected String password;

  private final JTextField jHostTextField = new JTextField(20);
  private final JTextField jPortTextField = new JTextField(20);
  private final JTextField jServiceTextField = new JTextField(20);
  private final JTextField jUserNameTextField = new JTextField(20);
  private final JPasswordField jPasswordField = new JPasswordField(20);

  /** Labels and title come from the bundle dbutil/ConnectionDialog. */
  public AbstractConnectionDialog(Frame owner, ResourceBundle rsc) {
    // The true flag makes the dialog modal, so setVisible(true) blocks the caller until OK or
    // Cancel hides it.
    super(owner, rsc.getString("title"), true);
    // Zero rows and two columns put each label beside its input, adding rows as needed.
    JPanel fields = new JPanel(new GridLayout(0, 2, 6, 6));
    fields.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
    // Labels and inputs are paired by index, so both arrays must keep the same length and order;
    // each label is also a bundle key.
    String[] labels = {"host", "port", "service", "user", "password"};
    JTextField[] inputs = {jHostTextField, jPortTextField, jServiceTextField, jUserNameTextField,
                           jPasswordField};
    for (int i = 0; i < labels.length; i++) {
      JLabel label = new JLabel(rsc.getString(labels[i]));
      label.setLabelFor(inputs[i]);
      fields.add(label);
      fields.add(inputs[i]);
    }
    JButton okButton = new JButton(rsc.getString("ok"));
    okButton.addActionListener(e -> connect());
    JButton cancelButton = new JButton(rsc.getString("cancel"));
    cancelButton.addActionListener(e -> {
      // userName and password keep whatever the last OK set; only connectString marks the cancel.
      connectString = null;
      setVisible(false);
    });
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(okButton);
    buttons.add(cancelButton);
    getContentPane().add(fields, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    // Pressing Enter in any field triggers OK.
    getRootPane().setDefaultButton(okButton);
    // Sizes the dialog before it is centred on the owner.
    pack();
    setLocationRelativeTo(owner);
  }

  /** Builds connectString, userName and password from the fields and hides the dialog. */
  protected abstract void connect();

  public JTextField getJHostTextField() {
    return jHostTextField;
  }

  public JTextField getJPortTextField() {
    return jPortTextField;
  }

  public JTextField getJServiceTextField() {
    return jServiceTextField;
  }

  public JTextField getJUserNameTextField() {
    return jUserNameTextField;
  }

  public JPasswordField getJPasswordField() {
    return jPasswordField;
  }

  /** The JDBC URL of the last OK; null after Cancel. */
  public String getConnectString() {
    return connectString;
  }

  public String getUserName() {
    return userName;
  }

  public String getPassword() {
    return password;
  }
}
