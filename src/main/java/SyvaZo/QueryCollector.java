/*
 * Splits a WHERE condition into comparisons that become query variables and conditions left for
 * other handling. collectCondition walks AND branches and NOT operands and records every AND or OR
 * it sees in operators. A comparison whose column has a filter name for its operator becomes a
 * variable value; everything else is kept in remainingConditions. Variables are emitted only when
 * the path writer, value writer and variable names are all set. Path-filter columns are noted in
 * paths, which resolveName uses to choose a row value. The lists grow across calls and are not
 * cleared here.
 */
package SyvaZo;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class QueryCollector {
    protected final TableSchema config;
    protected ArrayList<Object> remainingConditions;
    protected final ArrayList<LogicalOperator> operators;
    protected ArrayList<String> paths;
    protected Hashtable<Integer, String> variableNames;
    protected QueryPathBuilder pathWriter;
    protected JsonWriter valueWriter;

    public QueryCollector(TableSchema config) throws ProcessingException {
        this.remainingConditions = new ArrayList<>();
        this.operators = new ArrayList<>();
        this.paths = new ArrayList<>();
        this.config = config;
    }

    /**
     * Runs collectCondition first, so the lists gain entries on every call. Returns an empty
     * string if an OR was seen or no path-filter column was found.
     */
    public String resolveName(Condition whereCondition, QueryRow row) throws ProcessingException {
        String ret = "";
        this.collectCondition(whereCondition, false);

        if (this.operators.contains(LogicalOperator.Or) || this.paths.size() == 0) {
            return ret;
        }

        int maxMatch = 0;
        String bestValue = null;
        Enumeration columnNames = StringHelper.keys(row.getColumnMap());

        while (columnNames.hasMoreElements()) {
            int matchCount = 0;
            String columnName = (String) columnNames.nextElement();
            // Column names are compared as lowercased segments split at dots.
            String[] dotValues = StringHelper.split(columnName.toLowerCase(), ".");

            for (int segmentIndex = 0; segmentIndex < dotValues.length; ++segmentIndex) {
                String dotValue = dotValues[segmentIndex];
                Iterator pathIterator = this.paths.iterator();

                while (pathIterator.hasNext()) {
                    String path = (String) pathIterator.next();
                    if (StringHelper.equalsIgnoreCase(path, dotValue)) {
                        ++matchCount;
                        break;
                    }
                }
            }

            // A column wins when all its segments but one match a path and it beats the best so
            // far. Example: with paths customer and orders, customer.orders.id matches 2 of 3
            // segments and scores 2, while customer.name scores 1. A one-segment name scores 0 and
            // never wins, and on a tie the first column found stays.
            if (matchCount == dotValues.length - 1 && matchCount > maxMatch) {
                maxMatch = matchCount;
                bestValue = row.getValue(columnName);
            }
        }

        if (bestValue != null) {
            ret = bestValue;
        }

        return ret;
    }

    /**
     * AND is split and both sides are collected. OR is recorded in operators and the whole
     * condition is kept unchanged. A NOT condition is unwrapped with negated set to true.
     * Any other expression must be a Comparison, or the cast throws.
     */
    public void collectCondition(Expression condition, boolean negated) throws ProcessingException {
        boolean hasFilterName = false;
        if (condition instanceof BinaryCondition) {
            BinaryCondition andOrCondition = (BinaryCondition) condition;
            LogicalOperator operator = andOrCondition.getOperator();
            // Both AND and OR are recorded; an OR then falls through and the whole condition is
            // kept in remainingConditions.
            this.operators.add(operator);
            if (operator == LogicalOperator.And) {
                this.collectCondition(andOrCondition.getLeft(), negated);
                this.collectCondition(andOrCondition.getRight(), negated);
                return;
            }
        } else if (condition instanceof NotExpression) {
            this.collectCondition(((NotExpression) condition).getOperand(), true);
            return;
        } else {
            Comparison filter = (Comparison) condition;
            FilterInfo field = new FilterInfo();
            FilterInfo value = new FilterInfo();
            ComparisonOperator filterType = filter.getOperator();

            // Any failure while parsing or looking up the filter name is swallowed, which leaves
            // the comparison in remainingConditions.
            try {
                if (TableSpecs.parseComparison(filter, field, value, this.config, filterType, null)) {
                    if (!StringHelper.isNullOrEmpty(findFilterName(field.columnRef, filterType))) {
                        hasFilterName = true;
                    }
                }
            } catch (Exception e) {
            }

            // A handled comparison is not added to remainingConditions.
            if (hasFilterName) {
                this.addFilteredCondition(filter, field, value, filterType);
                return;
            }
        }

        this.remainingConditions.add(condition);
    }

    protected void addFilteredCondition(
            Comparison filter,
            FilterInfo field,
            FilterInfo value,
            ComparisonOperator filterType
    ) throws ProcessingException {
        String fieldValue = value.getText();
        List values = null;
        // SQL type TIMESTAMP values are passed on in ISO format
        if (field.getColumn() != null && field.getColumn().getSqlType() == Types.TIMESTAMP) {
            fieldValue = toIsoUniversal(value.getText());
            // so is each value of a list
            for (int i = 0; value.getValues() != null && i < value.getValues().size(); i++) {
                value.getValues().set(i, toIsoUniversal(value.getValues().get(i)));
            }
        }

        // When a list is present, including one converted above, writeVariableValue writes the
        // list instead of the single fieldValue.
        if (value.getValues() != null) {
            values = value.getValues();
        }

        this.writeFilterValue(field.columnRef, filterType, fieldValue, values);
    }

    protected void writeFilterValue(
            ColumnInfo field,
            ComparisonOperator filterType,
            String fieldValue,
            List<String> values
    ) throws ProcessingException {
        // The filter name is looked up again from the column and the operator.
        String varName = findFilterName(field, filterType);
        this.writeVariable(field, varName, null, fieldValue, values);
    }

    protected void writeVariable(
            ColumnInfo field,
            String varName,
            String baseType,
            String fieldValue,
            List<String> values
    ) throws ProcessingException {
        boolean isPathFilter = false;
        String path = "";
        boolean skipArgument = false;
        String depth = "";
        int typeCode = JsonValueType.STRING;
        // A null field leaves path empty, depth empty and the type code as STRING.
        if (field != null) {
            path = field.getName();
            skipArgument = StringHelper.toBoolean(field.getProperty("other:skipArgument"), false);
            depth = field.getProperty("other:depth");
            baseType = StringHelper.defaultIfEmpty(baseType, field.getProperty("other:argumentType"));
            typeCode = TableSpecs.toJsonType(field.getSqlType(), JsonValueType.STRING);
            isPathFilter = StringHelper.toBoolean(field.getProperty("other:isPathFilter"), false);
            if (isPathFilter) {
                // The path is recorded before the skipArgument check, so a skipped column still
                // counts for resolveName.
                this.paths.add(path);
            }
        }

        if (!skipArgument) {
            this.writeVariableValue(field, varName, baseType, fieldValue, values, path, depth, typeCode);
        }
    }

    private static String toIsoUniversal(String timestamp) throws ProcessingException {
        return DateValue.parse(timestamp, false, true).toUniversalTime().format("yyyy-MM-dd'T'HH:mm:ss.fffZ");
    }

    protected void writeVariableValue(
            ColumnInfo field,
            String name,
            String baseType,
            String fieldValue,
            List<String> values,
            String path,
            String depth,
            int typeCode
    ) throws ProcessingException {
        if (this.pathWriter != null && this.valueWriter != null && this.variableNames != null) {
            // depth gives the key of the parent entry in variableNames, with the map's size passed
            // to toInt as the default.
            String parentPath = this.variableNames.get(StringHelper.toInt(depth, this.variableNames.size()));
            String inputPath = "";
            // Example: path customer and name id give customer_id and the JSON path
            // /json/variables/customer_id. With other:inputPath set to filter, the name stays id
            // and the path becomes /json/variables/id/filter.
            String variableName = StringHelper.isNullOrEmpty(path) ? name : path + "_" + name;
            if (field != null) {
                String fieldInputPath = field.getProperty("other:inputPath");
                if (!StringHelper.isNullOrEmpty(fieldInputPath)) {
                    variableName = name;
                    inputPath = fieldInputPath;
                }
            }

            String jsonPath = "/json/variables/" + variableName;
            if (!StringHelper.isNullOrEmpty(inputPath)) {
                jsonPath = jsonPath + "/" + inputPath;
            }

            // Declares $variableName at the root with baseType, then binds the argument name under
            // the parent path to that variable.
            this.pathWriter.addArgument("/", "$" + variableName, baseType);
            this.pathWriter.addArgument(parentPath, name, "$" + variableName);
            String listType = field == null ? "" : field.getProperty("other:argListOfType");
            if (!StringHelper.isNullOrEmpty(listType)) {
                // An element type from other:argListOfType replaces the type code taken from the
                // column.
                typeCode = TableSpecs.valueTypeForName(listType, JsonValueType.STRING);
            }

            if (values != null) {
                // Each list value gets an indexed path, such as /json/variables/customer_id[0],
                // then [1] and so on.
                for (int i = 0; i < values.size(); ++i) {
                    this.valueWriter.put(jsonPath + "[" + i + "]", values.get(i), typeCode);
                }
            } else {
                this.valueWriter.put(jsonPath, fieldValue, typeCode);
            }
        }

    }

    /**
     * other:filter holds entries separated by ';', each written as name:operator, for example
     * nameA:opA;nameB:opB. The first entry whose operator matches type gives the name, and null is
     * returned when the property is empty or nothing matches. field must not be null.
     */
    protected static String findFilterName(ColumnInfo field, ComparisonOperator type) {
        if (!StringHelper.isNullOrEmpty(field.getProperty("other:filter"))) {
            String[] filters = StringHelper.split(field.getProperty("other:filter"), ";");

            for (int entryIndex = 0; entryIndex < filters.length; ++entryIndex) {
                String filter = filters[entryIndex];
                String[] comp = StringHelper.split(filter, ":");
                String filterName = comp[0];
                if (TableSpecs.matchesOperator(comp[1], type)) {
                    return filterName;
                }
            }
        }

        return null;
    }

    public void setVariableNames(Hashtable<Integer, String> variableNames) {
        this.variableNames = variableNames;
    }

    public void setPathWriter(QueryPathBuilder pathWriter) {
        this.pathWriter = pathWriter;
    }

    public void setValueWriter(JsonWriter valueWriter) {
        this.valueWriter = valueWriter;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<Object> getConditions() {
        return this.remainingConditions;
    }
}
