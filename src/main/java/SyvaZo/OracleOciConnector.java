package SyvaZo;

class OracleOciConnector extends DriverBase
{
	@Override
	public String getDriverClassName()
	{
		return "cdata.jdbc.oracleoci.OracleOciDriver";
	}

	@Override
	protected DriverDefinition createInstance()
	{
		// Returns a new connector each call, so instances share no state.
		return new OracleOciConnector();
	}

	@Override
	public String getIdentifierQuote()
	{
		return "?";
	}
}
