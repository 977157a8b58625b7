/*
 * A named query item whose alias applies only when hasAlias is true.
 */
package SyvaZo;

/**
 * An item of a query: a name and, where given, an alias.
 */
public interface QueryItem {
	String getName();

	boolean hasAlias();

	String getAlias();
}
