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

    /**
     * Splits a comparison of a column of schema with a constant or parameter: column gets the
     * column, value the value's text. False for other comparisons (IN takes a subquery in the
     * tree). The operator and the last argument are not read; the callers pass the comparison's
     * operator and null.
     */
    public static boolean parseComparison(Comparison comparison, FilterInfo column, FilterInfo value, TableSchema schema,
            ComparisonOperator operator, Object unused) {
        ColumnInfo info = comparison.getLeft() instanceof ColumnReference ? schema.getColumn(comparison.getLeft().getName()) : null;
        String text = valueText(comparison.getRight());
        if (info == null || text == null) {
            return false;
        }
        column.columnRef = info;
        column.text = info.getName();
        value.text = text;
        return true;
    }

    /**
     * The value compared with the column in the AND-joined comparisons of where, or null.
     */
    public static String getCriterionValue(Expression where, String column) {
        if (where instanceof BinaryCondition && ((BinaryCondition) where).getOperator() == LogicalOperator.And) {
            String left = getCriterionValue(((BinaryCondition) where).getLeft(), column);
            return left != null ? left : getCriterionValue(((BinaryCondition) where).getRight(), column);
        }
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
        return operator.symbol.equalsIgnoreCase(text.trim());
    }

    /**
     * The JsonValueType of a java.sql.Types code: numbers and booleans as such, else defaultType.
     */
    public static int toJsonType(int sqlType, int defaultType) {
        return sqlType == 4 || sqlType == 8 ? JsonValueType.NUMBER : sqlType == 16 ? JsonValueType.BOOLEAN : defaultType;
    }

    public static int valueTypeForName(String typeName, int defaultType) {
        return toJsonType(ColumnTypes.fromName(typeName), defaultType);
    }

    // the text of a constant, or of a parameter's value
    private static String valueText(Expression value) {
        if (value instanceof ValueExpression) {
            Object v = ((ValueExpression) value).getParameter().getValue();
            return v == null ? null : v.toString();
        }
        return value.getConstantValue() == null ? null : value.getConstantValue().getText();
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
