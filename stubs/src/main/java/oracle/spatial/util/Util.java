/*
 * Replacement for a part of Oracle's Spatial Java API (sdoutl), which no registry here serves.
 */
package oracle.spatial.util;

import java.sql.Connection;

public class Util {
  /** The name in double quotes, inner quotes doubled; a quoted name is returned as it is. */
  public static String enquoteNameSQLName(Connection conn, String name) {
    if ( name.length() > 1 && name.startsWith("\"") && name.endsWith("\"") ) return name;
    return "\"" + name.replace("\"", "\"\"") + "\"";
  }
}
