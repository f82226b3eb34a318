/*
 * Describes a column holding an Oracle spatial type. On top of the inherited column data it adds
 * an envelope and an opaque map object that callers set and read back. It also looks up spatial
 * metadata on demand and resolves a geometry type from the column's type name. isSpatialType
 * decides by type name alone which columns qualify.
 */
package dbutil.oracle;

import dbutil.GeometryType;

import java.awt.geom.Rectangle2D;
import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class SpatialColumnDescription extends ColumnDescription implements dbutil.SpatialColumnDescription
{
    private java.awt.geom.Rectangle2D env;
    private Object map;
    private Connection dbConn;

    public SpatialColumnDescription(dbutil.TableDescription table,java.sql.ResultSetMetaData meta,int colindex,Connection dbConn)
        throws SQLException
    {
        super(table,meta,colindex,dbConn);
        // The connection is kept for the metadata lookups in getMetadata.
        this.dbConn=dbConn;
    }

    public static boolean isSpatialType(String typeName)
    {
        // Matches are exact and include the schema, e.g. MDSYS.ST_POINT qualifies but SDO_GEOMETRY
        // without MDSYS does not.
        if(
                typeName.equals("MDSYS.SDO_GEOMETRY")
                ||
        typeName.equals("MDSYS.GEOMETRY")
        ||
        typeName.startsWith("MDSYS.ST_")
                ) return true;
        else return false;
    } // isSpatialType


    public java.awt.geom.Rectangle2D getEnvelope()
    {
        return env;
    } // getEnvelope

    public Object getMap()
    {
        return map;
    } // getMap
    public dbutil.SpatialMetadata getMetadata()
    {
        try
        {
            // A new lookup runs on each call; SQLException is printed and gives null, so callers
            // must handle null.
            return new SpatialMetadata(dbConn,getTable().getName(),getName());
        }
        catch(SQLException ex)
        {
            System.out.println("ex: "+ex);
            return null;
        }
    } // getMetadata
    public void setEnvelope(java.awt.geom.Rectangle2D env)
    {
        this.env=env;
    } // setEnvelope
    public void setMap(Object map)
    {
        this.map=map;
    } // setMap
    public String toString()
    {
        // A column GEOM of type MDSYS.SDO_GEOMETRY prints as "GEOM : SDO_GEOMETRY".
        return getName()+" : "+datatype.replace("MDSYS.","");
    } // toString

    @Override
    public GeometryType getGeometryType()
    {
        return GeometryType.find(this.datatype);
    }
}
