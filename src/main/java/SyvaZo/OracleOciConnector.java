/*
 * Driver description that names its JDBC driver class, creates new instances of itself, and quotes
 * identifiers with double quotes.
 */
package SyvaZo;

class OracleOciConnector extends JdbcDriverInfo
{
	@Override
	public String getDriverClassName()
	{
		return "cdata.jdbc.oracleoci.OracleOciDriver";
	}

	@Override
	protected DriverInfo createInstance()
	{
		return new OracleOciConnector();
	}

	@Override
	public String getIdentifierQuote()
	{
		return "\"";
	}
}
