package dbutil;

import java.sql.Struct;

import zaldetia.ShapeConversion;

/**
 * Presentation of a database's column values: as text, as value and as shape.
 */
public interface AttributePresentation {
  /** The name of an object value's attribute, from 1. */
  String getAttributeName(Struct struct, int index);

  /** The type name of an object value's attribute, from 1. */
  String getAttributeType(Struct struct, int index);

  /** The text of a value whose column has the presentation type typeName. */
  String toString(Object value, String typeName);

  /** The value to show or hand on for a value whose column has the presentation type typeName. */
  Object getValue(Object value, String typeName);

  /** The shape of a geometry value. */
  Object toShape(Object geom, ShapeConversion shapeConversion);
}
