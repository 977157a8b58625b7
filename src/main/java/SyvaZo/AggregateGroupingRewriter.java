/*
 * Rewrites a plain SELECT on a single non-derived table into nested queries so that grouping by
 * expressions can be done. An inner query copies the original and an outer query groups over it,
 * turning each inner aggregate into the one that combines partial results. rewriteSelection checks
 * the statement kind, the grouping hints and the table list. It then calls buildAggregateQuery
 * once with aggregate rewriting and, when the statement has a WHERE or ORDER BY, a second time
 * around the first result without aggregates. At the end it keeps only the outer hidden columns
 * whose alias has HIDDEN_PREFIX.
 */
package SyvaZo;

import java.util.Hashtable;
import java.util.List;

class AggregateGroupingRewriter extends QueryRewriter
{
  /**
   * Maps an aggregate in the inner query to the one the outer query applies to its partial
   * results. COUNT maps to SUM because counting the inner rows again would count groups rather
   * than the original rows.
   */
  private static Hashtable<String, String> AGGREGATE_FUNCTIONS = new Hashtable<String, String>();
  static
  {
    AGGREGATE_FUNCTIONS.put("COUNT", "SUM");
    AGGREGATE_FUNCTIONS.put("SUM", "SUM");
    AGGREGATE_FUNCTIONS.put("MIN", "MIN");
    AGGREGATE_FUNCTIONS.put("MAX", "MAX");
  }

  public AggregateGroupingRewriter(ParsedQuery query)
  {
    super(query);
  }

  @Override
  public boolean isCacheable()
  {
    // Rewrites built by this class are reported as not cacheable.
    return false;
  }

  /**
   * Returns null when rewriteSelectList rejects the select list. allowAggregateCallHiding picks
   * Mode.None rather than Mode.Immediate for the inner query only; the outer query always uses
   * Immediate.
   */
  private static NestedSelect buildAggregateQuery(ParsedQuery query, SelectStatement select, boolean rewriteAggregate, boolean allowAggregateCallHiding)
    throws Exception
  {
    // Read from the source statement before anything is cleared, so the original filter can be
    // rewritten against the outer query at the end.
    Condition where = select.getWhere();

    // Build an outer query wrapping an inner copy of the original query.
    NestedSelect outerQuery = new NestedSelect(select, false, NestedSelect.Mode.Immediate);
    NestedSelect innerQuery = new NestedSelect(select, false, (allowAggregateCallHiding == true) ? NestedSelect.Mode.None : NestedSelect.Mode.Immediate);

    // Clear these parts of the inner query
    innerQuery.setLimit(null);
    innerQuery.setOffset(null);
    innerQuery.setHaving(null);
        
    // Clear the WHERE and HAVING clauses of the outer query
    outerQuery.setWhere(null);
    outerQuery.setHaving(null);
    
    // Create a table for the outer query that refers to the inner query.
    String aliasName = select.getAlias();
    String schemaName = select.getTable().getSchema();
    // The outer query reads from the inner query under the original alias and schema.
    TableReference aliasTable = new TableReference(innerQuery, aliasName, schemaName);
    outerQuery.setTable(aliasTable);

    // Build the group by lists of both queries from the selected columns.
    NodeList selectColumns = innerQuery.getColumns();
    NodeList selectGroupByColumns = new NodeList();
    outerQuery.setGroupBy(selectGroupByColumns);
    NodeList innerQueryGroupByColumns = new NodeList();
    innerQuery.setGroupBy(innerQueryGroupByColumns);     

    // Fills both group-by lists and the outer hidden columns. When aggregates are not rewritten it
    // passes null instead of the function map, and a false result aborts the whole rewrite.
    if (!rewriteSelectList(query, selectColumns, aliasTable, selectGroupByColumns, innerQueryGroupByColumns,
        (rewriteAggregate) ? AGGREGATE_FUNCTIONS : null, outerQuery.getHiddenColumns()))
    {
      return null;
    }

    // Rewrite the ordering of the inner query for the outer query.
    outerQuery.setOrderBy(OrderByRewriter.rewrite(query, innerQuery.getOrderBy(), aliasTable, selectGroupByColumns, innerQueryGroupByColumns,
        (rewriteAggregate) ? AGGREGATE_FUNCTIONS : null, outerQuery.getHiddenColumns()));

    if (rewriteAggregate)
    {
      // Build the select list for the outer query.
      NodeList innerQuerySelectColumns = innerQuery.getColumns();
      NodeList outerQuerySelectColumns = new NodeList();
      // Non-named items pass through unchanged. A named item whose column name equals an alias in
      // the inner group-by is kept as it is. Otherwise the outer query selects it by its alias,
      // and the inner group-by gets a clone of it unless that list already groups by "*".
      for (Expression item : (NodeList<Expression>)innerQuerySelectColumns)
      {
        if (!(item instanceof NamedExpression))
        {
          outerQuerySelectColumns.add(item);
          continue;
        }

        boolean matchedExpression = false, matchedAll = false;
        NamedExpression existingAsExpr = ((NamedExpression)item);
        for (NamedExpression asExpr : (NodeList<NamedExpression>)innerQueryGroupByColumns)
        {
          if (!matchedExpression && StringHelper.equalsIgnoreCase(asExpr.getAlias(), existingAsExpr.getColumnName()))
          {
            matchedExpression = true;
          }
          if (!matchedAll && StringHelper.equalsIgnoreCase(asExpr.getName(), "*"))
          {
            matchedAll = true;
          }
        }

        if (!matchedExpression)
        {
          if (!matchedAll)
          {
            innerQueryGroupByColumns.add((NamedExpression)existingAsExpr.clone());
          }
          outerQuerySelectColumns.add(new ColumnReference(existingAsExpr.getAlias()));
        }
        else
        {
          outerQuerySelectColumns.add(existingAsExpr);
        }
      }
      // DISTINCT moves from the inner query to the outer select list.
      outerQuery.setSelectList(outerQuerySelectColumns, innerQuery.isDistinct());
    }
    else
    {
      // Select nothing in the outer query
      outerQuery.setSelectList(new NodeList<Expression>(), false);
    }

    // Rewrite the original WHERE clause for the outer query.
    if (where == null)
    {
      return outerQuery;
    }

    Condition havingPredicate =
      HavingRewriter.rewriteQuery(query, where, aliasTable, selectGroupByColumns, innerQueryGroupByColumns,
        (rewriteAggregate) ? AGGREGATE_FUNCTIONS : null, outerQuery.getHiddenColumns());
    // With aggregates the rewritten predicate filters grouped results, so it belongs in HAVING.
    // The pass without aggregates filters plain rows through WHERE.
    if (rewriteAggregate)
    {
      outerQuery.setHaving(havingPredicate);
    }
    else
    {
      outerQuery.setWhere(havingPredicate);
    }

    return outerQuery;
  }

