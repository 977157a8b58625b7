package SyvaZo;

/**
 * The constructor sets the same class name that getDriverClassName returns. Keep the two strings
 * identical.
 */
class SqlJdbcDriver extends ConfigurableDriverInfo 
{
	/**
	 * Constructor. Sets the driver class name.
	 */
	public SqlJdbcDriver()
	{
		super.setDriverClassName("cdata.jdbc.sql.SQLDriver") ; 
	}
	
	/**
	 * Driver class name.
	 */
	@Override
    public String getDriverClassName() 
	{
        return "cdata.jdbc.sql.SQLDriver";
    }
	
    /**
     * Creates a new instance of this driver.
     */
	@Override
    protected DriverInfo createInstance() 
    {
        return new SqlJdbcDriver();
    }
}
