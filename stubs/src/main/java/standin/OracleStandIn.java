/*
 * Stand-in for the Oracle Database server, which cannot run here. A JDBC driver for thin URLs to
 * localhost (jdbc:oracle:thin:@localhost:PORT/SERVICE or ...:PORT:SID) over an H2 in-memory
 * database in Oracle mode, named by the service or SID and kept for the life of the JVM. The first
 * connection to a database runs standin/oracle.sql (dictionary views and the sample schema).
 */
package standin;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.tools.RunScript;

public class OracleStandIn implements Driver {
  private static final Pattern URL =
    Pattern.compile("jdbc:oracle:thin:@(localhost|127\\.0\\.0\\.1):\\d+[/:](\\w+)");
  private static final Set<String> started = new HashSet<>();

  static {
    try {DriverManager.registerDriver(new OracleStandIn());}
    catch (SQLException ex) {throw new ExceptionInInitializerError(ex);}
  }

  @Override
  public boolean acceptsURL(String url) {
    return url != null && URL.matcher(url).matches();
  }

  @Override
  public Connection connect(String url, Properties info) throws SQLException {
    Matcher m = URL.matcher(url == null ? "" : url);
    if ( !m.matches() ) return null;
    String db = m.group(2).toUpperCase();
    Connection h2 = DriverManager.getConnection(
      "jdbc:h2:mem:" + db + ";MODE=Oracle;DB_CLOSE_DELAY=-1", "SA", "");
    synchronized (started) {
      if ( started.add(db) ) {
        try (InputStreamReader script = new InputStreamReader(
               OracleStandIn.class.getResourceAsStream("oracle.sql"), StandardCharsets.UTF_8)) {
          RunScript.execute(h2, script);
        }
        catch (java.io.IOException ex) {throw new SQLException(ex);}
      }
    }
    return (Connection) StandInProxy.wrap(h2, null, h2);
  }

  @Override
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
    return new DriverPropertyInfo[0];
  }

  @Override
  public int getMajorVersion() {return 23;}

  @Override
  public int getMinorVersion() {return 0;}

  @Override
  public boolean jdbcCompliant() {return false;}

  @Override
  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException("getParentLogger");
  }
}
