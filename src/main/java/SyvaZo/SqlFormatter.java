/*
 * Turns statement trees into SQL text by recursing through formatStatement, formatTable and
 * formatExpression, choosing each piece by the node's runtime type. append leaves out clauses that
 * come out empty. Parentheses are added only where the parser's precedence would otherwise regroup
 * the operands. Options belong to each instance, and getDefault returns one shared formatter, so
 * copy it before changing its options.
 */
package SyvaZo;

/**
 * Writes a tree back as SQL text; parsing that text gives an equal tree. Names that are not plain
 * identifiers, or are keywords, are written in [brackets].
 */
public class SqlFormatter {

	/**
	 * Shared by every caller of getDefault; setOptions on it, or changes to its options, affect
	 * all of them.
	 */
	private static final SqlFormatter DEFAULT = new SqlFormatter(new FormatOptions());

	private FormatOptions options;

	private SqlFormatter(FormatOptions options) {
		this.options = options;
	}

	public static SqlFormatter getDefault() {
		return DEFAULT;
	}

	/**
	 * A formatter with its own copy of these options.
	 */
	public SqlFormatter copy() {
		// Only resolveParameters is carried over into the new options object.
		FormatOptions copy = new FormatOptions();
		copy.setResolveParameters(options.isResolveParameters());
		return new SqlFormatter(copy);
	}

	public FormatOptions getOptions() {
		return options;
	}

	public void setOptions(FormatOptions options) {
		this.options = options;
	}

	public String formatStatement(Statement statement) {
		StringBuilder sql = new StringBuilder();
		// Compound is tested before SelectStatement because a CompoundStatement is itself a
		// SelectStatement. The right side gets parentheses only when it is compound, so the
		// left-nested (a UNION b) UNION c is written a UNION b UNION c.
		if (statement instanceof CompoundStatement) {
			CompoundStatement compound = (CompoundStatement) statement;
			SelectStatement right = compound.getRight();
			sql.append(formatStatement(compound.getLeft())).append(compound.isAll() ? " UNION ALL " : " UNION ")
					.append(right instanceof CompoundStatement ? "(" + formatStatement(right) + ")" : formatStatement(right));
		} else if (statement instanceof SelectStatement) {
			SelectStatement select = (SelectStatement) statement;
			sql.append("SELECT ").append(select.isDistinct() ? "DISTINCT " : "").append(formatColumns(select instanceof NestedSelect ? ((NestedSelect) select).getSelectedColumns() : select.getColumns()));
			StringBuilder tables = new StringBuilder();
			// getTables puts the first FROM item and the rest back into one list, written
			// comma-separated.
			for (TableReference table : select.getTables()) {
				tables.append(tables.length() > 0 ? ", " : "").append(formatTable(table));
			}
			append(sql, " FROM ", tables.toString());
			append(sql, " WHERE ", formatCriteria(select.getWhere()));
			append(sql, " GROUP BY ", formatGroupBy(select.getGroupBy()));
			// The option is written only after a non-empty GROUP BY, so an option left without a
			// GROUP BY list emits nothing.
			append(sql, " ", select.getGroupBy().isEmpty() ? null : select.getGroupByOption());
			append(sql, " HAVING ", formatCriteria(select.getHaving()));
		} else {
			ModifyStatement modify = (ModifyStatement) statement;
			sql.append(modify instanceof InsertStatement ? "INSERT INTO " : modify instanceof UpsertStatement ? "UPSERT INTO "
					: modify instanceof DeleteStatement ? "DELETE FROM " : "UPDATE ").append(formatTable(modify.getTable()));
			// An UPDATE without a SELECT pairs columns[i] with values[i], so columns [a, b] and
			// values [1, 2] give " SET a = 1, b = 2"; every other modify writes its column list,
			// if any, in parentheses.
			if (modify instanceof UpdateStatement && modify.getSelect() == null) {
				NodeList<Expression> values = ((UpdateStatement) modify).getValues();
				for (int i = 0; i < values.size(); i++) {
					sql.append(i == 0 ? " SET " : ", ").append(formatExpression(modify.getColumns().get(i))).append(" = ").append(formatExpression(values.get(i)));
				}
			} else if (!modify.getColumns().isEmpty()) {
				sql.append(" (").append(formatColumns(modify.getColumns())).append(")");
			}
			append(sql, " ", modify.getSelect() == null ? null : formatStatement(modify.getSelect()));
			append(sql, " WHERE ", formatCriteria(modify.getWhere()));
		}
		// Also runs for compound statements, so ORDER BY, LIMIT and OFFSET follow the whole union,
		// which is where the parser reads them.
		if (statement instanceof SelectStatement) {
			SelectStatement select = (SelectStatement) statement;
			append(sql, " ORDER BY ", formatOrderBy(select.getOrderBy()));
			append(sql, " LIMIT ", select.limit == null ? null : formatExpression(select.limit));
			append(sql, " OFFSET ", select.offset == null ? null : formatExpression(select.offset));
		}
		return sql.toString();
	}

