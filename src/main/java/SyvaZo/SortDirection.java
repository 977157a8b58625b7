/*
 * The two orders an ORDER BY item can take; the parser defaults to Asc.
 */
package SyvaZo;

public enum SortDirection {
	Asc, Desc
}
