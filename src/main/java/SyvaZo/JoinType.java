/*
 * Each join kind carries the keyword text written out for it in SQL.
 */
package SyvaZo;

/**
 * Join kinds, with their SQL keywords.
 */
public enum JoinType {
	Inner("INNER JOIN"), Left("LEFT OUTER JOIN"), Right("RIGHT OUTER JOIN"), Full("FULL OUTER JOIN"), Cross("CROSS JOIN");

	final String keyword;

	JoinType(String keyword) {
		this.keyword = keyword;
	}
}
