package SyvaZo;

/**
 * Driver info whose createInstance always returns a new RedshiftDriver rather than this object.
 */
class RedshiftDriver extends JdbcDriverInfo 
{
	/**
	 * Driver class name.
	 */
	@Override
    public String getDriverClassName() 
	{
        return "com.amazon.redshift.jdbc.Driver";
    }


    /**
     * Creates a new instance of this driver.
     */
	@Override
    protected DriverInfo createInstance() 
    {
        return new RedshiftDriver();
    }

}
