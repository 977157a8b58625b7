/*
 * Splits one parsed query into an inner query and an outer query that reads the inner one's result
 * through a table reference. Subclasses decide whether to rewrite at all and whether the rewrite
 * is cacheable. The static helpers keep the two select lists in step: rewriteSelectList moves the
 * select items inward, collectColumns and buildColumnMap find the columns that the outer clauses
 * need and make sure the inner list selects them, and replaceColumns rewrites those clauses onto
 * the outer table. Generated names add the inner list's current size to HIDDEN_PREFIX, so a name
 * is unique as long as inner only grows.
 */
package SyvaZo;

import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.function.UnaryOperator;

/**
 * Rewrites a parsed query into an outer query over an inner one. The statics carry the columns
 * between the two: the inner query selects each column under a name, the outer query reads it by
 * that name from the table that holds the inner query.
 */
abstract class QueryRewriter {
    /** The prefix of the names generated for columns an inner query adds. */
    static final String HIDDEN_PREFIX = "HPC0123456789";
    /**
     * Matched case-insensitively against a function call's name by isAggregate.
     */
    private static final Set<String> AGGREGATES = Set.of("COUNT", "SUM", "MIN", "MAX", "AVG");

    protected final ParsedQuery query;

    public QueryRewriter(ParsedQuery query) {
        this.query = query;
    }

    /** Whether the rewrite of a query can be kept and used again for the same query text. */
    public boolean isCacheable() {
        // Subclasses return false when their rewrite must be rebuilt for each run.
        return true;
    }

    /** The rewritten query, or null when the query is not rewritten. */
    protected QueryNode rewriteSelection(ParsedQuery query, VisitContext context) throws Exception {
        // The default rewrites nothing, so the query runs as parsed.
        return null;
    }

    /**
     * Splits the inner query's select list between the two queries. Each named item goes to the
     * inner list under its name (its alias, a column's name, or a generated one). With aggregates
     * (an aggregate function to the function that combines its results), the item in columns
     * becomes the outer query's expression: a grouping column of the outer query, or the combining
     * aggregate. Without, the item takes its name as alias, and the outer query selects each inner
     * column as a hidden column. False when an item can't be rewritten: one that is neither a column
     * nor a function call, a * or an aggregate that the map doesn't combine.
     */
    static boolean rewriteSelectList(ParsedQuery query, NodeList<Expression> columns, TableReference table, NodeList<Expression> outerGroupBy,
            NodeList<Expression> inner, Hashtable<String, String> aggregates, NodeList<NamedExpression> hidden) {
        for (int i = 0; i < columns.size(); i++) {
            // On a false return, the items before the failing one have already been added to inner
            // and replaced in columns.
            if (!(columns.get(i) instanceof NamedExpression item)) {
                return false;
            }
            if (item instanceof ColumnWildcard) {
                return false;
            }
            // An unnamed expression such as a+1 at inner position 2 becomes HPC01234567892.
            String name = item.hasAlias() || item instanceof ColumnReference ? item.getColumnName() : HIDDEN_PREFIX + inner.size();
            ColumnReference column = new ColumnReference(table, name);
            // The alias is set on the clone, so the inner list gets its own node while columns
            // keeps or replaces the item itself.
            NamedExpression named = withAlias(item, name);
            inner.add(named);
            if (aggregates == null) {
                columns.set(i, named);
                hidden.add(withAlias(column, HIDDEN_PREFIX + hidden.size()));
            } else if (isAggregate(item)) {
                if (!aggregates.containsKey(item.getName().toUpperCase())) {
                    return false;
                }
                // If the map sends COUNT to SUM, then COUNT(x) named c becomes SUM(table.c)
                // aliased c in the outer query.
                columns.set(i, combine(aggregates, item, column, name));
            } else {
                // A non-aggregate item must group the outer query, or the outer aggregates could
                // not be computed next to it.
                outerGroupBy.add(column);
                columns.set(i, column);
            }
        }
        return true;
    }

    /**
     * Adds to out each column of e (and, with aggregates, each aggregate call as a whole) and of
     * the clause's items, each once.
     */
    static void collectColumns(Expression e, List<?> items, NodeList<NamedExpression> out, ParsedQuery query, boolean aggregates) {
        // Returns the column unchanged, so walk is used here only to visit the columns. Duplicates
        // are judged by out.contains.
        UnaryOperator<NamedExpression> collect = column -> {
            if (!out.contains(column)) {
                out.add(column);
            }
            return column;
        };
        // With aggregates true, an aggregate call is collected whole and its argument columns are
        // not visited separately.
        walk(e, collect, aggregates);
        for (Object item : items) {
            walk((Expression) item, collect, aggregates);
        }
    }

