/*
 * Parses one statement in two passes. tokenize turns the whole string into a list of Tok records
 * ending in END. Methods named after the grammar rules then consume that list through the index
 * cursor, each taking what it matches and leaving the rest for its caller. Every statement built
 * shares the one context field, and each error carries the character offset of the token where
 * parsing stopped.
 */
package SyvaZo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A recursive-descent parser for the SQL the library acts on: SELECT with joins, subqueries,
 * GROUP BY, HAVING, ORDER BY, LIMIT, OFFSET and UNION; INSERT and UPSERT ... SELECT; UPDATE with
 * SET or a SELECT; DELETE with WHERE or a SELECT.
 */
final class SqlParser {

	/**
	 * Words that can never be bare names or aliases; the formatter brackets any name in this set,
	 * so writing and parsing again agree.
	 */
	static final Set<String> RESERVED = Set.of("SELECT", "DISTINCT", "FROM", "WHERE", "GROUP", "BY", "HAVING",
			"ORDER", "ASC", "DESC", "LIMIT", "OFFSET", "UNION", "ALL", "JOIN", "INNER", "LEFT", "RIGHT", "FULL", "OUTER",
			"CROSS", "ON", "AS", "AND", "OR", "NOT", "IN", "LIKE", "NULL", "INTERVAL", "INSERT", "UPSERT", "INTO",
			"UPDATE", "SET", "DELETE", "TRUE", "FALSE");

	private enum Kind {
		WORD, NAME, STRING, NUMBER, PARAMETER, SYMBOL, END
	}

	/**
	 * position is the character offset into sql that error messages report.
	 */
	private record Tok(Kind kind, String text, int position) {
	}

	private final String sql;
	private final List<Tok> tokens = new ArrayList<>();
	private final SqlContext context = new SqlContext();
	private int index;

	SqlParser(String sql) {
		this.sql = sql;
	}

	Statement parseStatement() throws ProcessingException {
		tokenize();
		// The first word picks the rule: any of the four modify keywords, otherwise a query, which
		// must then begin with SELECT.
		Statement statement = isWord("INSERT") || isWord("UPSERT") || isWord("UPDATE") || isWord("DELETE") ? modify() : query();
		accept(";");
		// Anything left after an optional ; is an error, so trailing text is never ignored.
		if (peek().kind != Kind.END) {
			throw error("the end of the statement");
		}
		return statement;
	}

	private void tokenize() throws ProcessingException {
		int i = 0;
		int n = sql.length();
		while (i < n) {
			char c = sql.charAt(i);
			int start = i;
			if (Character.isWhitespace(c)) {
				i++;
			} else if (sql.startsWith("/*", i)) {
				// a comment, such as a /*+ hint comment, which ParsedQuery reads
				i = sql.indexOf("*/", i + 2) + 2;
				if (i < 2) {
					throw error(start, "*/ missing.");
				}
			} else if (Character.isLetter(c) || c == '_' || c == '#') {
				i = skipWord(i);
				tokens.add(new Tok(Kind.WORD, sql.substring(start, i), start));
			} else if (Character.isDigit(c)) {
				// Digits and dots form one NUMBER token, as in 1.5; a sign is never part of it and
				// is folded in by primary.
				while (i < n && (Character.isDigit(sql.charAt(i)) || sql.charAt(i) == '.')) {
					i++;
				}
				tokens.add(new Tok(Kind.NUMBER, sql.substring(start, i), start));
			} else if (c == '@') {
				// The PARAMETER text for @name drops the @; a bare ? gets null text, which the
				// formatter writes back as ?.
				i = skipWord(i + 1);
				tokens.add(new Tok(Kind.PARAMETER, sql.substring(start + 1, i), start));
			} else if (c == '?') {
				i++;
				tokens.add(new Tok(Kind.PARAMETER, null, start));
			} else if (c == '\'' || c == '[' || c == '"') {
				// ' opens a STRING, while [ and " open a NAME, so [order] can name a column even
				// though ORDER is reserved.
				char close = c == '[' ? ']' : c;
				StringBuilder text = new StringBuilder();
				for (i++; ; i++) {
					if (i >= n) {
						throw error(start, close + " missing.");
					}
					if (sql.charAt(i) == close) {
						// a doubled closing character stands for itself
						if (i + 1 < n && sql.charAt(i + 1) == close) {
							// So 'it''s' gives it's and [a]]b] gives a]b.
							i++;
						} else {
							break;
						}
					}
					text.append(sql.charAt(i));
				}
				i++;
				tokens.add(new Tok(c == '\'' ? Kind.STRING : Kind.NAME, text.toString(), start));
			} else {
				String two = sql.substring(i, Math.min(n, i + 2));
				// Two-character operators are tried first so <= becomes one token rather than <
				// followed by =; any other character must be one of the listed single symbols.
				String symbol = two.equals("<=") || two.equals(">=") || two.equals("<>") || two.equals("!=") ? two : String.valueOf(c);
				if (symbol.length() == 1 && "=<>+-*/(),.;".indexOf(c) < 0) {
					throw error(start, "unexpected '" + c + "'.");
				}
				i += symbol.length();
				tokens.add(new Tok(Kind.SYMBOL, symbol, start));
			}
		}
		// END lets peek and the one-token lookahead in primary step past the last real token
		// without leaving the list.
		tokens.add(new Tok(Kind.END, "", n));
	}