	private static void append(StringBuilder sql, String prefix, String text) {
		// Skips null and empty text, so a missing clause leaves neither its keyword nor a space.
		if (!StringHelper.isNullOrEmpty(text)) {
			sql.append(prefix).append(text);
		}
	}

	/**
	 * The items of a select list, each with AS and its alias where it has one.
	 */
	public String formatColumns(NodeList<Expression> columns) {
		StringBuilder sql = new StringBuilder();
		for (Expression column : columns) {
			sql.append(sql.length() > 0 ? ", " : "").append(formatExpression(column));
			append(sql, " AS ", column.hasAlias() ? name(column.getAlias()) : null);
		}
		return sql.toString();
	}

	/**
	 * A FROM item with its joins.
	 */
	public String formatTable(TableReference table) {
		if (table == null) {
			return "";
		}
		StringBuilder sql = new StringBuilder(tablePrimary(table));
		// Follows the chain in which each joined table holds the next join, writing every step as
		// keyword, table and optional ON condition.
		for (TableReference t = table; t.isJoin(); t = t.getJoin().getTable()) {
			JoinClause join = t.getJoin();
			sql.append(' ').append(join.getJoinType().keyword).append(' ').append(tablePrimary(join.getTable()));
			append(sql, " ON ", formatCriteria(join.getCondition()));
		}
		return sql.toString();
	}

	private String tablePrimary(TableReference table) {
		String sql;
		if (table.hasSubquery()) {
			sql = "(" + formatStatement(table.getSubquery()) + ")";
		} else if (table.isNested()) {
			sql = "(" + formatTable(table.getNested()) + ")";
		} else {
			sql = tableName(table);
		}
		// a subquery without an alias is known by its name, where it has one
		String alias = table.hasAlias() ? table.getAlias() : table.hasSubquery() ? table.getName() : null;
		return alias != null ? sql + " " + name(alias) : sql;
	}

	private static String tableName(TableReference table) {
		StringBuilder sql = new StringBuilder();
		// Null parts are skipped, so a bare table gives t and one with a schema gives s.t; each
		// part is escaped by name.
		for (String part : new String[] { table.getCatalog(), table.getSchema(), table.getName() }) {
			if (part != null) {
				sql.append(sql.length() > 0 ? "." : "").append(name(part));
			}
		}
		return sql.toString();
	}

	/**
	 * A condition, or "" for none.
	 */
	public String formatCriteria(Condition condition) {
		return condition == null ? "" : formatExpression(condition);
	}

	public String formatOrderBy(NodeList<OrderByItem> items) {
		StringBuilder sql = new StringBuilder();
		for (OrderByItem item : items) {
			// The direction is always written, ASC included, so the output never relies on a
			// default.
			sql.append(sql.length() > 0 ? ", " : "").append(formatExpression(item.getExpression()))
					.append(item.getDirection() == SortDirection.Desc ? " DESC" : " ASC");
		}
		return sql.toString();
	}

	public String formatGroupBy(NodeList<Expression> items) {
		StringBuilder sql = new StringBuilder();
		for (Expression item : items) {
			sql.append(sql.length() > 0 ? ", " : "").append(formatExpression(item));
		}
		return sql.toString();
	}

	/**
	 * A LIMIT or OFFSET value, "" for none (below 0).
	 */
	public String formatLimit(int value) {
		return value < 0 ? "" : String.valueOf(value);
	}

