/*
 * Parses SQL text into a statement and keeps both; at construction it also scans the text for hint
 * comments. Hints are grouped by HintType, and each comma-separated value becomes a GroupingHint
 * when it names one. Static resolve walks the FROM table and its join chain, handing each plain
 * table to the resolver. The statement type and the HAVING items are read from the parsed
 * statement.
 */
package SyvaZo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A query's text and the statement parsed from it.
 */
public class ParsedQuery {

	// a hint comment: /*+ NAME(VALUE, ...) */
	private static final Pattern HINT = Pattern.compile("/\\*\\+\\s*(\\w+)\\s*\\(([^)]*)\\)\\s*\\*/");

	private final String queryText;
	private final Statement statement;
	/**
	 * Only hint kinds that appear get an entry, so getHints returns null for the others.
	 */
	private final Hashtable<HintType, List<Object>> hints = new Hashtable<>();

	private ParsedQuery(String queryText, Statement statement) {
		this.queryText = queryText;
		this.statement = statement;
		// Scans the whole text, string literals included, for every hint comment.
		Matcher hint = HINT.matcher(queryText);
		while (hint.find()) {
			for (HintType type : HintType.values()) {
				// Hint names are matched against HintType constants ignoring case; names that
				// match none are dropped.
				if (type.name().equalsIgnoreCase(hint.group(1))) {
					// The argument text is split on commas and each value trimmed, so "(a, b)"
					// gives the values a and b under that type.
					for (String value : hint.group(2).split(",")) {
						hints.computeIfAbsent(type, k -> new ArrayList<>()).add(hintValue(value.trim()));
					}
				}
			}
		}
	}

	/**
	 * Parses one statement; a syntax error throws ProcessingException.
	 */
	public static ParsedQuery parse(String sql) throws ProcessingException {
		return new ParsedQuery(sql, new SqlParser(sql).parseStatement());
	}

	public Statement getStatement() {
		return statement;
	}

	public String getQueryText() {
		return queryText;
	}

	public StatementType getStatementType() {
		// The checks run in this order; anything that is not one of the four modifying kinds
		// counts as SELECT.
		if (statement instanceof InsertStatement) {
			return StatementType.INSERT;
		} else if (statement instanceof UpdateStatement) {
			return StatementType.UPDATE;
		} else if (statement instanceof UpsertStatement) {
			return StatementType.UPSERT;
		} else if (statement instanceof DeleteStatement) {
			return StatementType.DELETE;
		}
		return StatementType.SELECT;
	}

	/**
	 * Binds the tables along the statement's FROM chain to the connection's metadata: each must be
	 * one the connection has, except a #temporary table, which is the query's own.
	 */
	public static void resolve(ParsedQuery query, DataConnection connection, MetadataResolver resolver, ParseOptions options)
			throws ProcessingException {
		// Follows only the right side of each join: after t comes the table of t's join, and a
		// table without a join ends the walk.
		for (TableReference t = query.getStatement().getTable(); t != null; t = t.isJoin() ? t.getJoin().getTable() : null) {
			// Tables whose name starts with # and references that are not plain tables are
			// skipped.
			if (t.isPlainTable() && !t.getName().startsWith("#")) {
				resolver.resolve(t, options);
			}
		}
	}

	/**
	 * The values the query's hint comments give for that kind of hint, each a GroupingHint where it
	 * names one, else its text; null for none.
	 */
	public List<Object> getHints(HintType type) {
		return hints.get(type);
	}

	private static Object hintValue(String text) {
		// Matches constant names ignoring case; text that matches none is kept as the trimmed
		// string.
		for (GroupingHint value : GroupingHint.values()) {
			if (value.name().equalsIgnoreCase(text)) {
				return value;
			}
		}
		return text;
	}

	/**
	 * The items of a clause of the statement, which the caller of a parsed query evaluates: for
	 * ClauseType.Having, the HAVING condition; none for the other clauses.
	 */
	public List<Object> getClauseItems(ClauseType type) {
		// Only a SELECT with a HAVING condition yields an item; every other case gives an empty
		// immutable list.
		Condition having = type == ClauseType.Having && statement instanceof SelectStatement ? ((SelectStatement) statement).getHaving() : null;
		return having == null ? List.of() : List.of(having);
	}
}
