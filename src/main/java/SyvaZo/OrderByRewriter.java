/*
 * Rewrites each ORDER BY item of an inner query in terms of the outer query and keeps each item's
 * direction.
 */
package SyvaZo;

import java.util.Hashtable;
import java.util.List;

/**
 * Re-expresses an inner query's ORDER BY for the outer query that reads it through table.
 */
final class OrderByRewriter
{
  /**
   * Holds static helpers only and is never instantiated.
   */
  private OrderByRewriter()
  {
  }

  // Each item's columns are mapped as QueryRewriter.buildColumnMap maps them.
  static NodeList<OrderByItem> rewrite(ParsedQuery query, NodeList<OrderByItem> orderBy, TableReference table, NodeList<? super NamedExpression> outer,
      NodeList<? super NamedExpression> inner, Hashtable<String, String> aggregates, NodeList<NamedExpression> hidden)
  {
    NodeList<OrderByItem> rewritten = new NodeList<>();
    for (OrderByItem item : orderBy)
    {
      // A fresh list for each item, so one item's columns never feed another item's map.
      NodeList<NamedExpression> columns = new NodeList<>();
      QueryRewriter.collectColumns(item.getExpression(), List.of(), columns, query, true);
      // The map is built from this item's columns alone.
      Hashtable<NamedExpression, NamedExpression> map = QueryRewriter.buildColumnMap(query, columns, table, outer, inner, aggregates, hidden);
      // The new item holds the expression that replaceColumns returns for this map, with the
      // original direction.
      rewritten.add(new OrderByItem(QueryRewriter.replaceColumns(item.getExpression(), map), item.getDirection()));
    }
    return rewritten;
  }
}
