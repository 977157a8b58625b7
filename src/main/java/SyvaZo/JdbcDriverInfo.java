/*
 * Gives DriverInfo implementations a shared default quote and routes newInstance through the
 * factory method each subclass supplies.
 */
package SyvaZo;

/**
 * Base of the driver definitions: each subclass names its driver class and makes new instances of itself.
 */
abstract class JdbcDriverInfo implements DriverInfo
{
	/**
	 * The SQL standard's identifier quote; drivers that quote otherwise override it.
	 */
	@Override
	public String getIdentifierQuote()
	{
		return "\"";
	}

	@Override
	public DriverInfo newInstance()
	{
		return createInstance();
	}

	protected abstract DriverInfo createInstance();
}
