/*
 * Each test parses SQL and wraps it with a connection built from string settings and an optional
 * PagingContext. It then lets GithubSearchQuery generate and reads back three things: the JSON
 * request with query text and variables, the column aliases that map response paths to result
 * columns, and the clauses left over that the request could not express. The settings always carry
 * a Login value, which supplies the owner in repository search terms.
 */
package SyvaZo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import org.junit.jupiter.api.Test;

/**
 * SELECTs over the schema files' tables translated into GraphQL requests and search strings.
 */
class GraphQueryTest {
    private static final String COMMENTS = "SELECT Body, AuthorLogin, IssueNumber FROM Repository_docs.IssueComments";

    /**
     * properties must come in name/value pairs, each pair added to the settings.
     */
    private static GithubSearchQuery translate(String sql, PagingContext context, String... properties) throws Exception {
        Map<String, String> settings = new HashMap<>();
        settings.put("Login", "octo");
        for (int i = 0; i < properties.length; i += 2) {
            settings.put(properties[i], properties[i + 1]);
        }
        GithubSearchQuery query = new GithubSearchQuery(new ItemEvent(ParsedQuery.parse(sql), new ApiConnection(settings), context));
        query.generate();
        return query;
    }

    private static JsonObject request(GithubSearchQuery query) throws Exception {
        return JsonParser.parseString(query.toJsonQuery()).getAsJsonObject();
    }

    private static JsonObject variables(String sql, String... properties) throws Exception {
        return request(translate(sql, null, properties)).getAsJsonObject("variables");
    }

    private static String searchString(String sql) throws Exception {
        return variables(sql).get("query").getAsString();
    }

    @Test
    void nestedSelectGivesPathsPagingVariablesAndCursor() throws Exception {
        PagingContext context = new PagingContext();
        Hashtable<Integer, String> cursors = new Hashtable<>();
        // Cursors are keyed by paging level; level 2 is the comments connection, so the stored
        // cursor becomes after_2.
        cursors.put(2, "Y3Vyc29y");
        TableSpecs.setAttribute(context, "PagingValues", cursors);
        // PageSize 10,3 gives the outer issues level, numbered 1, a size of 10 and the inner
        // comments level a size of 3.
        GithubSearchQuery query = translate(COMMENTS, context, "PageSize", "10,3");
        JsonObject request = request(query);
        // Column names become GraphQL aliases, nested columns such as AuthorLogin sit under
        // author, and each paged connection gets its pageInfo.
        assertEquals("query($after_2: String, $first_2: Int, $first_1: Int) { repository { issues(first: $first_1) { edges { node {"
                + " comments(after: $after_2, first: $first_2) { edges { node { Body: body author { AuthorLogin: login } } }"
                + " pageInfo { endCursor hasNextPage } } IssueNumber: number } } pageInfo { endCursor hasNextPage } } } }",
                request.get("query").getAsString());
        assertEquals("{\"after_2\":\"Y3Vyc29y\",\"first_2\":3,\"first_1\":10}", request.get("variables").toString());
        // Aliases map the slash-joined response path to a column, for example level 2's endCursor
        // to nextPageToken_2 and level 1's hasNextPage to continuePagination_1.
        assertEquals("nextPageToken_2", query.getColumnAliases().get("repository/issues/edges/node/comments/pageInfo/endCursor"));
        assertEquals("continuePagination_1", query.getColumnAliases().get("repository/issues/pageInfo/hasNextPage"));
        assertEquals("Body", query.getColumnAliases().get("repository/issues/edges/node/comments/edges/node/Body"));

        // With UseColumnNameAsGraphQLAlias false, fields appear under their GraphQL names only.
        String plain = translate(COMMENTS, null, "UseColumnNameAsGraphQLAlias", "false").toJsonQuery();
        assertTrue(plain.contains("node { body author { login } }"), plain);
    }

    @Test
    void pageSizesComeFromPageSizeOrWeights() throws Exception {
        JsonObject sized = variables(COMMENTS, "PageSize", "10,3");
        assertEquals(10, sized.get("first_1").getAsInt());
        assertEquals(3, sized.get("first_2").getAsInt());
        // A single PageSize value for two paged levels is rejected, and the message names the 2
        // values needed.
        ProcessingException e = assertThrows(ProcessingException.class, () -> translate(COMMENTS, null, "PageSize", "10"));
        assertTrue(e.getMessage().contains("(2)"));
        // With MaxPointsPerCall 5 both levels get 10, and a one-level table with no settings also
        // gets 10.
        JsonObject weighted = variables(COMMENTS, "MaxPointsPerCall", "5");
        assertEquals(10, weighted.get("first_1").getAsInt());
        assertEquals(10, weighted.get("first_2").getAsInt());
        assertEquals(10, variables("SELECT Name FROM Repositories").get("first_1").getAsInt());
    }

