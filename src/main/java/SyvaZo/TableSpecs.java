package SyvaZo;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Tables and their columns from the schema files: the classpath resources
 * SyvaZo/schemas/KIND_TABLE.RSD, where KIND is the schema name up to its first underscore
 * (INFORMATION, REPOSITORY, PROJECT), each a JSON object {name, properties, columns}.
 */
public final class TableSpecs {
    private static final Gson GSON = new Gson();

    private TableSpecs() {
    }

    /**
     * With resolveDefaults an empty schema is the connection's default schema; a table without a
     * schema file throws when required, else gives null.
     */
    public static ColumnSource getTable(DataConnection connection, String catalog, String schema, String table,
            boolean required, boolean resolveDefaults) throws ProcessingException {
        if (resolveDefaults && StringHelper.isNullOrEmpty(schema)) {
            schema = ((ApiConnection) connection).getDefaultSchema();
        }
        JsonObject file = readSchemaFile(schema, table, required);
        if (file == null) {
            return null;
        }
        ColumnSource source = GSON.fromJson(file, ColumnSource.class);
        source.catalog = catalog;
        source.schema = schema;
        return source;
    }

    public static TableSchema loadSchema(DataConnection connection, String catalog, String schema, String table)
            throws ProcessingException {
        return GSON.fromJson(readSchemaFile(schema, table, true), TableSchema.class);
    }

    public static ColumnInfo findColumn(String name, TableSchema schema) throws ProcessingException {
        ColumnInfo column = schema.getColumn(name);
        if (column == null) {
            throw new ProcessingException("TableSpecs", "The column '" + name + "' does not exist.");
        }
        return column;
    }

    public static Object getAttribute(PagingContext context, String name) {
        return context.attributes.get(name);
    }

    public static void setAttribute(PagingContext context, String name, Object value) {
        context.attributes.put(name, value);
    }

    private static JsonObject readSchemaFile(String schema, String table, boolean required) throws ProcessingException {
        String kind = schema == null ? "" : schema.split("_", 2)[0];
        String name = (kind + "_" + table).toUpperCase() + ".RSD";
        InputStream in = TableSpecs.class.getResourceAsStream("/SyvaZo/schemas/" + name);
        if (in == null) {
            if (required) {
                throw new ProcessingException("TableSpecs", "The table '" + schema + "." + table + "' does not exist.");
            }
            return null;
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            throw new ProcessingException("TableSpecs", "The schema file " + name + " cannot be read.", e);
        }
    }
}
