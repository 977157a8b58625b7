/*
 * Holds a catalog and schema pair with a property map that ProjectLookup fills; getProperty
 * returns null for a key that was never set.
 */
package SyvaZo;

import java.util.HashMap;
import java.util.Map;

/**
 * What a schema name tells: its catalog, its name and the properties read from it
 * (other:RepositoryName, other:ProjectNumber).
 */
public class ProjectInfo {
    private final String catalog;
    private final String schema;
    /**
     * Package-visible and mutable, so the lookup can add entries after construction.
     */
    final Map<String, String> properties = new HashMap<>();

    ProjectInfo(String catalog, String schema) {
        this.catalog = catalog;
        this.schema = schema;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getProperty(String name) {
        return properties.get(name);
    }
}
