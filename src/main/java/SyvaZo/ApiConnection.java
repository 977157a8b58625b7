/*
 * Copies the connection properties into a case-insensitive TreeMap and answers every lookup from
 * it, with helpers for the catalog, schema, table, integer values and boolean options. Errors go
 * to one logger shared by all connections, at a level chosen from the caller's number.
 */
package SyvaZo;

import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A connection to the code-hosting service's API: its connection properties, with names compared
 * case-insensitively.
 */
public class ApiConnection implements DataConnection {
    static final Logger LOG = Logger.getLogger(ApiConnection.class.getName());
    /**
     * Schema, schema and SCHEMA are one key; if the source map holds two spellings of a name, the
     * one putAll sees last wins.
     */
    private final Map<String, String> properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public ApiConnection(Map<String, String> properties) {
        this.properties.putAll(properties);
    }

    @Override
    public String getProperty(String name) {
        return properties.get(name);
    }

    public int getInt(String name, int defaultValue) {
        return StringHelper.toInt(getProperty(name), defaultValue);
    }

    public String getDefaultCatalog() {
        return getProperty("Catalog");
    }

    /**
     * The Schema property, or Information, the service's own schema.
     */
    public String getDefaultSchema() {
        return StringHelper.defaultIfEmpty(getProperty("Schema"), "Information");
    }

    public String getDefaultTable() {
        return getProperty("Table");
    }

    /**
     * Logs e to the connection's log: level 1 as a warning, higher levels as detail.
     */
    public void logError(Exception e, int level) {
        LOG.log(level <= 1 ? Level.WARNING : Level.FINE, StringHelper.describe(e), e);
    }

    public boolean hasOption(ConnectionOption option) {
        // The option's enum name is the property name it reads.
        return StringHelper.toBoolean(getProperty(option.name()), false);
    }
}
