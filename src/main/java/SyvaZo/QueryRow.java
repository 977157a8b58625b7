/*
 * Holds one row as name-to-text pairs in insertion order. Setting an existing name replaces its
 * value but keeps its position.
 */
package SyvaZo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One row of named text values, in the order they were set.
 */
public class QueryRow {
    private final Map<String, String> values = new LinkedHashMap<>();

    public String getValue(String name) {
        return values.get(name);
    }

    public void set(String name, String value) {
        values.put(name, value);
    }

    public String[] getKeys() {
        // getKeys returns a snapshot array, while getColumnMap below exposes the live map.
        return values.keySet().toArray(new String[0]);
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, String> getColumnMap() {
        return values;
    }
}
