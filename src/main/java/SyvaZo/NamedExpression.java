/*
 * Base for expressions with a fixed name and an alias. getName returns the name, not the alias.
 */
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
}
