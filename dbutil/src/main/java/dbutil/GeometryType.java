package dbutil;

/**
 * The kinds of geometry a spatial column can hold.
 */
public enum GeometryType {
  GEOMETRY, POINT, LINESTRING, POLYGON, GEOMETRYCOLLECTION, MULTIPOINT, MULTILINESTRING,
  MULTIPOLYGON;

  /**
   * The geometry type of a column type name such as MDSYS.SDO_GEOMETRY or MDSYS.ST_POINT; null if
   * it names none.
   */
  public static GeometryType find(String typeName) {
    String name = typeName.substring(typeName.indexOf('.') + 1).replaceFirst("^(SDO_|ST_)", "");
    for (GeometryType type : values())
      if (type.name().equals(name))
        return type;
    return null;
  }
}