	private int skipWord(int i) {
		while (i < sql.length() && (Character.isLetterOrDigit(sql.charAt(i)) || "_#$".indexOf(sql.charAt(i)) >= 0)) {
			i++;
		}
		return i;
	}

	private Tok peek() {
		return tokens.get(index);
	}

	private Tok next() {
		return tokens.get(index++);
	}

	private boolean isWord(String word) {
		return peek().kind == Kind.WORD && peek().text.equalsIgnoreCase(word);
	}

	/**
	 * Takes the next token when it is the given keyword or symbol.
	 */
	private boolean accept(String text) {
		// Keywords match in any case, symbols only exactly; STRING and NAME tokens never match, so
		// [FROM] stays a name.
		boolean match = isWord(text) || (peek().kind == Kind.SYMBOL && peek().text.equals(text));
		if (match) {
			index++;
		}
		return match;
	}

	private void expect(String text) throws ProcessingException {
		if (!accept(text)) {
			throw error(text);
		}
	}

	private ProcessingException error(String expected) {
		Tok t = peek();
		String found = t.kind == Kind.END ? "the end" : "'" + t.text + "'";
		// Gives messages such as "FROM expected, found 'x'." or "... found the end.", after the
		// position prefix.
		return error(t.position, expected + " expected, found " + found + ".");
	}

	private static ProcessingException error(int position, String detail) {
		return new ProcessingException("SqlParser", "Syntax error at position " + position + ": " + detail);
	}

	private boolean isName() {
		// Bracketed or double-quoted names always count as names; a bare word counts only when it
		// is not reserved.
		return peek().kind == Kind.NAME || (peek().kind == Kind.WORD && !RESERVED.contains(peek().text.toUpperCase()));
	}

	private String identifier() throws ProcessingException {
		if (!isName()) {
			throw error("a name");
		}
		return next().text;
	}

	private String alias() throws ProcessingException {
		// AS is optional: in SELECT a b, b becomes the alias of a; after AS a name is required.
		return accept("AS") || isName() ? identifier() : null;
	}

	private List<String> qualifiedName() throws ProcessingException {
		List<String> parts = new ArrayList<>();
		parts.add(identifier());
		while (accept(".")) {
			parts.add(identifier());
		}
		return parts;
	}

	/**
	 * A table from its name parts: [[catalog.]schema.]name.
	 */
	private static TableReference table(List<String> parts, String alias) {
		int n = parts.size();
		// The last part is the name, the one before it the schema and the one before that the
		// catalog: [db, s, t] gives catalog db, schema s, name t, and any earlier parts are
		// dropped.
		return new TableReference(n > 2 ? parts.get(n - 3) : null, n > 1 ? parts.get(n - 2) : null, parts.get(n - 1), alias, null, null, null, null, null, null);
	}

