package SyvaZo;

import java.util.HashMap;
import java.util.Map;

/**
 * A column of a table as its schema file defines it: name, type name, key flag and properties.
 */
public class ColumnInfo {
    private String name;
    private String type;
    private boolean key;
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
        return ColumnTypes.fromName(type);
    }

    boolean isKey() {
        return key;
    }
}
