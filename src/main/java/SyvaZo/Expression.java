/*
 * Base of the expression tree nodes. It holds the AS alias and gives defaults that subclasses with
 * a name, a constant or nested queries override.
 */
package SyvaZo;

/**
 * A node of an expression. The alias is the name given with AS in a select list.
 */
public abstract class Expression implements QueryItem, Cloneable {

	protected String alias;

	public String getName() {
		return null;
	}

	public boolean hasAlias() {
		return !StringHelper.isNullOrEmpty(alias);
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	/**
	 * The name of the result column: the alias, or else the name.
	 */
	public String getColumnName() {
		// A null or empty alias counts as none, and then the name is used, which is null unless a
		// subclass overrides getName.
		return hasAlias() ? alias : getName();
	}

	/**
	 * The token of a constant, or null for any other expression.
	 */
	public Token getConstantValue() {
		return null;
	}

	@Override
	public Object clone() {
		try {
			// Object.clone makes a shallow copy, so the clone shares any nodes this one refers to.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return SqlFormatter.getDefault().formatExpression(this);
	}

	/**
	 * Hands the queries nested in this expression to the visitor.
	 */
	public void accept(SqlVisitor visitor) throws Exception {
	}
}
