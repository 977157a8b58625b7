/*
 * An interval literal node made of an amount expression and its unit.
 */
package SyvaZo;

/**
 * INTERVAL amount unit.
 */
public class IntervalExpression extends Expression {

	private final Expression amount;
	private final IntervalQualifier qualifier;

	public IntervalExpression(Expression amount, IntervalQualifier qualifier) {
		this.amount = amount;
		this.qualifier = qualifier;
	}

	public Expression getAmount() {
		return amount;
	}

	public IntervalQualifier getQualifier() {
		return qualifier;
	}

	@Override
	public void accept(SqlVisitor visitor) throws Exception {
		// Only the amount can hold nested queries; the qualifier is a plain unit.
		amount.accept(visitor);
	}
}