    @Test
    void orderByColumnWithOrderByInfoBecomesVariable() throws Exception {
        // UpdatedAt has a GraphQL ordering, so it becomes the orderBy variable with field
        // UPDATED_AT, while Body has none and stays among the clauses for the caller.
        GithubSearchQuery query = translate(COMMENTS + " ORDER BY UpdatedAt DESC, Body", null);
        JsonObject request = request(query);
        assertEquals("{\"field\":\"UPDATED_AT\",\"direction\":\"DESC\"}", request.getAsJsonObject("variables").get("orderBy").toString());
        assertTrue(request.get("query").getAsString().contains("comments(orderBy: $orderBy"));
        ArrayList<Object> kept = query.getClauses().get(ClauseType.OrderBy);
        assertEquals(1, kept.size());
        assertEquals("Body", ((OrderByItem) kept.get(0)).getColumnName());
    }

    @Test
    void whereComparisonsWithFiltersBecomeVariables() throws Exception {
        // The owner and repository equalities become required repository arguments, and the
        // timestamp bound becomes filterBy since. The OR and the AuthorLogin test cannot be sent,
        // so they are kept as WHERE clauses.
        GithubSearchQuery query = translate(COMMENTS + " WHERE OwnerLogin = 'octo' AND RepositoryName = 'docs'"
                + " AND IssueUpdatedAt >= '2020-01-01 10:00:00 +02:00' AND (Body = 'a' OR Body = 'b') AND AuthorLogin = 'x'", null);
        JsonObject request = request(query);
        assertTrue(request.get("query").getAsString().startsWith("query($OwnerLogin_owner: String!, $RepositoryName_name: String!,"
                + " $filterBy: IssueFilters, $first_2: Int, $first_1: Int) { repository(owner: $OwnerLogin_owner, name: $RepositoryName_name)"
                + " { issues(filterBy: $filterBy, first: $first_1) {"));
        // The timestamp is converted to UTC, so 10:00 at +02:00 becomes 08:00Z.
        assertEquals("{\"OwnerLogin_owner\":\"octo\",\"RepositoryName_name\":\"docs\",\"filterBy\":{\"since\":\"2020-01-01T08:00:00.000Z\"},"
                + "\"first_2\":10,\"first_1\":10}", request.get("variables").toString());
        assertEquals("[Body = 'a' OR Body = 'b', AuthorLogin = 'x']", query.getClauses().get(ClauseType.Where).toString());

        // An IssueNumber equality selects one issue instead of the issues list, so comments become
        // the only paged level.
        String byNumber = translate(COMMENTS + " WHERE IssueNumber = 5", null).toJsonQuery();
        assertTrue(byNumber.contains("repository { issue(number: $IssueNumber_number) { comments(first: $first_1)"), byNumber);
        assertTrue(byNumber.contains("\"IssueNumber_number\":5"), byNumber);
        // An IN list becomes a list variable.
        String states = translate(COMMENTS + " WHERE IssueState IN ('OPEN', 'CLOSED')", null).toJsonQuery();
        assertTrue(states.contains("\"IssueState_states\":[\"OPEN\",\"CLOSED\"]"), states);
        // These settings leave the Labels query short of information, and an unknown column fails
        // with ProcessingException.
        assertThrows(MissingInfoException.class, () -> translate("SELECT Name FROM Repository_docs.Labels", null));
        assertThrows(ProcessingException.class, () -> translate("SELECT Nothing FROM Repository_docs.IssueComments", null));
    }

    @Test
    void timestampListValuesArePassedOnInIsoFormat() throws Exception {
        TableSchema schema = TableSpecs.loadSchema(null, null, "Repository_docs", "IssueComments");
        ArrayList<String> written = new ArrayList<>();
        // Overrides writeFilterValue to record exactly what addFilteredCondition would write.
        QueryCollector collector = new QueryCollector(schema) {
            @Override
            protected void writeFilterValue(ColumnInfo field, ComparisonOperator type, String text, java.util.List<String> values) {
                written.add(text + " " + values);
            }
        };
        Comparison in = (Comparison) ((SelectStatement) ParsedQuery.parse("SELECT Body FROM t WHERE IssueUpdatedAt IN"
                + " ('2020-01-01 10:00:00 +02:00', '2020-01-02')").getStatement()).getWhere();
        FilterInfo field = new FilterInfo();
        FilterInfo value = new FilterInfo();
        // parseComparison fills the field and value FilterInfo from the IN comparison before
        // addFilteredCondition uses them.
        TableSpecs.parseComparison(in, field, value, schema, in.getOperator(), null);
        collector.addFilteredCondition(in, field, value, in.getOperator());
        // Both the single text and every list value come out in ISO UTC form; a value with no time
        // or offset becomes midnight UTC.
        assertEquals("[2020-01-01T08:00:00.000Z [2020-01-01T08:00:00.000Z, 2020-01-02T00:00:00.000Z]]", written.toString());
    }

