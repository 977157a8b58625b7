/*
 * Exercises QueryItemProvider, which answers named items (columns, tables, criteria, limits and
 * bulk-operation columns) as text cut from a parsed statement. It also covers CrossApplyTable
 * building columns and a row from a flat argument list, and metadata resolution and query
 * preparation against a connection that has no tables. Every failure is expected to surface as
 * ProcessingException, apart from the argument-count errors of CrossApplyTable, which carry its
 * errorMessage.
 */
package SyvaZo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class QueryItemsTest {

	/**
	 * Each item name is expected to yield exactly one string; the mode is passed straight to the
	 * provider.
	 */
	private static String item(ParsedQuery query, int mode, String name) throws Exception {
		Vector items = new QueryItemProvider(query, new ExecutionContext(), mode).getItems(name);
		assertEquals(1, items.size());
		return (String) items.get(0);
	}

	@Test
	void itemsOfASelect() throws Exception {
		String sql = "SELECT a.x, COUNT(*) AS n FROM t a INNER JOIN u ON a.id = u.id WHERE a.y = @p GROUP BY a.x ORDER BY n DESC LIMIT 10 OFFSET 5";
		ParsedQuery query = ParsedQuery.parse(sql);
		Comparison where = (Comparison) query.getStatement().getWhere();
		// Parsing leaves @p without a value, so the right side of the WHERE comparison is swapped
		// for a parameter holding 7. That lets ResolvedCriteria print "a.y = 7" while Criteria
		// keeps "a.y = @p".
		query.getStatement().setWhere(new Comparison(where.getLeft(), where.getOperator(), new ValueExpression(new ParameterValue("p", 7, null))));
		// Items that do not apply to a SELECT, and the unknown name NoSuchItem, come back as an
		// empty string rather than failing.
		String[][] expected = { { "Query", sql }, { "selectcolumns", "a.x, COUNT(*) AS n" }, { "Table", "t a INNER JOIN u ON a.id = u.id" },
				{ "Isjoin", "True" }, { "Jointable", "u" }, { "Criteria", "a.y = @p" }, { "ResolvedCriteria", "a.y = 7" }, { "Orderby", "n DESC" },
				{ "Groupby", "a.x" }, { "Limit", "10" }, { "Offset", "5" }, { "Insertselect", "" }, { "Bulkoperationcolumns", "" },
				{ "Nullupdates", "" }, { "Isschemaonly", "False" }, { "NoSuchItem", "" } };
		for (String[] e : expected) {
			assertEquals(e[1], item(query, 0, e[0]), e[0]);
		}
		// The same query reports itself schema-only when the provider is built with mode 2 instead
		// of 0.
		assertEquals("True", item(query, 2, "Isschemaonly"));
		assertEquals("False", item(ParsedQuery.parse("SELECT x FROM t"), 0, "Isjoin"));
		assertEquals("", item(ParsedQuery.parse("SELECT x FROM t"), 0, "Jointable"));
	}

	@Test
	void itemsOfModifyingStatements() throws Exception {
		ParsedQuery insert = ParsedQuery.parse("INSERT INTO t (a, b) SELECT x, NULL FROM u");
		assertEquals("INSERT INTO t (a, b) SELECT x, NULL FROM u", item(insert, 0, "Insertselect"));
		assertEquals("", item(insert, 0, "Deleteselect"));
		// Bulkoperationcolumns are the INSERT target columns and Temptablecolumns the inner select
		// list. Nullupdates pairs them by position: b receives NULL, so only b is listed.
		assertEquals("a, b", item(insert, 0, "Bulkoperationcolumns"));
		assertEquals("x, NULL", item(insert, 0, "Temptablecolumns"));
		assertEquals("b", item(insert, 0, "Nullupdates"));

		ParsedQuery delete = ParsedQuery.parse("DELETE FROM t SELECT id FROM u");
		// "DeleteSelect" here and "Deleteselect" above both resolve, so item names are matched
		// regardless of case.
		assertEquals("DELETE FROM t SELECT id FROM u", item(delete, 0, "DeleteSelect"));
		assertEquals("id", item(delete, 0, "Bulkoperationcolumns"));
		assertEquals("id", item(delete, 0, "Temptablecolumns"));
		assertEquals("", item(delete, 0, "Nullupdates"));

		ParsedQuery update = ParsedQuery.parse("UPDATE t SET a = 1, b = NULL, c = NULL WHERE d = 2");
		assertEquals("", item(update, 0, "Updateselect"));
		assertEquals("", item(update, 0, "Temptablecolumns"));
		// For UPDATE, Nullupdates lists the SET targets assigned NULL: b and c, but not a = 1.
		assertEquals("b, c", item(update, 0, "Nullupdates"));
		assertEquals("", item(ParsedQuery.parse("DELETE FROM t WHERE a = 1"), 0, "Deleteselect"));
	}

	@Test
	void failureIsAProcessingException() throws Exception {
		ParsedQuery noTable = ParsedQuery.parse("SELECT 1");
		// A statement without a FROM table fails with ProcessingException even when no execution
		// context is given.
		assertThrows(ProcessingException.class, () -> new QueryItemProvider(noTable, null, 0).getItems("Isjoin"));
	}

	private static ExpressionItem arguments(ExpressionItem... items) {
		ExpressionItem list = new ExpressionItem();
		list.addAll(List.of(items));
		return list;
	}

	private static ValueItem value(Object value) {
		return new ValueItem(null, value);
	}

	@Test
	void crossApplyThroughTheIterator() throws Exception {
		QuerySource source = new QuerySource(new ApiConnection(Map.of()), new ExecutionContext(), new CursorOptions());
		// The arguments are arranged as a count and that many items, twice, then the iterator
		// name. Here that is 2 then "a","b", 3 then the named values x, y and z, and last "iter".
		// The three named values become the columns and the single row.
		ExpressionItem args = arguments(value(2), value("a"), value("b"), value(3), new ValueItem("x", 10), new ValueItem("y", "s"),
				new ValueItem("z", null), value("iter"));
		CrossApplyTable table = new CrossApplyTable(CrossApplyTable.tableValueMarker, args, source);

		ColumnInfo[] columns = table.getColumns(source);
		assertEquals(3, columns.length);
		for (int i = 0; i < 3; i++) {
			assertEquals("xyz".substring(i, i + 1), columns[i].getName());
			assertEquals("#DUMMYiter", columns[i].getTable());
		}
		// Column types follow the values: 10 gives 4, while "s" and null both give 12.
		assertArrayEquals(new int[] { 4, 12, 12 }, new int[] { columns[0].getSqlType(), columns[1].getSqlType(), columns[2].getSqlType() });

		List<ItemRow> rows = table.getRows(source);
		assertEquals(1, rows.size());
		assertEquals(10, rows.get(0).getValueAt(0).getValue());
		assertEquals("s", rows.get(0).getValueAt(1).getValue());
		assertEquals(null, rows.get(0).getValueAt(2).getValue());
	}

	@Test
	void crossApplyArgumentErrors() throws Exception {
		QuerySource source = new QuerySource(new ApiConnection(Map.of()), new ExecutionContext(), new CursorOptions());
		// Both lists break the count-then-items layout: the first stops after one of two promised
		// items, the second holds a non-value item. getColumns rejects both with
		// CrossApplyTable.errorMessage.
		ExpressionItem[] wrong = { arguments(value(2), value("a")), arguments(value(1), new ExpressionItem(), value(0), value("iter")) };
		for (ExpressionItem args : wrong) {
			Exception e = assertThrows(Exception.class, () -> new CrossApplyTable("CA_TABLEVALUE", args, source).getColumns(source));
			assertEquals(CrossApplyTable.errorMessage, e.getMessage());
		}
		// a column item that is no value
		ExpressionItem args = arguments(value(0), value(1), new ExpressionItem(), value("iter"));
		// Here the layout is complete, but a column item is no ValueItem, which fails only when
		// rows are built.
		assertThrows(ProcessingException.class, () -> new CrossApplyTable("CA_TABLEVALUE", args, source).getRows(source));
	}

	@Test
	void resolveAndExecuteOnlyWhatTheConnectionHas() throws Exception {
		ApiConnection connection = new ApiConnection(Map.of());
		MetadataResolver resolver = new MetadataResolver(connection);
		ParseOptions options = ParseOptions.of(ParseOptions.defaults);
		// #temp is accepted even though the connection knows no tables, while the unknown table
		// Nothing in the next query is rejected.
		ParsedQuery.resolve(ParsedQuery.parse("SELECT * FROM Users JOIN #temp ON 1 = 1"), connection, resolver, options);
		ParsedQuery unknown = ParsedQuery.parse("SELECT * FROM Users JOIN Nothing ON 1 = 1");
		assertThrows(ProcessingException.class, () -> ParsedQuery.resolve(unknown, connection, resolver, options));

		QueryExecutor executor = new ConnectionQueryExecutor(connection, new ExecutionHandler());
		// Each of these fails at prepare with request mode 1: a parameter with no value, a select
		// from #DUMMY, and an update of #DUMMY.
		for (String sql : new String[] { "SELECT @a FROM Users", "SELECT a FROM #DUMMY", "UPDATE #DUMMY SET a = @a" }) {
			assertThrows(ProcessingException.class, () -> executor.prepare(new QueryRequest(ParsedQuery.parse(sql), 1)), sql);
		}
		// The same kind of #DUMMY select succeeds when executed with 2, giving one column and no
		// rows.
		ResultCursor schemaOnly = executor.execute(executor.prepare(new QueryRequest(ParsedQuery.parse("SELECT @a FROM #DUMMY"), 1)), null, 2);
		assertEquals(1, schemaOnly.getColumns().length);
		assertEquals(false, schemaOnly.next());
	}
}
