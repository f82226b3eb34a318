package dbutil;

import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Description of a column read from result set metadata. Subclasses adjust the fields for their
 * database's types and then add the column to its table.
 */
public abstract class AbstractColumnDescription implements ColumnDescription {
  protected TableDescription table;
  protected String name;
  protected int position;
  /** The driver's type name; "" where it gives none. */
  protected String datatype;
  protected String presDatatype;
  protected int digits;
  protected int scale;
  /** The display width in characters. */
  protected int presWidth;
  protected boolean isTopo, isSpatial, isRaster, isXML, isJSONB;
  protected boolean primaryKey, foreignKey;
  protected String refTableName;

  public AbstractColumnDescription(TableDescription table, ResultSetMetaData meta, int columnIndex,
                                   Connection dbConn) throws SQLException {
    this.table = table;
    position = columnIndex;
    name = meta.getColumnName(columnIndex);
    datatype = meta.getColumnTypeName(columnIndex);
    if (datatype == null)
      datatype = "";
    presDatatype = datatype;
    digits = meta.getPrecision(columnIndex);
    scale = meta.getScale(columnIndex);
    presWidth = meta.getColumnDisplaySize(columnIndex);
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public int getPosition() {
    return position;
  }

  @Override
  public TableDescription getTable() {
    return table;
  }

  @Override
  public String getPresDatatype() {
    return presDatatype;
  }

  @Override
  public void setPrimaryKey(boolean primaryKey) {
    this.primaryKey = primaryKey;
  }

  @Override
  public void setForeignKey(boolean foreignKey) {
    this.foreignKey = foreignKey;
  }

  @Override
  public void setRefTableName(String refTableName) {
    this.refTableName = refTableName;
  }

  /** The name, as a node of a JTree. */
  @Override
  public String toString() {
    return name;
  }
}