	private ModifyStatement modify() throws ProcessingException {
		ModifyStatement statement;
		if (accept("INSERT")) {
			expect("INTO");
			statement = new InsertStatement(context);
		} else if (accept("UPSERT")) {
			expect("INTO");
			statement = new UpsertStatement(context);
		} else if (accept("DELETE")) {
			expect("FROM");
			statement = new DeleteStatement(context);
		} else {
			expect("UPDATE");
			statement = new UpdateStatement(context);
		}
		statement.table = table(qualifiedName(), null);
		if (accept("(")) {
			do {
				statement.columns.add(new ColumnReference(identifier()));
			} while (accept(","));
			expect(")");
		}
		// A following SELECT supplies the rows for any modify; otherwise UPDATE needs SET, DELETE
		// may stand alone, and INSERT or UPSERT without a SELECT is an error.
		if (isWord("SELECT")) {
			statement.select = query();
		} else if (statement instanceof UpdateStatement) {
			expect("SET");
			do {
				// SET columns go into the same columns list a parenthesised list fills, and values
				// grows in step, so columns[i] is assigned values[i].
				statement.columns.add(new ColumnReference(identifier()));
				expect("=");
				((UpdateStatement) statement).values.add(expression());
			} while (accept(","));
		} else if (!(statement instanceof DeleteStatement)) {
			throw error("SELECT");
		}
		// WHERE is read only when there is no SELECT; with one, selectCore has already taken any
		// WHERE for that query.
		if (statement.select == null && accept("WHERE")) {
			statement.where = condition();
		}
		return statement;
	}

	private SelectStatement query() throws ProcessingException {
		SelectStatement select = selectCore();
		// Unions nest to the left: a UNION b UNION ALL c becomes Compound(Compound(a, b, false),
		// c, true).
		while (accept("UNION")) {
			boolean all = accept("ALL");
			select = new CompoundStatement(context, select, selectCore(), all);
		}
		// ORDER BY, LIMIT and OFFSET come after all union members, so they are set on the
		// outermost statement.
		if (accept("ORDER")) {
			expect("BY");
			do {
				Expression e = expression();
				SortDirection direction = accept("DESC") ? SortDirection.Desc : SortDirection.Asc;
				// The optional ASC is taken only after DESC was not, so both x and x ASC give Asc.
				accept("ASC");
				select.orderBy.add(new OrderByItem(e, direction));
			} while (accept(","));
		}
		if (accept("LIMIT")) {
			select.limit = expression();
		}
		if (accept("OFFSET")) {
			select.offset = expression();
		}
		return select;
	}

	private SelectStatement selectCore() throws ProcessingException {
		expect("SELECT");
		SelectStatement select = new SelectStatement(context);
		select.distinct = accept("DISTINCT");
		do {
			Expression item = expression();
			item.setAlias(alias());
			select.columns.add(item);
		} while (accept(","));
		if (accept("FROM")) {
			NodeList<TableReference> tables = new NodeList<>();
			do {
				tables.add(tableReference());
			} while (accept(","));
			select.setTables(tables);
		}
		if (accept("WHERE")) {
			select.where = condition();
		}
		if (accept("GROUP")) {
			expect("BY");
			do {
				select.groupBy.add(expression());
			} while (accept(","));
		}
		if (accept("HAVING")) {
			select.having = condition();
		}
		return select;
	}

	/**
	 * A FROM item with its join chain.
	 */
	private TableReference tableReference() throws ProcessingException {
		TableReference result = tablePrimary();
		for (JoinType type = joinType(); type != null; type = joinType()) {
			TableReference table = tablePrimary();
			// ON is optional for any join and never read after CROSS JOIN; each step folds the
			// chain built so far with the next table through JoinRewriter.join.
			Condition on = type != JoinType.Cross && accept("ON") ? condition() : null;
			result = JoinRewriter.join(result, table, type, on, null, null);
		}
		return result;
	}

