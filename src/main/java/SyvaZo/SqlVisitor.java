/*
 * Callback through which statements hand over each nested query, one call per query.
 */
package SyvaZo;

/**
 * Receives the queries nested in a statement: subqueries in FROM, in conditions and in the
 * select list, and the parts of a UNION.
 */
public interface SqlVisitor {
	void visit(QueryNode query) throws Exception;
}
