package SyvaZo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ProjectJoinsTest {
  static InformationServiceStub service;
  static ApiConnection connection;

  @BeforeAll
  static void start() throws Exception {
    service = new InformationServiceStub("joins");
    service.insert("ProjectFields", "octo", 1, "Status", "SINGLE_SELECT", null);
    service.insert("ProjectFields", "octo", 1, "Labels", "LABELS", null);
    service.insert("ProjectFields", "octo", 1, "Due", "DATE", null);
    service.insert("ProjectViews", "V2", 1, "Board", "status:Done is:open", "Status,Due", "DESC,ASC");
    service.insert("ProjectViewFields", "V2", "Status", "SINGLE_SELECT", null);
    service.insert("ProjectViewFields", "V2", "Labels", "LABELS", null);
    connection = new ApiConnection(Map.of("InformationUrl", service.getUrl(), "Login", "octo", "Schema", "Project_1_Web"));
  }

  @AfterAll
  static void stop() throws Exception {
    service.close();
  }

  @Test
  void projectViewsBecomeSubqueries() throws Exception {
    Statement statement = ParsedQuery.parse("SELECT b.Status, v.Due FROM Board b JOIN ItemsView v ON b.ItemId = v.ItemId"
        + " JOIN Items i ON i.Id = b.ItemId WHERE b.Status = 'x'").getStatement();
    new ProjectItemResolver(connection).process(statement);
    assertEquals("SELECT b.Status, v.Due FROM (SELECT Id AS ItemId, StatusName AS Status FROM Project_1_Web.Items"
        + " WHERE StatusName = @status ORDER BY StatusName DESC, DueDate ASC) b"
        + " INNER JOIN (SELECT Id AS ItemId, Type AS Type, StatusName AS Status, DueDate AS Due FROM Project_1_Web.Items) v ON b.ItemId = v.ItemId"
        + " INNER JOIN Items i ON i.Id = b.ItemId WHERE b.Status = 'x'", statement.toString());
    ParameterValue value = ((ValueExpression) ((Comparison) ((SelectStatement) statement).getTable().getSubquery().getWhere()).getRight()).getParameter();
    assertEquals("Done", value.getValue());

    Statement plain = ParsedQuery.parse("SELECT * FROM [Repository_docs].Labels").getStatement();
    new ProjectItemResolver(connection).process(plain);
    assertEquals("SELECT * FROM Repository_docs.Labels", plain.toString());
    ProcessingException e = assertThrows(ProcessingException.class,
        () -> new ProjectItemResolver(connection).process(ParsedQuery.parse("SELECT * FROM Project_1_Web.Nothing").getStatement()));
    assertEquals("The table 'Project_1_Web.Nothing' does not exist.", e.getMessage());
  }

  static List<String> joins(OwnerScopedJoins builder, String schema, String table, String alias) throws ProcessingException {
    builder.setup((QueryNode) ParsedQuery.parse("SELECT * FROM " + table).getStatement(), null, schema, table, alias);
    return builder.joins.stream().map(j -> j.column + ">" + j.parentTable + "." + j.parentColumn + (j.whereSql == null ? "" : j.whereSql))
        .collect(Collectors.toList());
  }

  @Test
  void ownerScopedJoins() throws Exception {
    OwnerScopedJoins builder = new OwnerScopedJoins(connection, new ProviderOptions());
    assertEquals(List.of("BranchName>Branches.Name"), joins(builder, "Repository_docs", "Commits", "c"));
    assertEquals(List.of("OwnerLogin>null.OwnerLogin WHERE p.OwnerLogin = 'octo'",
        "ProjectNumber>Projects.Number WHERE Projects.OwnerLogin = 'octo'"), joins(builder, "Information", "ProjectViews", "p"));
    assertEquals(List.of("CreatedAt>null.CreatedAt WHERE Users.CreatedAt >= '2017-04-07 00:00:00 +00:00'"),
        joins(builder, "Information", "Users", "u"));
    assertEquals(List.of("ItemId>Items.Id"), joins(builder, "Project_1_Web", "ItemLabels", "l"));
    assertEquals(List.of(), joins(builder, "Repository_docs", "Labels", "l"));
    assertEquals(Map.of("commits", 1, "projectviews", 2, "users", 1, "itemlabels", 1, "labels", 0), builder.joinCounts);
  }
}
