package dbutil;

/**
 * Description of a table's column.
 */
public interface ColumnDescription {
  String getName();

  /** The column's index in the table, from 1. */
  int getPosition();

  TableDescription getTable();

  /** The type name the column's values are presented with (see {@link AttributePresentation}). */
  String getPresDatatype();

  void setPrimaryKey(boolean primaryKey);

  void setForeignKey(boolean foreignKey);

  /** Sets the name of the table that a foreign key column refers to. */
  void setRefTableName(String refTableName);
}
