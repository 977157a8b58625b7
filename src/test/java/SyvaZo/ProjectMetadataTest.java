/*
 * Runs the schema and table metadata handlers, the project column builders, view-to-subquery
 * rewriting and owner-scoped join setup against an InformationServiceStub. The stub is seeded once
 * with two repositories, one project whose eleven fields cover every field type, and two views. It
 * is started before all tests and closed after them. Every handler shares one ApiConnection logged
 * in as octo, so all tests read the same seeded data and none may change it. Handlers return lists
 * of row maps, and the helpers pull out one key or one matching row for comparison.
 */
package SyvaZo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ProjectMetadataTest {
  static InformationServiceStub service;
  static ApiConnection connection;

  @BeforeAll
  static void start() throws Exception {
    service = new InformationServiceStub("metadata");
    service.insert("Repositories", "site");
    service.insert("Repositories", "docs");
    // Project number 1 titled Website is what produces the schema name Project_1_Website used
    // throughout.
    service.insert("Projects", "P1", 1, "Website");
    String[][] fields = { { "Assignees", "ASSIGNEES" }, { "Due", "DATE" }, { "Sprint", "ITERATION" }, { "Labels", "LABELS" },
        { "Linked pull requests", "LINKED_PULL_REQUESTS" }, { "Milestone", "MILESTONE" }, { "Estimate", "NUMBER" },
        { "Repository", "REPOSITORY" }, { "Reviewers", "REVIEWERS" }, { "Status", "SINGLE_SELECT" }, { "Notes", "TEXT" } };
    for (String[] f : fields) {
      // Only the ITERATION field gets an iteration list, with two entries; every other field has
      // null configuration.
      service.insert("ProjectFields", "octo", 1, f[0], f[1], f[1].equals("ITERATION") ? "[{'title':'S1'},{'title':'S2'}]" : null);
    }
    // V2 has a filter and two sort fields with matching directions, while V1 has none, so both
    // forms of the view description are covered.
    service.insert("ProjectViews", "V2", 1, "Board", "status:Done is:open", "Status,Due", "DESC,ASC");
    service.insert("ProjectViews", "V1", 1, "Items", null, null, null);
    // Only V2 has view fields, Status and Sprint, and these become Board's columns after ItemId.
    service.insert("ProjectViewFields", "V2", "Status", "SINGLE_SELECT", null);
    service.insert("ProjectViewFields", "V2", "Sprint", "ITERATION", "[]");
    connection = new ApiConnection(Map.of("InformationUrl", service.getUrl(), "Login", "octo"));
  }

  @AfterAll
  static void stop() throws Exception {
    service.close();
  }

  /**
   * The second argument is always passed as null here.
   */
  static List<HashMap<String, Object>> run(RowHandler handler, String schema, String table) throws ProcessingException {
    return handler.collect(connection, null, schema, table);
  }

  static List<Object> values(List<HashMap<String, Object>> rows, String key) {
    return rows.stream().map(r -> r.get(key)).collect(Collectors.toList());
  }

  @Test
  void schemas() throws Exception {
    // Information comes first, then repositories in name order (docs before site), then projects;
    // the index lookups in later tests depend on this order.
    assertEquals(List.of("Information", "Repository_docs", "Repository_site", "Project_1_Website"),
        values(run(new SchemaInfoProvider(), null, null), "BaseSchemaName"));
    // Filtering by one schema name still keeps the Information schema alongside the match.
    assertEquals(List.of("Information", "Project_1_Website"), values(run(new SchemaInfoProvider(), "Project_1_Website", null), "BaseSchemaName"));
    assertEquals("1", run(new SchemaInfoProvider(), "Project_1_Website", null).get(1).get("other:ProjectNumber"));
    // The prefix is matched without regard to case, since the lower-case repository_docs still
    // resolves.
    assertEquals(OwnerType.REPOSITORY, SchemaInfoProvider.schemaType("repository_docs"));
    // An unknown prefix is rejected, and the message quotes the schema name as given.
    ProcessingException e = assertThrows(ProcessingException.class, () -> run(new SchemaInfoProvider(), "Team_x", null));
    assertEquals("The schema name 'Team_x' is invalid.", e.getMessage());
  }

  @Test
  void schemaRowsHoldOnlyTheirOwnValues() throws Exception {
    List<HashMap<String, Object>> rows = run(new SchemaInfoProvider(), null, null);
    // Index 2 is Repository_site, following the order shown above.
    assertEquals("site", rows.get(2).get("other:RepositoryName"));
    // A project row carries no repository-name key at all, not even a null one.
    assertEquals(Set.of("BaseCatalogName", "BaseSchemaName", "other:ProjectNumber"), rows.get(3).keySet());
  }

  /**
   * orElseThrow raises NoSuchElementException when no row matches, which fails the calling test.
   */
  static HashMap<String, Object> row(List<HashMap<String, Object>> rows, String key, String name) {
    return rows.stream().filter(r -> name.equals(r.get(key))).findFirst().orElseThrow();
  }

  /**
   * Each definition's row map supplies its ColumnName, and the names are joined with commas for a
   * one-string comparison.
   */
  static String columns(List<FieldSpec> fields) {
    return fields.stream().map(f -> (String) f.row.get("ColumnName")).collect(Collectors.joining(","));
  }

  @Test
  void views() throws Exception {
    List<HashMap<String, Object>> repository = run(new ProjectMetadataHandler(), "Repository_docs", null);
    // Every required argument ends with the same type, ArgumentType and depth entries.
    String arg = "','type':'string','ArgumentType':'String!','depth':'1'}";
    // Repository tables get owner and name arguments filled from the login and the repository in
    // the schema name.
    assertEquals("{'arguments':[{'name':'owner','value':'octo" + arg + ",{'name':'name','value':'docs" + arg + "]}",
        row(repository, "TableName", "Labels").get("other:requiredarguments"));
    // Issues add a query argument scoped to octo/docs, with its inner quotes escaped by
    // backslashes.
    assertTrue(((String) row(repository, "TableName", "Issues").get("other:requiredarguments"))
        .endsWith("'1'},{'name':'query','value':'repo:\\'octo/docs\\'" + arg + "]}"));
    List<HashMap<String, Object>> information = run(new ProjectMetadataHandler(), "Information", null);
    // ProjectViewFields is marked hidden, while Users has no IsHidden key at all.
    assertEquals("true", row(information, "TableName", "ProjectViewFields").get("IsHidden"));
    assertNull(row(information, "TableName", "Users").get("IsHidden"));

    List<HashMap<String, Object>> project = run(new ProjectMetadataHandler(), "Project_1_Website", null);
    // The list runs Items, ItemsView, one child table for each collection-typed field, then one
    // table per view. The view titled Items comes out as Items1, distinct from the Items table.
    assertEquals(List.of("Items", "ItemsView", "ItemAssignees", "ItemLabels", "ItemLinkedpullrequests", "ItemReviewers", "Board", "Items1"),
        values(project, "TableName"));
    // The project number is passed as an integer-typed argument.
    assertTrue(((String) project.get(1).get("other:requiredarguments")).contains("{'name':'number','value':'1','type':'integer'"));
    // Index 6 is Board, and its description repeats V2's stored filter, sort fields and directions
    // verbatim.
    assertEquals("This view has a filter of 'status:Done is:open', and is order by the following fields 'Status,Due' in the corresponding order 'DESC,ASC'.",
        project.get(6).get("Description"));
    assertEquals("V2", project.get(6).get("other:projectviewid"));
    // Index 7 is the view with no filter, so it gets the short description and a null filter
    // property.
    assertEquals("This view has no filter.", project.get(7).get("Description"));
    assertNull(project.get(7).get("other:projectviewfilter"));
  }

  @Test
  void projectTableColumns() throws Exception {
    // Single-value fields are flattened into columns named after the field plus a property, such
    // as Due giving DueDate and Estimate giving EstimateNumber. Assignees, Labels, Linked pull
    // requests and Reviewers get no columns here.
    List<Object> items = values(run(new ProjectItemsLoader(), "Project_1_Website", "Items"), "ColumnName");
    assertEquals(List.of("Id", "Type", "IsArchived", "DraftIssueId", "DraftIssueTitle"), items.subList(0, 5));
    assertTrue(items.containsAll(List.of("PullRequestNumber", "DueDate", "SprintTitle", "MilestoneTitle", "EstimateNumber", "RepositoryName",
        "StatusName", "StatusUpdatedAt", "NotesText")));
    assertFalse(items.stream().anyMatch(c -> ((String) c).matches("(Assignees|Labels|Linked|Reviewers).*")));

    List<HashMap<String, Object>> itemsView = run(new ProjectItemsLoader(), "Project_1_Website", "ItemsView");
    // ItemsView has one column per project field under the field's own name, after ItemId, Type
    // and IsArchived.
    assertEquals(List.of("ItemId", "Type", "IsArchived", "Assignees", "Due", "Sprint", "Labels", "Linked pull requests", "Milestone", "Estimate",
        "Repository", "Reviewers", "Status", "Notes"), values(itemsView, "ColumnName"));
    assertEquals("3", row(itemsView, "ColumnName", "Sprint").get("other:projectiterationfieldcurrentiteration"));
    // A collection field's column names the child table that holds its values.
    assertEquals("ItemReviewers", row(itemsView, "ColumnName", "Reviewers").get("other:projectitemscorrespondingtable"));

    List<HashMap<String, Object>> board = run(new ProjectItemsLoader(), "Project_1_Website", "Board");
    // Board's columns are ItemId followed by V2's view fields in the order they were inserted.
    assertEquals(List.of("ItemId", "Status", "Sprint"), values(board, "ColumnName"));
    // The same Sprint field carries 3 in ItemsView but 1 in Board for this property.
    assertEquals("1", board.get(2).get("other:projectiterationfieldcurrentiteration"));
    List<HashMap<String, Object>> labels = run(new ProjectItemsLoader(), "Project_1_Website", "ItemLabels");
    assertEquals(List.of("ItemId", "Name", "Color"), values(labels, "ColumnName"));
    assertEquals("id:=", labels.get(0).get("other:filter"));
  }

  @Test
  void projectFieldTypes() throws Exception {
    // Every field type below is built under the name F. Scalar types produce columns prefixed with
    // F. Collection types produce child-table columns starting with ItemId, along with a
    // pagination spec.
    ProjectInfo project = ProjectLookup.lookup(connection, null, "Project_1_Website");
    ColumnSource items = TableSpecs.getTable(connection, null, "Project_1_Website", "Items", true, true);
    String[][] expected = { { "ASSIGNEES", "ItemId,Id,Login,Location,CreatedAt,Followers", "users", "User" },
        { "DATE", "FUpdatedAt,FDate" }, { "ITERATION", "FUpdatedAt,FTitle,FStartDate" },
        { "LABELS", "ItemId,Name,Color", "labels", "Label" }, { "LINKED_PULL_REQUESTS", "ItemId,Id,Number,Title", "pullRequests", "PullRequest" },
        { "MILESTONE", "FTitle,FDueOn" }, { "NUMBER", "FUpdatedAt,FNumber" },
        { "REPOSITORY", "FId,FName,FNameWithOwner,FOwnerLogin,FIsPrivate,FIsFork,FCreatedAt,FStargazerCount" },
        { "REVIEWERS", "ItemId,UserId,UserLogin,UserLocation,UserCreatedAt,UserFollowers,BotLogin,MannequinLogin,TeamName", "reviewers",
            "RequestedReviewer" },
        { "SINGLE_SELECT", "FUpdatedAt,FName,FOptionId" }, { "TEXT", "FUpdatedAt,FText" } };
    for (String[] e : expected) {
      // Rows with more than two entries are the collection types; their third and fourth entries
      // give the pagination key and node type.
      ProjectField field = new ProjectField("F", e[0], null, false);
      assertEquals(e[1], columns(field.buildDefinitions(connection, items, false)), e[0]);
      assertEquals(e.length > 2, field.isCollection(), e[0]);
      if (field.isCollection()) {
        String pages = field.buildView(project).build().getProperty("other:paginationObjects");
        assertTrue(pages.startsWith("{'" + e[2] + "':{'cursorName':'after'") && pages.contains("'nodes','type':'[" + e[3] + "]'"), pages);
      }
    }
    // The type is matched without regard to case, and a null type falls back to the text value
    // path.
    assertEquals("fieldValueByName/... on ProjectV2ItemFieldDateValue/date", new ProjectField("F", "date", null, false).buildColumn(items).relativePath);
    assertEquals("fieldValueByName/... on ProjectV2ItemFieldTextValue/text", new ProjectField("F", null, null, false).buildColumn(items).relativePath);
  }

  @Test
  void projectViewsBecomeSubqueries() throws Exception {
    Statement statement = ParsedQuery.parse("SELECT b.Status FROM Items i JOIN Project_1_Website.Board b ON i.Id = b.ItemId WHERE b.Status = 'x'")
        .getStatement();
    // The Board reference is replaced by a subquery over Items. View columns become aliased Items
    // columns, the status:Done part of the filter becomes a parameterised WHERE, and the view's
    // sort becomes an ORDER BY.
    new ProjectItemResolver(connection).process(statement);
    // JOIN is written out as INNER JOIN, and the outer select and WHERE stay as written.
    assertEquals("SELECT b.Status FROM Items i INNER JOIN (SELECT Items.Id AS ItemId, Items.StatusName AS Status, Items.SprintTitle AS Sprint FROM Project_1_Website.Items"
        + " WHERE Items.StatusName = @status ORDER BY Items.StatusName DESC, Items.DueDate ASC) b ON i.Id = b.ItemId WHERE b.Status = 'x'",
        statement.toString());
    // This walks into the join's subquery to confirm the filter value is bound as a parameter
    // instead of inlined in the SQL.
    ParameterValue value = ((ValueExpression) ((Comparison) ((SelectStatement) statement).getTable().getJoin().getTable().getSubquery().getWhere()).getRight()).getParameter();
    assertEquals("Done", value.getValue());

    // A non-project table only loses the square brackets around its schema.
    Statement plain = ParsedQuery.parse("SELECT * FROM [Repository_docs].Labels").getStatement();
    new ProjectItemResolver(connection).process(plain);
    assertEquals("SELECT * FROM Repository_docs.Labels", plain.toString());
    // An unknown project table is rejected, and the message gives the qualified name.
    ProcessingException e = assertThrows(ProcessingException.class,
        () -> new ProjectItemResolver(connection).process(ParsedQuery.parse("SELECT * FROM Project_1_Website.Nothing").getStatement()));
    assertEquals("The table 'Project_1_Website.Nothing' does not exist.", e.getMessage());
  }

  @Test
  void itemsViewColumnsAllComeOutOfItsSubquery() throws Exception {
    // Only IsArchived is selected, yet the subquery still produces every view column.
    SelectStatement statement = (SelectStatement) ParsedQuery.parse("SELECT v.IsArchived FROM Project_1_Website.ItemsView v").getStatement();
    new ProjectItemResolver(connection).process(statement);
    // Collection fields come from LEFT OUTER JOINs of their child tables on ItemId, so items
    // without values still appear. Reviewers coalesces user, bot, mannequin and team names.
    // Repository maps to the with-owner name, and names containing spaces are bracketed.
    assertEquals("SELECT Items.Id AS ItemId, Items.Type AS Type, Items.IsArchived AS IsArchived, ItemAssignees.Login AS Assignees,"
        + " Items.DueDate AS Due, Items.SprintTitle AS Sprint, ItemLabels.Name AS Labels, ItemLinkedpullrequests.Number AS [Linked pull requests],"
        + " Items.MilestoneTitle AS Milestone, Items.EstimateNumber AS Estimate, Items.RepositoryNameWithOwner AS Repository,"
        + " COALESCE(ItemReviewers.UserLogin, ItemReviewers.BotLogin, ItemReviewers.MannequinLogin, ItemReviewers.TeamName) AS Reviewers,"
        + " Items.StatusName AS Status, Items.NotesText AS Notes FROM Project_1_Website.Items"
        + " LEFT OUTER JOIN Project_1_Website.ItemAssignees ON ItemAssignees.ItemId = Items.Id"
        + " LEFT OUTER JOIN Project_1_Website.ItemLabels ON ItemLabels.ItemId = Items.Id"
        + " LEFT OUTER JOIN Project_1_Website.ItemLinkedpullrequests ON ItemLinkedpullrequests.ItemId = Items.Id"
        + " LEFT OUTER JOIN Project_1_Website.ItemReviewers ON ItemReviewers.ItemId = Items.Id", statement.getTable().getSubquery().toString());
  }

  /**
   * setup is given a bare SELECT * for the table. Each collected join is then printed as
   * column>parentTable.parentColumn plus any WHERE text, and a null parent table prints as "null".
   */
  static List<String> joins(OwnerScopedJoins builder, String schema, String table, String alias) throws ProcessingException {
    builder.setup((QueryNode) ParsedQuery.parse("SELECT * FROM " + table).getStatement(), null, schema, table, alias);
    return builder.joins.stream().map(j -> j.column + ">" + j.parentTable + "." + j.parentColumn + (j.whereSql == null ? "" : j.whereSql))
        .collect(Collectors.toList());
  }

  @Test
  void ownerScopedJoins() throws Exception {
    // One builder is reused across calls, so joinCounts accumulates one count per lower-cased
    // table name, including 0 for tables that needed no joins.
    OwnerScopedJoins builder = new OwnerScopedJoins(connection, new ProviderOptions());
    assertEquals(List.of("BranchName>Branches.Name"), joins(builder, "Repository_docs", "Commits", "c"));
    // ProjectViews needs two joins: an owner filter on its own alias, and the project number
    // joined through Projects with an owner filter on Projects.
    assertEquals(List.of("OwnerLogin>null.OwnerLogin WHERE p.OwnerLogin = 'octo'",
        "ProjectNumber>Projects.Number WHERE Projects.OwnerLogin = 'octo'"), joins(builder, "Information", "ProjectViews", "p"));
    // Users gets a lower bound on CreatedAt, qualified by the table name instead of the alias.
    assertEquals(List.of("CreatedAt>null.CreatedAt WHERE Users.CreatedAt >= '2017-04-07 00:00:00 +00:00'"),
        joins(builder, "Information", "Users", "u"));
    assertEquals(List.of("ItemId>Items.Id"), joins(builder, "Project_1_Website", "ItemLabels", "l"));
    assertEquals(List.of(), joins(builder, "Repository_docs", "Labels", "l"));
    assertEquals(Map.of("commits", 1, "projectviews", 2, "users", 1, "itemlabels", 1, "labels", 0), builder.joinCounts);
  }

  @Test
  void ownerScopedJoinsOfTheTablesItNames() throws Exception {
    OwnerScopedJoins builder = new OwnerScopedJoins(connection, new ProviderOptions());
    // Projects filters on its alias p, while Organizations filters through its table name and on
    // MemberLogin instead of OwnerLogin.
    assertEquals(List.of("OwnerLogin>null.OwnerLogin WHERE p.OwnerLogin = 'octo'"), joins(builder, "Information", "Projects", "p"));
    assertEquals(List.of("MemberLogin>null.MemberLogin WHERE Organizations.MemberLogin = 'octo'"), joins(builder, "Information", "Organizations", "o"));
    // All three license child tables join to Licenses.Key.
    for (String table : new String[] { "LicenseConditions", "LicenseLimitations", "LicensePermissions" }) {
      assertEquals(List.of("LicenseKey>Licenses.Key"), joins(builder, "Information", table, "l"));
    }
    assertEquals(List.of("ReleaseTagName>Releases.TagName"), joins(builder, "Repository_docs", "ReleaseAssets", "a"));
    assertEquals(List.of("PullRequestNumber>PullRequests.Number"), joins(builder, "Repository_docs", "PullRequestReviews", "r"));
    // A fresh builder means joinCounts holds only the tables set up in this test.
    assertEquals(Map.of("projects", 1, "organizations", 1, "licenseconditions", 1, "licenselimitations", 1, "licensepermissions", 1,
        "releaseassets", 1, "pullrequestreviews", 1), builder.joinCounts);
  }
}
