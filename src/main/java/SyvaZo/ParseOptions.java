/*
 * Holds the resolveDefaults switch. defaults turns it on, of copies another instance's setting,
 * and no setter changes it later.
 */
package SyvaZo;

/**
 * How a parsed query's names are resolved: with resolveDefaults, a table named without a schema is
 * in the connection's default schema.
 */
public class ParseOptions
{
	public static final ParseOptions defaults = new ParseOptions(true);

	private boolean resolveDefaults;

	/**
	 * Private, so instances come only from defaults and of.
	 */
	private ParseOptions(boolean resolveDefaults)
	{
		this.resolveDefaults = resolveDefaults;
	}

	/**
	 * A copy of options, to change without changing them.
	 */
	public static ParseOptions of(ParseOptions options)
	{
		return new ParseOptions(options.resolveDefaults);
	}

	public boolean isResolveDefaults()
	{
		return resolveDefaults;
	}
}
