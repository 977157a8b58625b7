package SyvaZo;

/**
 * An expression known by a name: a column or a function call.
 */
public abstract class NamedExpression extends Expression {

	protected final String name;

	protected NamedExpression(String name, String alias) {
		this.name = name;
		this.alias = alias;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * The name of the result column: the alias, or else the name.
	 */
	public String getColumnName() {
		return hasAlias() ? alias : name;
	}
}
