package SyvaZo;

import java.util.Hashtable;
import java.util.List;

/**
 * Rewrites a grouped query so that its HAVING condition is applied by an outer query, as a WHERE
 * clause over the inner query's result columns.
 */
class HavingRewriter extends AggregateGroupingRewriter {
    public HavingRewriter(ParsedQuery query) {
        super(query);
    }

    /**
     * The result of replaceColumns is cast back to Condition, so the replacement must keep the
     * condition's node type.
     */
    private static Condition rewriteHaving(Condition havingCond, Hashtable<NamedExpression, NamedExpression> aliasMap) {
        return (Condition) replaceColumns((Expression) havingCond, aliasMap);
    }

    /**
     * Returns null when there is no HAVING condition. Otherwise it collects the columns referenced
     * by HAVING and swaps each one for its entry in the map built from the grouping and aggregate
     * lists.
     */
    public static Condition rewriteQuery(ParsedQuery query, Condition havingCond, TableReference groupBy, NodeList<NamedExpression> aggFuncs, NodeList<NamedExpression> aggCols, Hashtable<String, String> aliasMap, NodeList<NamedExpression> selectedCols) throws Exception {
        if (havingCond == null) {
            return null;
        } else {
            List tables = query.getClauseItems(ClauseType.Having);
            NodeList selectedColumns = new NodeList<>();
            collectColumns(havingCond, tables, selectedColumns, query, true);
            return rewriteHaving(havingCond, buildColumnMap(query, selectedColumns, groupBy, aggFuncs, aggCols, aliasMap, selectedCols));
        }
    }

    // Wraps the grouped query in an outer query whose WHERE clause is the rewritten HAVING condition.
    @Override
    protected QueryNode rewriteSelection(ParsedQuery query, VisitContext queryContext) throws Exception {
        Statement statement = query.getStatement();
        if (!(statement instanceof SelectStatement)) {
            return null;
        } else {
            NodeList groupBy = ((SelectStatement) statement).getTables();
            // Only a FROM with a single, non-joined table is rewritten. Any other shape returns
            // null, which means no rewrite.
            if (groupBy != null && groupBy.size() == 1 && !((TableReference) groupBy.get(0)).isJoin()) {
                // queryClone becomes the inner query. rewritten is copied from it before the
                // HAVING is cleared at 105, so rewritten.getHaving() at 117 still returns the
                // original condition.
                SelectStatement queryClone = (SelectStatement) statement.clone();
                SelectStatement rewritten = (SelectStatement) queryClone.clone();
                rewritten.setWhere((Condition) null);
                rewritten.setTable((TableReference) null);
                rewritten.setGroupBy(new NodeList<Expression>(), queryClone.getGroupByOption());
                rewritten.setJoins(new NodeList<TableReference>());
                // Limit, offset, ordering and HAVING are removed from the inner query. The outer
                // copy keeps them.
                queryClone.setLimit((Expression) null);
                queryClone.setOffset((Expression) null);
                queryClone.setOrderBy(new NodeList<OrderByItem>());
                queryClone.setHaving((Condition) null);

                NodeList selectedCols = queryClone.getColumns();
                NodeList aggregated = new NodeList<>();

                for (int i = 0; i < selectedCols.size(); i++) {
                    Expression col = (Expression) selectedCols.get(i);
                    // An item that is not a column and has no alias is selected under a generated name.
                    if (!col.hasAlias() && !(col instanceof ColumnReference)) {
                        col = withAlias(col, HIDDEN_PREFIX + i);
                        selectedCols.set(i, col);
                    }
                    // The outer select lists each inner column by its column name, used both as
                    // name and alias.
                    aggregated.add(new ColumnReference(col.getColumnName(), col.getColumnName()));
                }

                rewritten.setColumns(aggregated);
                Condition havingCondition = rewritten.getHaving();
                List havingTables = query.getClauseItems(ClauseType.Having);
                NodeList havingCols = new NodeList<>();
                collectColumns(havingCondition, havingTables, havingCols, query, true);

                String groupByTable = ((TableReference) groupBy.get(0)).getName();
                String groupByField = ((TableReference) groupBy.get(0)).getAlias();
                // The inner query becomes the outer FROM and takes over the original table's alias
                // and name, so column references that name that alias still resolve.
                TableReference newGroupBy = new TableReference(queryClone, groupByField, groupByTable);
                rewritten.setTable(newGroupBy);
                Hashtable aliasMap = buildColumnMap(query, havingCols, newGroupBy, aggregated, selectedCols, null, new NodeList<NamedExpression>());

                queryClone.setColumns(selectedCols);
                // HAVING moves to the outer WHERE and is then cleared, so the condition is
                // evaluated only once.
                rewritten.setWhere(rewriteHaving(havingCondition, aliasMap));
                rewritten.setHaving((Condition) null);

                return rewritten;
            } else {
                return null;
            }
        }
    }
}
