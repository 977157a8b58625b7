/*
 * Finds table and column definitions. getTable and loadSchema map a schema and table to a schema
 * file name and read it with Gson; for PROJECT tables without a file, getTable falls back to the
 * project's metadata rows. The other helpers read filters out of a parsed WHERE, map column types
 * to JSON value types, read and write paging attributes, and log timings. The only state is the
 * shared Gson instance.
 */
package SyvaZo;

import com.google.gson.Gson;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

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
            // The cast means the connection must be an ApiConnection whenever a default schema is
            // needed, and again for the metadata fallback.
            schema = ((ApiConnection) connection).getDefaultSchema();
        }
        String name = schemaFileName(schema, table);
        ColumnSource source = readSchemaFile(name, ColumnSource.class);
        if (source != null) {
            // Records which file the table came from in its properties; sources built from
            // metadata get no such entry.
            source.properties.put("rsb:filename", name);
        } else if (name.startsWith("PROJECT_")) {
            source = findProjectView((ApiConnection) connection, catalog, schema, table);
        }
        if (source == null) {
            if (required) {
                throw notFound(schema, table);
            }
            return null;
        }
        // The catalog passed in and the schema after defaulting overwrite whatever the file held.
        source.catalog = catalog;
        source.schema = schema;
        return source;
    }

    public static TableSchema loadSchema(DataConnection connection, String catalog, String schema, String table)
            throws ProcessingException {
        // Unlike getTable, no default schema is applied and there is no metadata fallback, so a
        // missing file always throws.
        TableSchema columns = readSchemaFile(schemaFileName(schema, table), TableSchema.class);
        if (columns == null) {
            throw notFound(schema, table);
        }
        return columns;
    }

    public static ColumnInfo findColumn(String name, TableSchema schema) throws ProcessingException {
        ColumnInfo column = schema.getColumn(name);
        if (column == null) {
            throw new ProcessingException("TableSpecs", "The column '" + name + "' does not exist.");
        }
        return column;
    }

    /**
     * The option of that name given to a table in the query, or null.
     */
    public static String getOption(TableReference table, String name) {
        // A null table, or a table without options, gives null rather than failing.
        return table == null || table.getOptions() == null ? null : table.getOptions().get(name);
    }

    public static Object getAttribute(PagingContext context, String name) {
        // Attributes live in the paging context's map, so values set here are seen by every later
        // read through the same context.
        return context.attributes.get(name);
    }

    public static void setAttribute(PagingContext context, String name, Object value) {
        context.attributes.put(name, value);
    }

    /**
     * Splits a comparison of a column of schema with a constant or parameter: column gets the
     * column, value the value's text (for an IN list, each value's text, and the first as the
     * text). False for other comparisons, such as IN a subquery. The operator and the last
     * argument are not read; the callers pass the comparison's operator and null.
     */
    public static boolean parseComparison(Comparison comparison, FilterInfo column, FilterInfo value, TableSchema schema,
            ComparisonOperator operator, Object unused) {
        // Only a plain column reference on the left is looked up; any other left side leaves info
        // null and makes the result false.
        ColumnInfo info = comparison.getLeft() instanceof ColumnReference ? schema.getColumn(comparison.getLeft().getName()) : null;
        Expression right = comparison.getRight();
        List<String> texts = new ArrayList<>();
        // A single right operand is treated as a one-element list, so one loop gathers the texts
        // for both = and IN.
        for (Expression e : right instanceof ValueList ? ((ValueList) right).getValues() : List.of(right)) {
            texts.add(valueText(e));
        }
        // Checked before any field is written, so on false both column and value are left
        // unchanged. Example: Status IN ('a','b') gives value.text a and value.values [a, b]; Id =
        // ? bound to 5 gives value.text 5 and values null.
        if (info == null || texts.contains(null)) {
            return false;
        }
        column.columnRef = info;
        // The name uses the schema's spelling, not the query's.
        column.text = info.getName();
        value.text = texts.get(0);
        value.values = right instanceof ValueList ? texts : null;
        return true;
    }

    /**
     * The value compared with the column in the AND-joined comparisons of where, or null.
     */
    public static String getCriterionValue(Expression where, String column) {
        if (where instanceof BinaryCondition && ((BinaryCondition) where).getOperator() == LogicalOperator.And) {
            // Only AND is descended, so OR or any other condition yields null; the left side wins,
            // so a = 1 AND a = 2 gives 1.
            String left = getCriterionValue(((BinaryCondition) where).getLeft(), column);
            return left != null ? left : getCriterionValue(((BinaryCondition) where).getRight(), column);
        }
        // Any comparison operator counts, so a > 5 also gives 5.
        if (where instanceof Comparison && ((Comparison) where).getLeft() instanceof ColumnReference
                && StringHelper.equalsIgnoreCase(((Comparison) where).getLeft().getName(), column)) {
            return valueText(((Comparison) where).getRight());
        }
        return null;
    }

    /**
     * Whether text, an operator of an other:filter entry, is the SQL symbol of operator.
     */
    public static boolean matchesOperator(String text, ComparisonOperator operator) {
        // Surrounding spaces and case in text are ignored.
        return operator.symbol.equalsIgnoreCase(text.trim());
    }

    /**
     * The JsonValueType of a java.sql.Types code: numbers and booleans as such, else defaultType.
     */
    public static int toJsonType(int sqlType, int defaultType) {
        // Only INTEGER, DOUBLE and BOOLEAN are mapped; BIGINT, DECIMAL, VARCHAR and all other
        // codes give defaultType.
        return sqlType == Types.INTEGER || sqlType == Types.DOUBLE ? JsonValueType.NUMBER : sqlType == Types.BOOLEAN ? JsonValueType.BOOLEAN : defaultType;
    }

    public static int valueTypeForName(String typeName, int defaultType) {
        // The type name goes through ColumnTypes to a Types code first, then through toJsonType.
        return toJsonType(ColumnTypes.fromName(typeName), defaultType);
    }

    // the text of a constant, or of a parameter's value
    private static String valueText(Expression value) {
        if (value instanceof ValueExpression) {
            // A parameter gives its value's toString, or null when that value is null.
            Object v = ((ValueExpression) value).getParameter().getValue();
            return v == null ? null : v.toString();
        }
        return value.getConstantValue() == null ? null : value.getConstantValue().getText();
    }

    private static String schemaFileName(String schema, String table) {
        // The kind is the schema up to its first underscore: schema PROJECT_x with table items
        // gives PROJECT_ITEMS.RSD, and a null schema gives _ITEMS.RSD.
        String kind = schema == null ? "" : schema.split("_", 2)[0];
        return (kind + "_" + table).toUpperCase() + ".RSD";
    }

    private static ProcessingException notFound(String schema, String table) {
        return new ProcessingException("TableSpecs", "The table '" + schema + "." + table + "' does not exist.");
    }

    /**
     * A project's tables without a schema file (ItemsView, Item<Field>, one per project view), as
     * its metadata lists them; null when it lists none of that name.
     */
    private static ColumnSource findProjectView(ApiConnection connection, String catalog, String schema, String table)
            throws ProcessingException {
        // Scans every row the project metadata gives for this catalog and schema, and takes the
        // first whose TableName matches ignoring case.
        for (Map<String, Object> row : new ProjectMetadataHandler().collect(connection, catalog, schema, null)) {
            if (StringHelper.equalsIgnoreCase((String) row.get("TableName"), table)) {
                ColumnSource source = new ColumnSource();
                source.name = (String) row.get("TableName");
                // Properties are keyed case-insensitively and take every column of the row, so
                // later lookups ignore case.
                source.properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                row.forEach((key, value) -> source.properties.put(key, (String) value));
                return source;
            }
        }
        return null;
    }

    /**
     * The schema file of that name read as type, or null when there is none.
     */
    static <T> T readSchemaFile(String name, Class<T> type) throws ProcessingException {
        // The leading slash makes the path absolute on the classpath rather than relative to this
        // package.
        InputStream in = TableSpecs.class.getResourceAsStream("/SyvaZo/schemas/" + name);
        if (in == null) {
            return null;
        }
        // try-with-resources closes the reader, and with it the stream, whether parsing succeeds
        // or fails.
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, type);
        } catch (IOException | RuntimeException e) {
            throw new ProcessingException("TableSpecs", "The schema file " + name + " cannot be read.", e);
        }
    }

    /**
     * Whether the connection asks for its queries to run one at a time (the Sequential property).
     */
    public static boolean isSequential(DataConnection connection) {
        // A missing property gives false; true, yes, on and 1 turn it on.
        return StringHelper.toBoolean(connection.getProperty("Sequential"), false);
    }

    /**
     * Logs a page read for the query, with its rows and the time since startTime.
     */
    public static void logPage(ApiConnection connection, String query, int rowCount, long startTime) {
        // Elapsed time is the current wall-clock time minus startTime, in milliseconds.
        ApiConnection.LOG.fine(rowCount + " rows in " + (System.currentTimeMillis() - startTime) + " ms: " + query);
    }

    /**
     * Logs the end of the query with the rows it changed, the size of what it read and its time
     * since startTime (when that is 0 the query never started).
     */
    public static void logCompletion(ApiConnection connection, String query, int affected, long size, long startTime) {
        // A startTime of 0 gives 0 ms rather than the time since the epoch.
        long elapsed = startTime == 0 ? 0 : System.currentTimeMillis() - startTime;
        ApiConnection.LOG.fine("Completed: " + affected + " affected, " + size + " read in " + elapsed + " ms: " + query);
    }
}
