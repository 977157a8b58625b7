/*
 * A statement node holding only an alias; clone creates a blank copy through the private
 * constructor, then copyFrom fills in the base state and the alias.
 */
package SyvaZo;

public class AliasedSource extends Statement {

	String alias;

	public AliasedSource(String alias, SqlContext context) {
		super(context);
		this.alias = alias;
	}

	private AliasedSource(SqlContext context) {
		super(context);
	}

	public String getAlias() {
		return alias;
	}

	@Override
	public void accept(SqlVisitor visitor) throws Exception {
	}

	@Override
	public Object clone() {
		AliasedSource clone = new AliasedSource(null);
		clone.copyFrom(this);
		return clone;
	}

	@Override
	protected void copyFrom(Statement statement) {
		super.copyFrom(statement);
		// The cast expects the source to be an AliasedSource; any other statement throws
		// ClassCastException.
		alias = ((AliasedSource) statement).alias;
	}

}
