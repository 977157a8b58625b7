/*
 * Checks HavingRewriter and AggregateGroupingRewriter; each returns a rewritten statement, or null
 * when a query is outside its reach. The expected SQL pins the exact output, generated column
 * names included. assertSameRows then runs the original and the rewrite on an in-memory H2
 * database opened once for the class, which every test only reads.
 */
package SyvaZo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Each rewritten query runs on H2 next to its original: both return the same rows (numbers compared as text).
class GroupingRewriterTest {
    /**
     * Only this exact hint turns on AggregateGroupingRewriter; a hint with a second argument gives
     * null.
     */
    private static final String HINT = "SELECT /*+ GROUPING(EXPRESSION) */ ";
    private static Connection db;

    @BeforeAll
    static void open() throws Exception {
        db = DriverManager.getConnection("jdbc:h2:mem:grouping");
        // The rows make the groups differ: COUNT(b) is 3 for x, 1 for y and 2 for z, whose NULL b
        // is not counted, and u stays empty.
        db.createStatement().execute("CREATE TABLE t(a VARCHAR, b INT, c INT); CREATE TABLE u(id INT);"
                + "INSERT INTO t VALUES ('x', 1, 1), ('x', 2, 2), ('x', 3, 0), ('y', 1, 5), ('z', NULL, 1), ('z', 4, 2), ('z', 5, 3)");
    }

    @AfterAll
    static void close() throws Exception {
        db.close();
    }

    private static String having(String sql) throws Exception {
        ParsedQuery query = ParsedQuery.parse(sql);
        return format(new HavingRewriter(query).rewriteSelection(query, new VisitContext()));
    }

    private static String grouping(String sql) throws Exception {
        ParsedQuery query = ParsedQuery.parse(sql);
        return format(new AggregateGroupingRewriter(query).rewriteSelection(query, new VisitContext()));
    }

    /**
     * A null result passes through, so tests can assert that a query was left alone.
     */
    private static String format(QueryNode node) {
        return node == null ? null : SqlFormatter.getDefault().formatStatement(node);
    }

