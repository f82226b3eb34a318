/*
 * Adjusts the generic column metadata read by the superclass for Oracle types. It sets the integer
 * presentation for a NUMBER reported with scale -127 and flags topology, spatial, georaster, XML
 * and JSON columns with their display type and width. All fields it changes are inherited, so
 * super must run first, and the table gets the column only after every adjustment.
 */
package dbutil.oracle;

import dbutil.AbstractColumnDescription;

import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class ColumnDescription extends AbstractColumnDescription {

  public ColumnDescription( dbutil.TableDescription table, ResultSetMetaData meta
                          , int columnIndex, Connection dbConn) throws SQLException {
    super(table, meta, columnIndex, dbConn);

//////////////////////////////////////////////////
// Oracle NUMBER
//////////////////////////////////////////////////

    // Scale -127: present the column as an integer NUMBER(38)
    if (scale == -127) {
      scale = 0;
      digits = 38;
      // Twenty-four characters is the display width used for such a NUMBER.
      presWidth = 24;
    }

//////////////////////////////////////////////////
// Topology Geometry
//////////////////////////////////////////////////

    isTopo = datatype.equals("MDSYS.SDO_TOPO_GEOMETRY");
    if (isTopo)
      presDatatype = "SDO_TOPO_GEOMETRY";

//////////////////////////////////////////////////
// Spatial geometry type
//////////////////////////////////////////////////

    isSpatial = SpatialColumnDescription.isSpatialType(datatype);
    if (isSpatial) {
      // Drops the first six characters, which removes a schema prefix such as "MDSYS.", e.g.
      // "MDSYS.SDO_GEOMETRY" becomes "SDO_GEOMETRY".
      presDatatype = datatype.substring(6);
      presWidth = 80;
    }

//////////////////////////////////////////////////
// Georaster
//////////////////////////////////////////////////

    isRaster = datatype.equals("MDSYS.SDO_GEORASTER");
    if (isRaster)
      presDatatype = "SDO_GEORASTER";

/////////////////////////////////////////////////
// XML data type
//////////////////////////////////////////////////

    isXML = datatype.equals("SYS.XMLTYPE");
    if (isXML)
      presDatatype = "XMLTYPE";
    
//////////////////////////////////////////////////
// JSON
//////////////////////////////////////////////////

    isJSONB = datatype.equals("JSON");
    if (isJSONB)
      presWidth = 50;

    // A null table is allowed and just skips registration.
    if (table != null)
      table.addColumn(this);
  }
  
}