	private JoinType joinType() throws ProcessingException {
		JoinType type = null;
		// A bare JOIN is Inner and takes no OUTER; after INNER, CROSS, LEFT, RIGHT or FULL an
		// optional OUTER is skipped and JOIN is then required.
		if (accept("JOIN")) {
			return JoinType.Inner;
		} else if (accept("INNER")) {
			type = JoinType.Inner;
		} else if (accept("CROSS")) {
			type = JoinType.Cross;
		} else if (accept("LEFT")) {
			type = JoinType.Left;
		} else if (accept("RIGHT")) {
			type = JoinType.Right;
		} else if (accept("FULL")) {
			type = JoinType.Full;
		}
		if (type != null) {
			accept("OUTER");
			expect("JOIN");
		}
		return type;
	}

	private TableReference tablePrimary() throws ProcessingException {
		if (accept("(")) {
			// After (, a SELECT makes a derived table with an optional alias; anything else is a
			// parenthesised join chain such as (a JOIN b ON c) x.
			if (isWord("SELECT")) {
				QueryNode subquery = query();
				expect(")");
				return new TableReference(subquery, alias(), null);
			}
			TableReference nested = tableReference();
			expect(")");
			return new TableReference(null, null, null, alias(), null, nested, null, null, null, null);
		}
				return table(qualifiedName(), alias());
	}

	private Condition condition() throws ProcessingException {
		return asCondition(or());
	}

	private Condition asCondition(Expression e) throws ProcessingException {
		// Guards every place that needs a condition, so WHERE a + 1 fails with "a condition
		// expected".
		if (!(e instanceof Condition)) {
			throw error("a condition");
		}
		return (Condition) e;
	}

	private Expression or() throws ProcessingException {
		// or calls and, which calls not, so NOT binds tightest and OR loosest: a OR b AND c reads
		// as a OR (b AND c), and each chain is built left-deep.
		Expression left = and();
		while (accept("OR")) {
			left = new BinaryCondition(asCondition(left), LogicalOperator.Or, asCondition(and()));
		}
		return left;
	}

	private Expression and() throws ProcessingException {
		Expression left = not();
		while (accept("AND")) {
			left = new BinaryCondition(asCondition(left), LogicalOperator.And, asCondition(not()));
		}
		return left;
	}

	private Expression not() throws ProcessingException {
		return accept("NOT") ? new NotExpression(asCondition(not())) : predicate();
	}

	private Expression predicate() throws ProcessingException {
		Expression left = expression();
		// NOT after an operand is allowed only before IN or LIKE: a NOT LIKE 'x' becomes NOT (a
		// LIKE 'x'), and NOT before anything else is an error.
		boolean negated = accept("NOT");
		ComparisonOperator operator = null;
		// Tokens are whole, so trying the operators in declaration order cannot mistake <= for <.
		for (ComparisonOperator o : ComparisonOperator.values()) {
			if ((!negated || o == ComparisonOperator.IN || o == ComparisonOperator.LIKE) && accept(o.symbol)) {
				operator = o;
				break;
			}
		}
		// != is also read as NOT_EQUAL.
		if (operator == null && accept("!=")) {
			operator = ComparisonOperator.NOT_EQUAL;
		}
		if (operator == null) {
			if (negated) {
				throw error("IN or LIKE");
			}
			// Without an operator the operand is returned as it is, and asCondition in the caller
			// accepts or rejects it.
			return left;
		}
		Expression right;
		if (operator == ComparisonOperator.IN) {
			expect("(");
			// IN takes either a subquery or a list of one or more expressions inside the
			// parentheses.
			right = isWord("SELECT") ? new SubqueryExpression(query()) : new ValueList(expressions());
			expect(")");
		} else {
			right = expression();
		}
		Condition comparison = new Comparison(left, operator, right);
		return negated ? new NotExpression(comparison) : comparison;
	}