    private static List<List<String>> rows(String sql) throws Exception {
        List<List<String>> rows = new ArrayList<>();
        try (ResultSet rs = db.createStatement().executeQuery(sql)) {
            while (rs.next()) {
                List<String> row = new ArrayList<>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.add(rs.getString(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    private static void assertSameRows(String sql, String rewritten) throws Exception {
        assertEquals(rows(sql), rows(rewritten), rewritten);
    }

    @Test
    void havingBecomesTheOuterWhere() throws Exception {
        // COUNT(b) > 1 keeps x (3) and z (2), DESC order gives z then x, and OFFSET 1 LIMIT 1
        // leaves x.
        String sql = "SELECT a, COUNT(b) AS n FROM t GROUP BY a HAVING COUNT(b) > 1 ORDER BY a DESC LIMIT 1 OFFSET 1";
        String rewritten = having(sql);
        // The inner query keeps the grouping without HAVING, and the outer one filters on n
        // through the table name and carries over ORDER BY, LIMIT and OFFSET.
        assertEquals("SELECT a AS a, n AS n FROM (SELECT a, COUNT(b) AS n FROM t GROUP BY a) t WHERE t.n > 1 ORDER BY a DESC LIMIT 1 OFFSET 1",
                rewritten);
        assertSameRows(sql, rewritten);
    }

    @Test
    void havingAddsTheColumnsTheSelectListLacks() throws Exception {
        // SUM(c) is not selected: the inner query selects it under a generated name; x.a is the selected a
        String sql = "SELECT a, COUNT(b) AS n FROM t x GROUP BY a HAVING SUM(c) > 1 AND x.a <> 'z'";
        // SUM(c) is 3 for x, 5 for y and 6 for z, so every group passes > 1, and the test on a
        // then leaves x and y.
        String rewritten = having(sql);
        assertEquals("SELECT a AS a, n AS n FROM (SELECT a, COUNT(b) AS n, SUM(c) AS HPC01234567892 FROM t x GROUP BY a) x"
                + " WHERE x.HPC01234567892 > 1 AND x.a <> 'z'", rewritten);
        assertSameRows(sql, rewritten);
        // A join, several tables, or no FROM at all gives null.
        assertNull(having("SELECT a FROM t JOIN u ON t.b = u.id GROUP BY a HAVING COUNT(*) > 1"));
        assertNull(having("SELECT a FROM t, u GROUP BY a HAVING COUNT(*) > 1"));
        assertNull(having("SELECT 1 AS a HAVING 1 > 0"));
    }

    @Test
    void havingOverItemsThatAreNotAColumn() throws Exception {
        // an unaliased aggregate is selected inside under a generated name
        String sql = "SELECT a, SUM(b) FROM t GROUP BY a HAVING SUM(b) > 3 ORDER BY a";
        // SUM(b) is 6 for x, 1 for y and 9 for z, so > 3 keeps x and z.
        String rewritten = having(sql);
        // The generated name also stands in the outer select list, and ORDER BY a gains an
        // explicit ASC.
        assertEquals("SELECT a AS a, HPC01234567891 AS HPC01234567891 FROM (SELECT a, SUM(b) AS HPC01234567891 FROM t GROUP BY a) t"
                + " WHERE t.HPC01234567891 > 3 ORDER BY a ASC", rewritten);
        assertSameRows(sql, rewritten);
        // arithmetic and constants are select items too
        for (String item : new String[] { "MAX(b) - MIN(b) AS span", "1 AS one", "c + 0" }) {
            // Grouping also by c and ordering by a and by column 2 fixes the row order, so the
            // comparison does not depend on how the database orders ties.
            sql = "SELECT a, " + item + " FROM t GROUP BY a, c HAVING COUNT(*) > 0 ORDER BY a, 2";
            assertSameRows(sql, having(sql));
        }
    }

    @Test
    void expressionGroupingCombinesTheInnerGroups() throws Exception {
        String sql = HINT + "a, COUNT(b) AS n, MAX(c) FROM t GROUP BY a";
        String rewritten = grouping(sql);
        // Each aggregate is computed per inner group and then combined outside, with COUNT summed
        // and MAX taken again, and the unaliased MAX(c) gets a generated name.
        assertEquals("SELECT t.a, SUM(t.n) AS n, MAX(t.HPC01234567892) AS HPC01234567892 FROM (SELECT a AS a, COUNT(b) AS n,"
                + " MAX(c) AS HPC01234567892 FROM t GROUP BY a) t GROUP BY t.a", rewritten);
        assertSameRows(sql, rewritten);
    }

    @Test
    void expressionGroupingWithWhereAndOrderBy() throws Exception {
        // the WHERE column is grouped by inside, the groups are combined, and only generated columns are selected outside
        String sql = HINT + "a, COUNT(b) AS n FROM t WHERE c > 0 GROUP BY a ORDER BY n DESC, a LIMIT 2";
        // c > 0 drops the x row with c 0, leaving n as 2 for x, 1 for y and 2 for z; ordering by n
        // DESC and then a gives x and z within LIMIT 2.
        String rewritten = grouping(sql);
        assertEquals("SELECT t.a AS HPC01234567890, t.n AS HPC01234567891 FROM (SELECT t.a AS a, SUM(t.n) AS n FROM"
                + " (SELECT a AS a, COUNT(b) AS n, c AS HPC01234567892 FROM t WHERE c > 0 GROUP BY a, c ORDER BY n DESC, a ASC) t"
                + " GROUP BY t.a ORDER BY SUM(t.n) DESC, t.a ASC) t ORDER BY t.n DESC, t.a ASC LIMIT 2", rewritten);
        assertSameRows(sql, rewritten);
        // an aggregate only ORDER BY names is selected inside under a generated name
        sql = HINT + "a FROM t GROUP BY a ORDER BY COUNT(*) DESC";
        assertSameRows(sql, grouping(sql));
    }

    @Test
    void expressionGroupingOnlyWhereItCan() throws Exception {
        // No hint, an extra hint argument, AVG, arithmetic over an aggregate, a subquery as
        // source, or several tables each give null.
        assertNull(grouping("SELECT a, COUNT(b) FROM t GROUP BY a"));
        assertNull(grouping("SELECT /*+ GROUPING(EXPRESSION, OTHER) */ a FROM t GROUP BY a"));
        assertNull(grouping(HINT + "a, AVG(b) FROM t GROUP BY a"));
        assertNull(grouping(HINT + "a, SUM(b) + 1 AS s1 FROM t GROUP BY a"));
        assertNull(grouping(HINT + "a FROM (SELECT a FROM t) s GROUP BY a"));
        assertNull(grouping(HINT + "a FROM t, u GROUP BY a"));
        // Even without GROUP BY, the hinted query reports isCacheable false.
        assertFalse(new AggregateGroupingRewriter(ParsedQuery.parse(HINT + "a FROM t")).isCacheable());
    }
}
