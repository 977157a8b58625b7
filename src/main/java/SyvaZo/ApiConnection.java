package SyvaZo;

import java.util.Map;
import java.util.TreeMap;

/**
 * A connection to the code-hosting service's API: its connection properties, with names compared
 * case-insensitively.
 */
public class ApiConnection implements DataConnection {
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

    /**
     * The Schema property, or Information, the service's own schema.
     */
    public String getDefaultSchema() {
        return StringHelper.defaultIfEmpty(getProperty("Schema"), "Information");
    }

    public String getDefaultTable() {
        return getProperty("Table");
    }

    public boolean hasOption(ConnectionOption option) {
        return StringHelper.toBoolean(getProperty(option.name()), false);
    }
}
