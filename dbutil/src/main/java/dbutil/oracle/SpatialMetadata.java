/*
 * Looks up one geometry column's entry in USER_SDO_GEOM_METADATA and copies its SRID and
 * per-dimension names and bounds into the inherited fields. The constructor does all the work and
 * throws an SQLException when no row matches.
 */
package dbutil.oracle;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.jdbc.OracleResultSet;
import oracle.sql.Datum;
import oracle.sql.STRUCT;

/**
 * Class that holds and reads Spatial metadata of a geometry column.
 *
 */
public class SpatialMetadata extends dbutil.SpatialMetadata {

  public SpatialMetadata(Connection conn, String tableName, String colName) throws SQLException {
    try (Statement stmt = conn.createStatement()) {

      // Names are upper-cased to match the dictionary entries, and single quotes are doubled so
      // that they stay inside the SQL literals.
      OracleResultSet res = (OracleResultSet)stmt.executeQuery(
                                "SELECT * FROM USER_SDO_GEOM_METADATA " +
                                "WHERE table_name = '"  + tableName.toUpperCase().replace("'", "''") + "' " +
                                  "AND column_name='" + colName.toUpperCase().replace("'", "''") + "'");

      if (res.next()) {
        srId = res.getInt("SRID");
        Datum[] dimInfo = res.getARRAY("DIMINFO").getOracleArray();
        int dimNum = dimInfo.length;
        min = new double[dimNum];
        max = new double[dimNum];
        dimName = new String[dimNum];
        for(int i = 0;i < dimNum; i++) {
          // The first three attributes of each DIMINFO struct are read as the dimension name,
          // lower bound and upper bound.
          Datum[] attr = ((STRUCT)dimInfo[i]).getOracleAttributes();
          dimName[i] = attr[0].stringValue();
          min[i] = attr[1].doubleValue();
          max[i] = attr[2].doubleValue();
        }
      }
      else {
        throw new SQLException("No Metadata");
      }
    }
  }

}
