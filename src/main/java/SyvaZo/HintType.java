/*
 * The one hint kind recognised; GroupingHint lists its values.
 */
package SyvaZo;

/**
 * The kinds of hint a query's text gives in a hint comment, as in /*+ GROUPING(EXPRESSION) ...
 */
public enum HintType {
	Grouping
}
