/*
 * Holds a table's location and schema-file properties, filled through package-visible fields.
 * Lookups go straight to a case-sensitive HashMap, so getTableType returns whatever rsb:type
 * holds, or null when it is absent.
 */
package SyvaZo;

import java.util.HashMap;
import java.util.Map;

/**
 * A table: where it lives (catalog, schema), its name and the properties its schema file gives.
 */
public class ColumnSource {
    String catalog;
    String schema;
    String name;
    Map<String, String> properties = new HashMap<>();

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getTable() {
        return name;
    }

    public String getProperty(String name) {
        return properties.get(name);
    }

    /**
     * The kind of search the table runs (Repositories, Issues, Users), from rsb:type; null for
     * other tables.
     */
    public String getTableType() {
        return getProperty("rsb:type");
    }
}