	private Expression expression() throws ProcessingException {
		return arithmetic(1);
	}

	/**
	 * Operands joined by the operators of this precedence or tighter ones.
	 */
	private Expression arithmetic(int precedence) throws ProcessingException {
		// Only two levels exist: level 1 reads its operands at level 2, and level 2 reads
		// primaries, so level-2 operators bind tighter; at either level x op y op z becomes (x op
		// y) op z.
		Expression left = precedence > 1 ? primary() : arithmetic(precedence + 1);
		for (BinaryOperator operator = binaryOperator(precedence); operator != null; operator = binaryOperator(precedence)) {
			left = new BinaryExpression(operator, left, precedence > 1 ? primary() : arithmetic(precedence + 1));
		}
		return left;
	}

	private BinaryOperator binaryOperator(int precedence) {
		for (BinaryOperator operator : BinaryOperator.values()) {
			if (operator.precedence == precedence && accept(operator.symbol)) {
				return operator;
			}
		}
		return null;
	}

	private Expression primary() throws ProcessingException {
		Tok t = peek();
		if (t.kind == Kind.NUMBER) {
			return new ConstantExpression(ValueType.NUMBER, next().text);
		} else if (t.kind == Kind.STRING) {
			return new ConstantExpression(ValueType.STRING, next().text);
		} else if (t.kind == Kind.PARAMETER) {
			return new ValueExpression(new ParameterValue(next().text, null, null));
		} else if (accept("*")) {
			return new ColumnWildcard(null);
		} else if (accept("NULL")) {
			return new ConstantExpression(ValueType.NULL, "NULL");
		} else if (isWord("TRUE") || isWord("FALSE")) {
			return new ConstantExpression(ValueType.BOOLEAN, next().text.toLowerCase());
		} else if (t.kind == Kind.SYMBOL && t.text.equals("-") && tokens.get(index + 1).kind == Kind.NUMBER) {
			index++;
			return new ConstantExpression(ValueType.NUMBER, "-" + next().text);
		} else if (accept("(")) {
			// Parentheses may hold a subquery or a full condition or expression, and the inner
			// node is returned without a wrapper.
			Expression e = isWord("SELECT") ? new SubqueryExpression(query()) : or();
			expect(")");
			return e;
		} else if (accept("INTERVAL")) {
			Expression amount = primary();
			// The unit word is compared in upper case with each IntervalUnit name; a word that
			// matches none is an error.
			String unit = peek().text.toUpperCase();
			for (IntervalUnit u : IntervalUnit.values()) {
				if (u.name().equals(unit)) {
					index++;
					return new IntervalExpression(amount, new IntervalQualifier(u));
				}
			}
			throw error("an interval unit");
		}
		return name();
	}

	/**
	 * A column, t.*, or a function call.
	 */
	private Expression name() throws ProcessingException {
		List<String> parts = new ArrayList<>();
		parts.add(identifier());
		// A call is recognised only on a single-part name followed directly by (, and f() gives an
		// empty argument list.
		if (accept("(")) {
			ExpressionList arguments = new ExpressionList();
			if (!accept(")")) {
				arguments = expressions();
				expect(")");
			}
			return new FunctionCall(parts.get(0), arguments);
		}
		while (accept(".")) {
			if (accept("*")) {
				return new ColumnWildcard(table(parts, null));
			}
			parts.add(identifier());
		}
		// The last part is the column and the rest name its table: s.t.c gives column c of table
		// s.t, while t.* has already returned a wildcard for t.
		String column = parts.remove(parts.size() - 1);
		return parts.isEmpty() ? new ColumnReference(column) : new ColumnReference(table(parts, null), column);
	}

	/**
	 * One or more expressions separated by commas.
	 */
	private ExpressionList expressions() throws ProcessingException {
		ExpressionList list = new ExpressionList();
		do {
			list.add(expression());
		} while (accept(","));
		return list;
	}
}