  @Override
  protected QueryNode rewriteSelection(ParsedQuery query, VisitContext context) throws Exception // rewrite into outer query and inner query
  {
    Statement statement = query.getStatement();
    // Only top-level selects are handled; an already nested select returns null so it is not
    // wrapped again.
    if (!(statement instanceof SelectStatement))
    {
      return null;
    }
    if (statement instanceof NestedSelect)
    {
      return null;
    }

    // Every grouping hint must request expression grouping to rewrite in this mode
    List groupingHints = query.getHints(HintType.Grouping);
    if (groupingHints != null && groupingHints.size() != 0)
    {
      for (Object hint : groupingHints)
      {
        if (hint != GroupingHint.EXPRESSION)
        {
          return super.rewriteSelection(query, context);
        }
      }
    }
    else
    {
      return super.rewriteSelection(query, context);
    }

    // Only a single table that is not derived can be rewritten
    NodeList tables =  ((SelectStatement)statement).getTables();
    TableReference firstTable = (tables.size() > 0) ? (TableReference) tables.get(0) : null;
    // Returns null for zero tables, more than one table, or a table backed by a subquery.
    if (tables.size() > 1 || firstTable == null || firstTable.hasSubquery())
    {
      return null;
    }

    // Build outer and inner query using aggregate functions
    NestedSelect outerQuery = buildAggregateQuery(query, (SelectStatement)statement, true, true);
    if (outerQuery == null)
    {
      return null;
    }
    // The first result becomes the source statement of the optional second pass.
    NestedSelect innerQuery = outerQuery;

    // getOrderBy() must not return null here, since its size is read whenever there is no WHERE.
    if (((SelectStatement)statement).getWhere() != null || ((SelectStatement)statement).getOrderBy().size() > 0)
    {
      // Build outer and inner query without using aggregate functions
      outerQuery = buildAggregateQuery(query, innerQuery, false, false);
      if (outerQuery == null)
      {
        return null;
      }
    }

    // Keep only the hidden columns with the generated prefix
    NodeList newSelectionItems = new NodeList();
    // Hidden columns without an alias, or whose alias lacks HIDDEN_PREFIX, are dropped from the
    // final outer query.
    for (NamedExpression existingAsExpr : outerQuery.getHiddenColumns())
    {
      if (existingAsExpr.getAlias() != null && existingAsExpr.getAlias().startsWith(HIDDEN_PREFIX))
      {
        newSelectionItems.add(existingAsExpr);
      }
    }
    outerQuery.getHiddenColumns().clear();
    outerQuery.getHiddenColumns().addAll(newSelectionItems);

    return outerQuery;
  }
}
