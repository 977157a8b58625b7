/*
 * Copies a select's clauses and shapes what it outputs inside a rewritten query. getGroupBy
 * filters out the aggregate calls kept among the grouping items. getSelectedColumns builds the
 * output list from the mode, then adds the grouping items not yet present, then the hidden columns
 * last.
 */
package SyvaZo;

/**
 * A query built as the inner or outer part of a rewritten query, from a copy of a select's
 * clauses. It selects its hidden columns after its own, for the query around it. Its grouping list
 * may also hold the aggregate calls it computes per group; they are not grouping keys.
 */
public class NestedSelect extends SelectStatement
{
  /**
   * Immediate: it selects its select list, then the grouping items that list lacks. None: it selects
   * its grouping list only.
   */
  public enum Mode
  {
    Immediate, None
  }

  private final Mode mode;
  private final NodeList<NamedExpression> hiddenColumns;

  // keepHidden: whether a copy of a NestedSelect keeps its hidden columns.
  public NestedSelect(SelectStatement select, boolean keepHidden, Mode mode)
  {
    super(select.context);
    // copyFrom runs first, so columns and groupBy below are the source's.
    copyFrom(select);
    this.mode = mode;
    // Takes a fresh list of the source's hidden columns, so adding to one list leaves the other
    // unchanged. Any other source starts with none.
    hiddenColumns = keepHidden && select instanceof NestedSelect ? new NodeList<>(((NestedSelect) select).hiddenColumns) : new NodeList<>();
  }

  public NodeList<NamedExpression> getHiddenColumns()
  {
    return hiddenColumns;
  }

  // The grouping keys.
  @Override
  public NodeList<Expression> getGroupBy()
  {
    NodeList<Expression> keys = new NodeList<>();
    // Keeps the original order and drops only the items that QueryRewriter.isAggregate accepts.
    for (Expression item : groupBy)
    {
      if (!QueryRewriter.isAggregate(item))
      {
        keys.add(item);
      }
    }
    return keys;
  }

  // What it selects, as its mode says, then its hidden columns.
  public NodeList<Expression> getSelectedColumns()
  {
    NodeList<Expression> selected = mode == Mode.None ? new NodeList<>() : new NodeList<>(columns);
    // Every groupBy item, aggregates included, is added once if it is missing. For example,
    // columns [a, b] with groupBy [b, c] in Immediate mode gives [a, b, c], followed by the hidden
    // columns.
    for (Expression item : groupBy)
    {
      if (!selected.contains(item))
      {
        selected.add(item);
      }
    }
    selected.addAll(hiddenColumns);
    return selected;
  }
}