    @Test
    void searchTableGivesSearchString() throws Exception {
        // On a search table the WHERE turns into search terms. IsPrivate true becomes is:private,
        // the two CreatedAt bounds join into one created range, and fork:true is added whenever
        // IsFork is not given.
        JsonObject request = request(translate("SELECT Name FROM Repositories WHERE IsPrivate = true"
                + " AND CreatedAt >= '2020-01-01' AND CreatedAt <= '2020-12-31'", null));
        assertEquals("is:private created:2020-01-01T00:00:00Z..2020-12-31T00:00:00Z fork:true",
                request.getAsJsonObject("variables").get("query").getAsString());
        // type carries the search kind, and the node fields sit in an inline fragment on
        // Repository.
        assertEquals("REPOSITORY", request.getAsJsonObject("variables").get("type").getAsString());
        assertTrue(request.get("query").getAsString().contains("search(first: $first_1, type: $type, query: $query) { edges { node { ... on Repository { Name: name }"));
        // A <> comparison becomes a term with a leading -, and Name joins the owner into an
        // owner/name repo term.
        assertEquals("owner:\"octo\" -repo:\"octo/docs\" fork:only",
                searchString("SELECT Name FROM Repositories WHERE OwnerLogin = 'octo' AND Name <> 'docs' AND IsFork = 'true'"));
        assertEquals("repo:\"octo/docs\" -author:\"bot\"", searchString("SELECT Title FROM Repository_docs.Issues WHERE AuthorLogin <> 'bot'"));
        // NOT negates each term; a NOT over an AND, or an OR, is kept whole for the caller
        assertEquals("repo:\"octo/docs\" -author:\"a\" author:\"b\"",
                searchString("SELECT Title FROM Repository_docs.Issues WHERE NOT (AuthorLogin = 'a' OR NOT AuthorLogin = 'b')"));
        // Each of these WHERE forms must survive as the single remaining clause, printed exactly
        // like the parsed WHERE.
        for (String where : new String[] { "AuthorLogin = 'a' OR AuthorLogin = 'b'", "NOT (AuthorLogin = 'a' AND Title = 'b')" }) {
            String sql = "SELECT Title FROM Repository_docs.Issues WHERE " + where;
            assertEquals("[" + ParsedQuery.parse(sql).getStatement().getWhere() + "]", translate(sql, null).getClauses().get(ClauseType.Where).toString());
        }
        // Without an owner equality, Name gives a repo term with the bare name.
        assertEquals("-owner:\"octo\" repo:\"docs\" fork:true",
                searchString("SELECT Name FROM Repositories WHERE OwnerLogin <> 'octo' AND Name = 'docs'"));
        // ORDER BY StargazerCount DESC becomes a sort term placed first, and IsPrivate 'false'
        // becomes is:public.
        assertEquals("sort:stars-desc is:public fork:true",
                searchString("SELECT Name FROM Repositories WHERE IsPrivate = 'false' ORDER BY StargazerCount DESC"));
    }

    @Test
    void countBecomesTheSearchCount() throws Exception {
        // COUNT on a search table asks for the search's own count field, named after the SELECT
        // alias or COUNT when none is given, and leaves no clauses behind.
        assertTrue(translate("SELECT COUNT(*) AS c FROM Repositories", null).toJsonQuery().contains("search(first: $first_1, type: $type, query: $query) { repositoryCount pageInfo"));
        GithubSearchQuery users = translate("SELECT COUNT(Id) AS n FROM Users", null);
        assertEquals("n", users.getColumnAliases().get("search/userCount"));
        GithubSearchQuery issues = translate("SELECT COUNT(1) FROM Repository_docs.Issues", null);
        assertEquals("COUNT", issues.getColumnAliases().get("search/issueCount"));
        assertTrue(issues.getClauses().isEmpty());
    }
}
