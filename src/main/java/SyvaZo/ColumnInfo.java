/*
 * Describes one column, either filled from a schema file through the package-visible fields or
 * built as a result column by the five-argument constructor. getSqlType maps the stored type name
 * to a java.sql.Types code on every call.
 */
package SyvaZo;

import java.util.HashMap;
import java.util.Map;

/**
 * A column of a table as its schema file defines it: name, type name, key flag and properties.
 */
public class ColumnInfo {
    private String name;
    String type;
    private boolean key;
    /**
     * Property names are matched case-sensitively here.
     */
    Map<String, String> properties = new HashMap<>();

    public String getName() {
        return name;
    }

    public String getProperty(String name) {
        return properties.get(name);
    }

    /**
     * The java.sql.Types code of the column's type name.
     */
    public int getSqlType() {
        // A null or unknown type name reads as VARCHAR.
        return ColumnTypes.fromName(type);
    }

    boolean isKey() {
        return key;
    }

    private String table;
    private int length;
    private int scale;

    ColumnInfo() {
    }

    /**
     * A column of a query's result: its name, type name (as in the schema files), table, length
     * and scale.
     */
    ColumnInfo(String name, String type, String table, int length, int scale) {
        this.name = name;
        this.type = type;
        this.table = table;
        this.length = length;
        this.scale = scale;
    }

    public String getTable() {
        return table;
    }

    public int getLength() {
        return length;
    }

    public int getScale() {
        return scale;
    }
}
