package SyvaZo;

import java.util.Map;

/**
 * The type names of the schema files and their java.sql.Types codes.
 */
public final class ColumnTypes {
    private static final Map<String, Integer> CODES = Map.of(
            "string", 12, "int", 4, "double", 8, "boolean", 16, "date", 91, "datetime", 93);

    private ColumnTypes() {
    }

    /**
     * The code of a type name, ignoring case; string (12) for an unknown or missing name.
     */
    public static int fromName(String name) {
        return name == null ? 12 : CODES.getOrDefault(name.toLowerCase(), 12);
    }

    /**
     * The type name of a code; string for an unknown code.
     */
    public static String getTypeName(int code) {
        for (Map.Entry<String, Integer> entry : CODES.entrySet()) {
            if (entry.getValue() == code) {
                return entry.getKey();
            }
        }
        return "string";
    }
}
