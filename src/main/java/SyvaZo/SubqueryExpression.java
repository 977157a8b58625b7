/*
 * Wraps a SELECT used as a value and exposes it to visitors as a nested query; accept hands over
 * the query itself.
 */
package SyvaZo;

/**
 * A query used as an expression, as in x IN (SELECT ...).
 */
public class SubqueryExpression extends Expression {

	private final SelectStatement query;

	public SubqueryExpression(SelectStatement query) {
		this.query = query;
	}

	public SelectStatement getQuery() {
		return query;
	}

	@Override
	public void accept(SqlVisitor visitor) throws Exception {
		visitor.visit(query);
	}
}
