/*
 * The single value a GROUPING hint can take.
 */
package SyvaZo;

/**
 * The values of a Grouping hint; EXPRESSION asks for grouped queries to be rewritten into an inner
 * query that groups by expressions and an outer query that combines its groups.
 */
public enum GroupingHint {
	EXPRESSION
}