    /**
     * Maps each of columns to the outer query's expression for it: a column of table, or with
     * aggregates, the combining aggregate over it. A column the inner list does not select is added
     * to it under a generated name; with aggregates, a plain column so added also groups the outer
     * query.
     */
    static Hashtable<NamedExpression, NamedExpression> buildColumnMap(ParsedQuery query, NodeList<NamedExpression> columns, TableReference table,
            NodeList<? super NamedExpression> outer, NodeList<? super NamedExpression> inner, Hashtable<String, String> aggregates,
            NodeList<NamedExpression> hidden) {
        Hashtable<NamedExpression, NamedExpression> map = new Hashtable<>();
        for (NamedExpression column : columns) {
            // Reuses an inner item that already selects the column, so a column used both in the
            // select list and in another clause is selected once.
            NamedExpression match = find(inner, column);
            if (match == null) {
                match = withAlias(column, HIDDEN_PREFIX + inner.size());
                inner.add(match);
                if (aggregates != null && !isAggregate(column)) {
                    // Only non-aggregate additions go to outer. An aggregate added here is
                    // combined in the map below instead.
                    outer.add(new ColumnReference(table, match.getAlias()));
                }
            }
            ColumnReference reference = new ColumnReference(table, match.getColumnName());
            // An aggregate whose name the map lacks falls through to a plain column reference.
            boolean combined = aggregates != null && isAggregate(match) && aggregates.containsKey(match.getName().toUpperCase());
            map.put(column, combined ? combine(aggregates, match, reference, null) : reference);
        }
        return map;
    }

    /** A copy of e with each column (and aggregate call) that map holds replaced by its entry. */
    static Expression replaceColumns(Expression e, Hashtable<NamedExpression, NamedExpression> map) {
        // Aggregate calls are replaced whole. Expressions of a kind walk does not rebuild are
        // returned as they are, including any columns inside them.
        return walk(e, column -> map.getOrDefault(column, column), true);
    }

    static boolean isAggregate(Expression e) {
        return e instanceof FunctionCall && AGGREGATES.contains(e.getName().toUpperCase());
    }

    // The item of the inner list that selects column: the same expression, or named as the column.
    private static NamedExpression find(List<?> inner, NamedExpression column) {
        // Both sides are compared as text from the default formatter, ignoring case, so count(X)
        // matches COUNT(x).
        String text = SqlFormatter.getDefault().formatExpression(column);
        for (Object item : inner) {
            if (item instanceof NamedExpression named && (text.equalsIgnoreCase(SqlFormatter.getDefault().formatExpression(named))
                    || column instanceof ColumnReference && column.getName().equalsIgnoreCase(named.getColumnName()))) {
                return named;
            }
        }
        return null;
    }

    private static FunctionCall combine(Hashtable<String, String> aggregates, NamedExpression aggregate, ColumnReference column, String alias) {
        ExpressionList arguments = new ExpressionList();
        arguments.add(column);
        // The aggregate's name is upper-cased to look up the combining function, which receives
        // the single argument column.
        return new FunctionCall(aggregates.get(aggregate.getName().toUpperCase()), alias, arguments);
    }

    @SuppressWarnings("unchecked")
    static <T extends Expression> T withAlias(T e, String alias) {
        // Works on e.clone(), so e itself is not given the new alias.
        T copy = (T) e.clone();
        copy.setAlias(alias);
        return copy;
    }

    // Rebuilds e with visit applied to each column and, with aggregates, each aggregate call.
    private static Expression walk(Expression e, UnaryOperator<NamedExpression> visit, boolean aggregates) {
        // A column, or an aggregate when aggregates is set, is a leaf and is not descended into.
        if (e instanceof ColumnReference || aggregates && isAggregate(e)) {
            return visit.apply((NamedExpression) e);
        } else if (e instanceof FunctionCall f) {
            ExpressionList arguments = new ExpressionList();
            for (Expression argument : f.getArguments()) {
                arguments.add(walk(argument, visit, aggregates));
            }
            // Function calls, arithmetic, comparisons, binary conditions and NOT are rebuilt as
            // new nodes with their walked operands, keeping names, aliases and operators.
            return new FunctionCall(f.getName(), f.getAlias(), arguments);
        } else if (e instanceof BinaryExpression b) {
            return new BinaryExpression(b.operator, walk(b.left, visit, aggregates), walk(b.right, visit, aggregates));
        } else if (e instanceof Comparison c) {
            return new Comparison(walk(c.getLeft(), visit, aggregates), c.getOperator(), walk(c.getRight(), visit, aggregates));
        } else if (e instanceof BinaryCondition c) {
            return new BinaryCondition(walk(c.getLeft(), visit, aggregates), c.getOperator(), walk(c.getRight(), visit, aggregates));
        } else if (e instanceof NotExpression n) {
            return new NotExpression((Condition) walk(n.getOperand(), visit, aggregates));
        }
        return e;
    }
}
