/*
 * Builds the Oracle JDBC URL from the dialog's host, port and service fields when the user
 * connects. It then stores the URL, user name and password in inherited fields, clears the
 * password field and hides the dialog. One host and one port give a simple thin URL, comma lists
 * give a multi-address descriptor, and an empty host selects the OCI driver.
 */
package dbutil.oracle;

import dbutil.AbstractConnectionDialog;

import java.awt.Frame;
import java.util.ResourceBundle;
import java.util.Vector;

public class ConnectionDialog4Oracle extends AbstractConnectionDialog {

  private static final long serialVersionUID = -373558821407764048L;

  /** Creates the dialog with the default Oracle port preset */
  public ConnectionDialog4Oracle(Frame owner, ResourceBundle rsc) {
    super(owner, rsc);
    getJPortTextField().setText("1521");
  }

  @Override
  protected void connect() {
    if (getJHostTextField().getText() != null && getJHostTextField().getText().length() > 0) {
      Object[] ports = evaluateText(getJPortTextField().getText());
      Object[] hosts = evaluateText(getJHostTextField().getText());
      // Host and port fields may hold comma lists, and the longer list sets how many addresses are
      // written.
      int count = Math.max(ports.length, hosts.length);
      String service = getJServiceTextField().getText();
      // "orcl" becomes "/orcl" (service name), while ":orcl" or "/orcl" keep their own separator.
      String servicePrefix = service.startsWith("/") || service.startsWith(":") ? "" : "/";

      if (count != 1) {
        // A list advances only if it has several entries and matches count, otherwise its first
        // entry repeats: hosts "a,b" with ports "1,2,3" gives count 3, hostDelta 0, so host a
        // pairs with ports 1, 2 and 3.
        int portDelta = ports.length > 1 && ports.length == count ? 1 : 0;
        int hostDelta = hosts.length > 1 && hosts.length == count ? 1 : 0;
        int portIndex = 0, hostIndex = 0;

        connectString = "jdbc:oracle:thin:@(DESCRIPTION = (ADDRESS_LIST = ";
        for (int i = 0; i < count; ++i) {
          connectString += "(ADDRESS = (PROTOCOL = TCP)(HOST = " + hosts[hostIndex] + ")(PORT = " + ports[portIndex] + ")) ";
          portIndex += portDelta;
          hostIndex += hostDelta;
        }
        
        // A leading ":" selects a SID; replace strips every ":" or "/" from the service text.
        if (service.startsWith(":"))
          connectString += ") (CONNECT_DATA = (SID = " + service.replace(":", "") + ")) (SOURCE_ROUTE = YES) )"; // FIXME: Experimental, does it work?
        else
          connectString += ") (CONNECT_DATA = (SERVICE_NAME = " + service.replace("/", "") + ")) (SOURCE_ROUTE = YES) )"; // FIXME: Experimental, does it work?
      } else {
        // E.g. host "db", port "1521", service "orcl" gives "jdbc:oracle:thin:@db:1521/orcl".
        connectString ="jdbc:oracle:thin:@" + getJHostTextField().getText() + ":" + getJPortTextField().getText() + servicePrefix + service;
      }
    } else {
      connectString = "jdbc:oracle:oci8:@" + getJServiceTextField().getText();
    }

    userName = getJUserNameTextField().getText();
    password = new String(getJPasswordField().getPassword());

    // The password is copied first and then cleared, so it does not stay in the dialog.
    getJPasswordField().setText("");
    setVisible(false);
  }

  /**
   * Splits on commas and keeps empty pieces: "a,,b" gives "a", "", "b". Null gives one empty
   * string, so the result always has at least one entry.
   */
  private Object[] evaluateText(String text) {
    
    if (text == null)
      return new Object[]{""};

    Vector<String> parts = new Vector<String>();
    int commaPos = text.indexOf(',');
    while (commaPos >= 0) {
      parts.add(text.substring(0, commaPos));
      text = text.substring(commaPos + 1);
      commaPos = text.indexOf(',');
    }
    parts.add(text);

    return parts.toArray();
  }
}
