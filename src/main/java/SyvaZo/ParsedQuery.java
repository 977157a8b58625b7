package SyvaZo;

/**
 * A query's text and the statement parsed from it.
 */
public class ParsedQuery {

	private final String queryText;
	private final Statement statement;

	private ParsedQuery(String queryText, Statement statement) {
		this.queryText = queryText;
		this.statement = statement;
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
}
