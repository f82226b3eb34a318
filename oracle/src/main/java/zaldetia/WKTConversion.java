package zaldetia;

/**
 * Conversion from the geometry values of a specific DBMS to well-known text (WKT).
 */
public interface WKTConversion {
  /** The well-known text of a geometry value. */
  String toWKT(Object obj);
}
