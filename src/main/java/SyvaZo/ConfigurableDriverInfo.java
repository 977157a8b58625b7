/*
 * Driver definition base whose class name subclasses set through setDriverClassName;
 * getDriverClassName returns null until then.
 */
package SyvaZo;

/**
 * A driver definition whose driver class name is set rather than written in.
 */
abstract class ConfigurableDriverInfo extends JdbcDriverInfo
{
	private String driverClassName;

	protected void setDriverClassName(String driverClassName)
	{
		this.driverClassName = driverClassName;
	}

	@Override
	public String getDriverClassName()
	{
		return driverClassName;
	}
}
