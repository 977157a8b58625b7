/*
 * Maps between schema-file type names and java.sql.Types codes in both directions, falling back to
 * string and VARCHAR when nothing matches.
 */
package SyvaZo;

import java.sql.Types;
import java.util.Map;

/**
 * The type names of the schema files and their java.sql.Types codes.
 */
public final class ColumnTypes {
    private static final Map<String, Integer> CODES = Map.of(
            "string", Types.VARCHAR, "int", Types.INTEGER, "double", Types.DOUBLE, "boolean", Types.BOOLEAN, "date", Types.DATE,
            "datetime", Types.TIMESTAMP);

    private ColumnTypes() {
    }

    /**
     * The code of a type name, ignoring case; string (VARCHAR) for an unknown or missing name.
     */
    public static int fromName(String name) {
        // Lower-casing lets DateTime find the datetime entry.
        return name == null ? Types.VARCHAR : CODES.getOrDefault(name.toLowerCase(), Types.VARCHAR);
    }

    /**
     * The type name of a code; string for an unknown code.
     */
    public static String getTypeName(int code) {
        // Linear search over the map; every code appears once in CODES, so at most one entry
        // matches.
        for (Map.Entry<String, Integer> entry : CODES.entrySet()) {
            if (entry.getValue() == code) {
                return entry.getKey();
            }
        }
        return "string";
    }
}
