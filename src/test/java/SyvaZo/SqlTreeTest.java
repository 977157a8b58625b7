/*
 * Checks the SQL parser and formatter round trip, statement parts, syntax errors, and visitors
 * that rewrite a parsed tree in place. The visitors add alias prefixes, drop a self-referencing
 * IN, and flatten nested joins. It also checks that ChainedStage passes its handler and name up to
 * the root of the chain.
 */
package SyvaZo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class SqlTreeTest {

	/**
	 * toString of the parsed statement is the formatter's canonical text.
	 */
	private static String format(String sql) throws Exception {
		return ParsedQuery.parse(sql).getStatement().toString();
	}

	@Test
	void formattedSqlParsesToTheSameTree() throws Exception {
		// Each statement is already written in canonical form, so formatting must reproduce it
		// character for character. This covers quoting, nesting, UNION,
		// INSERT/UPSERT/UPDATE/DELETE with SELECT, and ? parameters.
		String[] statements = {
				"SELECT DISTINCT a.x AS y, COUNT(*) AS n, [my col], s.t.* FROM c.s.t a LEFT OUTER JOIN u ON a.id = u.id INNER JOIN (v INNER JOIN w ON v.k = w.k) z ON z.k = a.k, q"
						+ " WHERE a.x IN (SELECT pkey FROM a) AND (b = 1 OR NOT c <> 'it''s') AND NOT d LIKE @p GROUP BY a.x HAVING COUNT(*) > 1 ORDER BY y DESC, n ASC LIMIT 10 OFFSET 5",
				"SELECT a FROM t WHERE a IN (1, 'b') AND c = true",
				"SELECT DATE_ADD(d, INTERVAL 2 MONTH), -1 * (a + b) - (c - d), a / (b * c) FROM t UNION ALL SELECT * FROM (SELECT x.* FROM x) s ORDER BY 1 ASC",
				"INSERT INTO t (a, b) SELECT a, b FROM u", "UPSERT INTO t (a) SELECT a FROM u", "UPDATE t SET a = 1, b = NULL WHERE c = ?",
				"UPDATE t (a, b) SELECT a, b FROM #TEMP", "DELETE FROM t WHERE a >= 1", "DELETE FROM t SELECT id FROM u" };
		for (String sql : statements) {
			assertEquals(sql, format(sql));
		}
		// Shows the normalisations: upper-case keywords, AS dropped, bare JOIN written as INNER
		// JOIN, != as <>, NOT IN as NOT x IN, and the trailing semicolon removed.
		assertEquals("SELECT a FROM t x INNER JOIN u ON x.k <> u.k WHERE NOT x.a IN (SELECT a FROM v)",
				format("select a from t as x join u on x.k != u.k where x.a not in (select a from v);"));
	}

	@Test
	void partsOfAStatement() throws Exception {
		ParsedQuery query = ParsedQuery.parse("SELECT a FROM t WHERE x = @p");
		SelectStatement select = (SelectStatement) query.getStatement();
		// A statement without OFFSET reports -1.
		assertEquals(-1, select.getOffset());
		assertEquals(StatementType.SELECT, query.getStatementType());
		assertEquals(StatementType.DELETE, ParsedQuery.parse("DELETE FROM t").getStatementType());
		// A copy of the default formatter is changed, so the shared default keeps its options.
		SqlFormatter resolving = SqlFormatter.getDefault().copy();
		resolving.getOptions().setResolveParameters(true);
		Comparison where = (Comparison) select.getWhere();
		Condition withValue = new Comparison(where.getLeft(), where.getOperator(), new ValueExpression(new ParameterValue("p", "it's", null)));
		// With parameter resolution on, the value is printed as a quoted literal with its inner
		// quote doubled.
		assertEquals("x = 'it''s'", resolving.formatCriteria(withValue));

		// a copy has its own lists
		SelectStatement copy = (SelectStatement) select.clone();
		// Clearing the clone's columns leaves the original's one column, so clone copies the
		// lists.
		copy.getColumns().clear();
		assertEquals(1, select.getColumns().size());
	}

	@Test
	void syntaxErrorsThrow() {
		// Includes incomplete statements, three bare names in a row, an unclosed string, INSERT
		// with VALUES, NOT before =, a WEEK interval and an unclosed hint comment.
		for (String sql : new String[] { "SELECT", "SELECT a FROM", "SELECT a b c FROM t", "SELECT 'x", "SELECT a FROM t WHERE a", "INSERT INTO t VALUES (1)",
				"SELECT a FROM t WHERE a NOT = 1", "SELECT INTERVAL 1 WEEK", "SELECT /*+ GROUPING(EXPRESSION) a FROM t" }) {
			assertThrows(ProcessingException.class, () -> ParsedQuery.parse(sql), sql);
		}
	}

	private static String rewrite(ChainedVisitor visitor, String sql) throws Exception {
		Statement statement = ParsedQuery.parse(sql).getStatement();
		// normalize changes the parsed statement in place, and the changed tree is printed.
		visitor.normalize(statement, new VisitContext());
		return statement.toString();
	}

	@Test
	void anonymousAliasRewriterPrefixesEveryAlias() throws Exception {
		AnonymousAliasRewriter rewriter = new AnonymousAliasRewriter(null, new ArrayList<>());
		// Every table alias, including those inside subqueries and UNION branches, gets the
		// ANONYMOUSALIAS__ prefix. Column references such as a.k keep the short name, and the
		// unaliased w is untouched.
		assertEquals("SELECT * FROM s.t ANONYMOUSALIAS__a INNER JOIN u ANONYMOUSALIAS__b ON a.k = b.k"
				+ " INNER JOIN (SELECT * FROM v ANONYMOUSALIAS__c) ANONYMOUSALIAS__d ON d.k = a.k INNER JOIN w ON w.k = a.k"
				+ " WHERE a.k IN (SELECT k FROM x ANONYMOUSALIAS__e) UNION SELECT k FROM y ANONYMOUSALIAS__f",
				rewrite(rewriter, "SELECT * FROM s.t a JOIN u b ON a.k = b.k JOIN (SELECT * FROM v c) d ON d.k = a.k JOIN w ON w.k = a.k"
						+ " WHERE a.k IN (SELECT k FROM x e) UNION SELECT k FROM y f"));
		String anonymous = "SELECT * FROM t ANONYMOUSALIAS__a";
		// An alias that already has the prefix is not prefixed again, and a statement without
		// aliases is unchanged.
		assertEquals(anonymous, rewrite(rewriter, anonymous));
		assertEquals("DELETE FROM t", rewrite(rewriter, "DELETE FROM t"));
	}

	@Test
	void conditionSimplifierDropsSelfReferencingIn() throws Exception {
		ConditionSimplifier simplifier = new ConditionSimplifier(null, new ArrayList<>());
		// a.pkey IN (SELECT pkey FROM a) is dropped. When it was the only condition the WHERE goes
		// too; otherwise the remaining AND parts stay in order.
		assertEquals("SELECT * FROM a", rewrite(simplifier, "SELECT * FROM a WHERE a.pkey IN (SELECT pkey FROM a)"));
		assertEquals("SELECT * FROM a WHERE x = 1 AND y = 2",
				rewrite(simplifier, "SELECT * FROM a WHERE x = 1 AND a.pkey IN (SELECT pkey FROM a) AND y = 2"));
		assertEquals("SELECT * FROM a WHERE x = 1", rewrite(simplifier, "SELECT * FROM a WHERE a.pkey IN (SELECT pkey FROM a) AND x = 1"));
		// The IN is kept when the subquery filters, groups, limits or offsets, picks another
		// column or table, selects more than one column, or when the IN sits under OR.
		for (String kept : new String[] { "SELECT * FROM a WHERE a.pkey IN (SELECT pkey FROM a WHERE x = 1)",
				"SELECT * FROM a WHERE a.pkey IN (SELECT pkey FROM a GROUP BY pkey)", "SELECT * FROM a WHERE a.pkey IN (SELECT pkey FROM a LIMIT 1)",
				"SELECT * FROM a WHERE a.pkey IN (SELECT pkey FROM a OFFSET 1)", "SELECT * FROM a WHERE a.pkey IN (SELECT other FROM a)",
				"SELECT * FROM a WHERE a.pkey IN (SELECT pkey FROM b)",
				"SELECT * FROM a WHERE a.pkey IN (SELECT pkey, x FROM a)", "SELECT * FROM a WHERE x = 1 OR a.pkey IN (SELECT pkey FROM a)" }) {
			assertEquals(kept, rewrite(simplifier, kept));
		}
	}

	@Test
	void normalizingVisitorFlattensNestedJoins() throws Exception {
		NormalizingVisitor visitor = new NormalizingVisitor(null, new ArrayList<>());
		// The parenthesised join's alias x replaces the inner alias y on the first table, and the
		// parentheses go away.
		assertEquals("SELECT * FROM a x INNER JOIN b ON x.k = b.k", rewrite(visitor, "SELECT * FROM (a y INNER JOIN b ON x.k = b.k) x"));
		assertEquals("SELECT * FROM a INNER JOIN b ON a.k = b.k INNER JOIN c ON b.k = c.k LEFT OUTER JOIN d ON d.k = a.k",
				rewrite(visitor, "SELECT * FROM a JOIN (b JOIN c ON b.k = c.k) ON a.k = b.k LEFT JOIN d ON d.k = a.k"));
		// Nested joins are flattened inside IN subqueries and in every UNION branch too.
		assertEquals("SELECT * FROM t WHERE t.k IN (SELECT k FROM a INNER JOIN b ON a.k = b.k) UNION SELECT * FROM c INNER JOIN d ON c.k = d.k",
				rewrite(visitor, "SELECT * FROM t WHERE t.k IN (SELECT k FROM (a JOIN b ON a.k = b.k)) UNION SELECT * FROM (c JOIN d ON c.k = d.k)"));
		String flat = "SELECT * FROM a LEFT OUTER JOIN b ON a.k = b.k";
		assertEquals(flat, rewrite(visitor, flat));
		// A parenthesised join on the right of a LEFT JOIN cannot be flattened and fails with a
		// message that starts with the formatted statement.
		ProcessingException e = assertThrows(ProcessingException.class,
				() -> rewrite(visitor, "SELECT * FROM a LEFT JOIN (b JOIN c ON b.k = c.k) ON a.k = b.k"));
		assertTrue(e.getMessage().startsWith("Normalization is not supported for the SQL statement 'SELECT * FROM a LEFT OUTER JOIN (b"), e.getMessage());
	}

	@Test
	void chainedStagePassesHandlerAndNameUp() {
		class Stage extends ChainedStage {
			Stage(ChainedStage parent) {
				super(parent);
			}

			@Override
			public ParsedQuery transform(ParsedQuery input) {
				return input;
			}
		}
		Stage root = new Stage(null);
		Stage leaf = new Stage(new Stage(root));
		StageHandler handler = new StageHandler() {
		};
		// Handler and name set on the leaf are passed up through the middle stage to the root.
		leaf.setHandler(handler);
		leaf.setName("stage");
		assertSame(handler, root.handler);
		assertEquals("stage", root.name);
		// A stage that never received a name has a null name.
		assertNull(new Stage(null).name);
	}
}
