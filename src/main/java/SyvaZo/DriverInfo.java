/*
 * Describes a JDBC driver by class name and identifier quote, and makes fresh independent copies
 * of itself.
 */
package SyvaZo;

/**
 * The definition of a JDBC driver the library hands work to.
 */
public interface DriverInfo
{
	String getDriverClassName();

	String getIdentifierQuote();

	/**
	 * A new definition of the same driver, sharing no state with this one.
	 */
	DriverInfo newInstance();
}
