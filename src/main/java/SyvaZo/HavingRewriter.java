/*
 * Turns a SELECT with a HAVING clause on one non-join table into two nested queries. The grouped
 * query becomes a derived table, and an outer SELECT lists its columns by name and filters them
 * with the HAVING condition rewritten as a WHERE. Columns used in HAVING are gathered by
 * collectColumns, mapped by buildColumnMap and substituted by replaceColumns. rewriteQuery runs
 * the same gather, map and substitute steps for callers that supply the columns and aggregates
 * themselves.
 */
package SyvaZo;

import java.util.Hashtable;
import java.util.List;

class HavingRewriter extends AggregateGroupingRewriter {
    public HavingRewriter(ParsedQuery query) {
        super(query);
    }

    /**
     * Substitutes each column in the condition using aliasMap, and casts the result back to
     * Condition.
     */
    private static Condition rewriteHaving(Condition havingCond, Hashtable<NamedExpression, NamedExpression> aliasMap) {
        return (Condition) replaceColumns(havingCond, aliasMap);
    }

    public static Condition rewriteQuery(ParsedQuery query, Condition havingCond, TableReference table, NodeList<NamedExpression> outerColumns, NodeList<NamedExpression> innerColumns, Hashtable<String, String> aggregates, NodeList<NamedExpression> hiddenColumns) throws Exception {
        // With no HAVING there is nothing to rewrite, so null is returned.
        if (havingCond == null) {
            return null;
        } else {
            List tables = query.getClauseItems(ClauseType.Having);
            NodeList havingCols = new NodeList<>();
            collectColumns(havingCond, tables, havingCols, query, true);
            return rewriteHaving(havingCond, buildColumnMap(query, havingCols, table, outerColumns, innerColumns, aggregates, hiddenColumns));
        }
    }

    // Wraps the grouped query in an outer query whose WHERE clause is the rewritten HAVING condition.
    @Override
    protected QueryNode rewriteSelection(ParsedQuery query, VisitContext queryContext) throws Exception {
        Statement statement = query.getStatement();
        if (!(statement instanceof SelectStatement)) {
            return null;
        } else {
            NodeList fromTables = ((SelectStatement) statement).getTables();
            // Only a single table that is not a join is handled; any other shape returns null,
            // meaning no rewrite.
            if (fromTables != null && fromTables.size() == 1 && !((TableReference) fromTables.get(0)).isJoin()) {
                // queryClone becomes the inner query. rewritten is copied from it before the
                // HAVING is cleared below, so rewritten.getHaving() still returns the original
                // condition.
                SelectStatement queryClone = (SelectStatement) statement.clone();
                SelectStatement rewritten = (SelectStatement) queryClone.clone();
                // The outer query drops WHERE, the table, GROUP BY (keeping its option) and joins.
                // It keeps ORDER BY, LIMIT and OFFSET, which the inner query loses below, so
                // sorting and paging apply to the rows that pass the HAVING filter.
                rewritten.setWhere(null);
                rewritten.setTable(null);
                rewritten.setGroupBy(new NodeList<Expression>(), queryClone.getGroupByOption());
                rewritten.setJoins(new NodeList<TableReference>());
                queryClone.setLimit(null);
                queryClone.setOffset(null);
                queryClone.setOrderBy(new NodeList<OrderByItem>());
                queryClone.setHaving(null);

                NodeList selectedCols = queryClone.getColumns();
                NodeList outerColumns = new NodeList<>();

                for (int i = 0; i < selectedCols.size(); i++) {
                    Expression col = (Expression) selectedCols.get(i);
                    // An item that is not a column and has no alias is selected under a generated name.
                    if (!col.hasAlias() && !(col instanceof ColumnReference)) {
                        // Example: an unaliased COUNT(*) at position 0 is selected as
                        // HIDDEN_PREFIX + 0, so the outer query can refer to it by name.
                        col = withAlias(col, HIDDEN_PREFIX + i);
                        selectedCols.set(i, col);
                    }
                    // Each outer column is a plain reference to the inner item's column name.
                    outerColumns.add(new ColumnReference(col.getColumnName(), col.getColumnName()));
                }

                rewritten.setColumns(outerColumns);
                Condition havingCondition = rewritten.getHaving();
                List havingTables = query.getClauseItems(ClauseType.Having);
                NodeList havingCols = new NodeList<>();
                collectColumns(havingCondition, havingTables, havingCols, query, true);

                String tableName = ((TableReference) fromTables.get(0)).getName();
                String tableAlias = ((TableReference) fromTables.get(0)).getAlias();
                // The derived table reuses the original table's alias and name.
                TableReference innerTable = new TableReference(queryClone, tableAlias, tableName);
                rewritten.setTable(innerTable);
                // No aggregate map and an empty hidden list are passed here, whereas rewriteQuery
                // takes both from its caller.
                Hashtable aliasMap = buildColumnMap(query, havingCols, innerTable, outerColumns, selectedCols, null, new NodeList<NamedExpression>());

                // Stores the list back with the generated aliases applied.
                queryClone.setColumns(selectedCols);
                rewritten.setWhere(rewriteHaving(havingCondition, aliasMap));
                // The HAVING is cleared only after it has been read and rewritten into the WHERE.
                rewritten.setHaving(null);

                return rewritten;
            } else {
                return null;
            }
        }
    }
}