	String formatExpression(Expression e) {
		if (e instanceof ColumnReference) {
			TableReference table = ((ColumnReference) e).getTable();
			// The qualifier is the table's alias when it has one, else its full escaped name, so
			// column c of t AS x gives x.c.
			String qualifier = table == null ? "" : (table.hasAlias() ? name(table.getAlias()) : tableName(table)) + ".";
			return qualifier + (e instanceof ColumnWildcard ? "*" : name(e.getName()));
		} else if (e instanceof FunctionCall) {
			return e.getName() + list(((FunctionCall) e).getArguments());
		} else if (e instanceof ValueList) {
			return list(((ValueList) e).getValues());
		} else if (e instanceof ConstantExpression) {
			Token token = e.getConstantValue();
			boolean bare = token.getType() == ValueType.NUMBER || token.getType() == ValueType.NULL || token.getType() == ValueType.BOOLEAN;
			// Numbers, NULL and booleans are written bare; anything else is quoted with single
			// quotes doubled, so it's becomes 'it''s'.
			return bare ? token.getText() : quote(token.getText());
		} else if (e instanceof ValueExpression) {
			ParameterValue parameter = ((ValueExpression) e).getParameter();
			// Unresolved parameters keep their placeholder, ? for a positional one or @name for a
			// named one; resolved ones are written inline: null as NULL, a Number by toString,
			// anything else quoted.
			if (!options.isResolveParameters()) {
				return parameter.getName() == null ? "?" : "@" + parameter.getName();
			}
			Object value = parameter.getValue();
			return value == null ? "NULL" : value instanceof Number ? value.toString() : quote(value.toString());
		} else if (e instanceof SubqueryExpression) {
			return "(" + formatStatement(((SubqueryExpression) e).getQuery()) + ")";
		} else if (e instanceof IntervalExpression) {
			IntervalExpression interval = (IntervalExpression) e;
			return "INTERVAL " + formatExpression(interval.getAmount()) + " " + interval.getQualifier().getUnit();
		} else if (e instanceof BinaryExpression) {
			BinaryExpression binary = (BinaryExpression) e;
			int precedence = binary.operator.precedence;
			// A higher precedence number binds tighter. The left operand is parenthesised only
			// when it binds looser; the right one also when it binds equally, because the parser
			// groups equal operators from the left. So x op (y op z) keeps its parentheses, while
			// (x op y) op z is written x op y op z.
			return operand(binary.left, precedence > precedence(binary.left)) + " " + binary.operator.symbol + " "
					+ operand(binary.right, precedence >= precedence(binary.right));
		} else if (e instanceof Comparison) {
			Comparison comparison = (Comparison) e;
			// A comparison's operands get parentheses only when they are conditions themselves,
			// such as a nested comparison.
			return operand(comparison.getLeft(), comparison.getLeft() instanceof Condition) + " " + comparison.getOperator().symbol + " "
					+ operand(comparison.getRight(), comparison.getRight() instanceof Condition);
		} else if (e instanceof BinaryCondition) {
			BinaryCondition binary = (BinaryCondition) e;
			boolean and = binary.getOperator() == LogicalOperator.And;
			// Only an OR inside an AND needs parentheses: the parser reads AND before OR, so a AND
			// (b OR c) would otherwise regroup.
			return operand(binary.getLeft(), and && isOr(binary.getLeft())) + (and ? " AND " : " OR ") + operand(binary.getRight(), and && isOr(binary.getRight()));
		} else {
			// Any expression type not matched above must be a NotExpression; any other type throws
			// ClassCastException here.
			Condition operand = ((NotExpression) e).getOperand();
			// An AND or OR operand is parenthesised because NOT binds tighter than both when the
			// text is parsed again.
			return "NOT " + operand(operand, operand instanceof BinaryCondition);
		}
	}

	// (a, b, ...)
	private String list(ExpressionList expressions) {
		return "(" + formatGroupBy(expressions) + ")";
	}

	private String operand(Expression e, boolean parenthesised) {
		return parenthesised ? "(" + formatExpression(e) + ")" : formatExpression(e);
	}

	private static boolean isOr(Expression e) {
		return e instanceof BinaryCondition && ((BinaryCondition) e).getOperator() == LogicalOperator.Or;
	}

	/**
	 * How tightly an operand of arithmetic binds: an operand that is no arithmetic binds tightest.
	 */
	private static int precedence(Expression e) {
		// 3 lies above both levels the parser reads arithmetic at, so an operand that is no
		// arithmetic is never parenthesised for precedence.
		return e instanceof BinaryExpression ? ((BinaryExpression) e).operator.precedence : 3;
	}

	private static String quote(String text) {
		return "'" + text.replace("'", "''") + "'";
	}

	private static String name(String name) {
		// A name stays bare only when it matches the identifier pattern and is not reserved in any
		// letter case: order gives [order], and a]b gives [a]]b], which the parser reads back by
		// un-doubling ]].
		boolean plain = name.matches("[A-Za-z_#][A-Za-z0-9_#$]*") && !SqlParser.RESERVED.contains(name.toUpperCase());
		return plain ? name : "[" + name.replace("]", "]]") + "]";
	}
}
