/*
 * Turns JDBC and Oracle column values into display text and reads attribute names and types from
 * an Oracle object's descriptor metadata. Both public conversions call one private converter.
 * toString passes asText true and getValue passes false, and the flag changes only the geometry
 * output. That converter first unwraps Oracle wrapper types into standard Java values, then takes
 * the first branch whose type check matches. The date formatters, the Calendar and the WKT
 * converter are static, so every instance and call shares them.
 */
package dbutil.oracle;

import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Struct;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Calendar;

import oracle.jdbc.OracleBfile;
import oracle.sql.BINARY_DOUBLE;
import oracle.sql.BINARY_FLOAT;
import oracle.sql.DATE;
import oracle.sql.STRUCT;
import oracle.sql.TIMESTAMP;
import oracle.sql.json.OracleJsonValue;

import zaldetia.ShapeConversion;
import zaldetia.oracle.WKTConversion4Oracle;

public class AttributePresentation implements dbutil.AttributePresentation {
  private static DateFormat dateFormat = DateFormat.getDateInstance();
  private static DateFormat datetimeFormat = DateFormat.getDateTimeInstance();
  private static java.util.Calendar cal = java.util.Calendar.getInstance();
  private static WKTConversion4Oracle wktConversion = new WKTConversion4Oracle();

  @Override
  public String getAttributeName(Struct struct, int index) {
    try {
      // The index goes straight to ResultSetMetaData, so it follows JDBC's 1-based numbering; any
      // metadata failure gives an empty string instead of an exception.
      ResultSetMetaData desc = ((STRUCT)struct).getDescriptor().getMetaData();
      return desc.getColumnName(index);
    } catch (SQLException e) {
      return "";
    }
  }

  @Override
  public String getAttributeType(Struct struct, int index) {
    try {
      ResultSetMetaData desc = ((STRUCT)struct).getDescriptor().getMetaData();
      return desc.getColumnTypeName(index);
    } catch (SQLException e) {
      return "";
    }
  }

  /**
   * A SQLException from any branch, for example while reading a CLOB or XML value, gives "???"; a
   * value no branch recognises gives its type name.
   */
  private String toString(Object value, String typeName, boolean asText) {
    try {
      if (value == null)
        return "null";

//////////////////////////////////////////////////
// Oracle specific types
//////////////////////////////////////////////////

      if (value instanceof DATE)
        value = ((DATE)value).dateValue();
      else if (value instanceof TIMESTAMP)
        value = ((TIMESTAMP)value).timestampValue();
      else if (value instanceof BINARY_DOUBLE)
        value = ((BINARY_DOUBLE)value).bigDecimalValue();
      else if (value instanceof BINARY_FLOAT)
        value = ((BINARY_FLOAT)value).bigDecimalValue();
      
//////////////////////////////////////////////////
// Standard JDBC types
//////////////////////////////////////////////////
      
      if (value instanceof String || value instanceof Float || value instanceof java.lang.Double) {
        return value.toString();
      } else if (value instanceof BigDecimal) {
        // Long decimals lose fraction digits past 20 characters, e.g. "12345678901234567890.5"
        // becomes "12345678901234567890". Integer digits and exponents are kept.
        String text = value.toString();
        // Appending "." makes indexOf return the full length when there is no point, so plain
        // integers are never cut; "12345678901234567890123.5" has its point at 23, so cut is 23
        // and the result is "12345678901234567890123".
        int cut = Math.max(20, (text + ".").indexOf('.'));
        if (text.length() > cut && text.indexOf('E') < 0)
          text = text.substring(0, cut); // FIXME: cut to field width
        return text;
      } else if (value instanceof Timestamp) {
        Timestamp date = (Timestamp)value;
        cal.setTime(date);
        // DATE columns arrive here as Timestamp values; exactly midnight prints only the date, and
        // any other time prints date and time.
        if (typeName.equals("DATE") && cal.get(java.util.Calendar.HOUR_OF_DAY) == 0 && cal.get(java.util.Calendar.MINUTE) == 0 && cal.get(java.util.Calendar.SECOND) == 0) {
          return dateFormat.format(date);
        } else {
          int nanos = date.getNanos();
          // zero-padded fraction of a second, cut to milliseconds below
          String frac = (nanos == 0 ? "" : String.format(".%09d", nanos));
          // Keeps the point plus three digits: 123456789 nanos gives ".123", and 5000000 gives
          // ".005".
          if (frac.length() > 4)
            frac = frac.substring(0, 4);
          return datetimeFormat.format(date) + frac;
        }
      } else if (value instanceof Date) {
        Date date = (Date)value;
        cal.setTime(date);
        if (cal.get(java.util.Calendar.HOUR_OF_DAY) == 0 && cal.get(java.util.Calendar.MINUTE) == 0 && cal.get(java.util.Calendar.SECOND) == 0) {
          return dateFormat.format(date);
        } else {
          return datetimeFormat.format(date);
        }
      } else if (value instanceof Time) {
        Time date = (Time)value;
        cal.setTime(date);
        return datetimeFormat.format(date);
      } else if (value instanceof RowId) {
        return value.toString();
      } else if (value instanceof Clob) {
        Clob clob = (Clob)value;
        // getSubString positions start at 1; a value longer than 512 characters shows its first
        // 512 and then " [...]".
        if (clob.length() > 512)
          return clob.getSubString(1, 512) + " [...]";
        else
          return clob.getSubString(1, (int)clob.length());
      } else if (value instanceof SQLXML) {
        SQLXML xml = (SQLXML)value;
        return xml.getString();
} else if (value instanceof OracleBfile) {
        return ((OracleBfile)value).getName();
      } else if (typeName.equals("SDO_GEOMETRY")||typeName.equals("ST_GEOMETRY")||typeName.equals("ST_POINT")||typeName.equals("ST_LINESTRING")||typeName.equals("ST_POLYGON")||typeName.equals("ST_GEOMETRYCOLLECTION")||typeName.equals("ST_MULTIPOINT")||typeName.equals("ST_MULTILINESTRING")||typeName.equals("ST_MULTIPOLYGON")) {
        
        // Geometry is recognised by the SQL type name, not by the Java class, so only the listed
        // names reach the WKT converter; a null result or the text "NULL" both print as "null".
        String wkt = wktConversion.toWKT(value);
        if (wkt!=null && !"NULL".equals(wkt)) {
          if (asText) {
            // Text mode trims long WKT to 150 characters plus " ..." and prefixes the type, e.g.
            // "SDO_GEOMETRY: POINT (1 2)"; getValue returns the full WKT.
            if (wkt.length() > 150) wkt = wkt.substring(0,150) + " ...";
            return typeName + ": " + wkt;
          }
          return wkt;
          } else {
          return "null";
          }
      } else if (value instanceof OracleJsonValue) {
                return value.toString();
        } else
        return typeName;
    } catch (SQLException ex) {
      return "???";
    }
  }

  @Override
  public String toString(Object value, String typeName) {
    return toString(value, typeName, true);
  }

  @Override
  public Object getValue(Object value, String typeName) {
    return toString(value, typeName, false);
  }

  @Override
  public Object toShape(Object geom, ShapeConversion shapeConversion) {
      // The geometry object must be a Struct, otherwise the cast throws ClassCastException.
      return shapeConversion.toShape((Struct)geom);
  }

}
