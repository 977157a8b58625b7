// Stand-in for the remote service behind the [Information] tables (Repositories, Projects, ProjectFields,
// ProjectViews, ProjectViewFields): an in-memory H2 database in MSSQLServer mode that holds the rows and answers
// the library's SQL for real. Point the library at it with the connection setting InformationUrl = getUrl().
package SyvaZo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

public final class InformationServiceStub implements AutoCloseable {
  private final String url;
  private final Connection db;

  public InformationServiceStub(String name) throws SQLException {
    url = "jdbc:h2:mem:" + name + ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;DB_CLOSE_DELAY=-1";
    db = DriverManager.getConnection(url);
    try (Statement s = db.createStatement()) {
      s.execute("CREATE SCHEMA [Information]");
      s.execute("CREATE TABLE [Information].[Repositories] ([Name] VARCHAR(200))");
      s.execute("CREATE TABLE [Information].[Projects] ([Id] VARCHAR(40), [Number] INT, [Title] VARCHAR(200))");
      s.execute("CREATE TABLE [Information].[ProjectFields] ([OwnerLogin] VARCHAR(100), [ProjectNumber] INT, [Name] VARCHAR(200),"
          + " [DataType] VARCHAR(40), [ConfigurationCompletedIterations] VARCHAR(4000))");
      s.execute("CREATE TABLE [Information].[ProjectViews] ([Id] VARCHAR(40), [ProjectNumber] INT, [Name] VARCHAR(200),"
          + " [Filter] VARCHAR(1000), [SortByFieldName] VARCHAR(200), [SortByFieldDirection] VARCHAR(200))");
      s.execute("CREATE TABLE [Information].[ProjectViewFields] ([ViewId] VARCHAR(40), [Name] VARCHAR(200), [DataType] VARCHAR(40),"
          + " [ConfigurationCompletedIterations] VARCHAR(4000))");
    }
  }

  public String getUrl() {
    return url;
  }

  /** Adds one row to an [Information] table, the values in the table's column order. */
  public void insert(String table, Object... values) throws SQLException {
    String marks = "?" + ",?".repeat(values.length - 1);
    try (PreparedStatement s = db.prepareStatement("INSERT INTO [Information].[" + table + "] VALUES (" + marks + ")")) {
      for (int i = 0; i < values.length; i++) {
        s.setObject(i + 1, values[i]);
      }
      s.executeUpdate();
    }
  }

  @Override
  public void close() throws SQLException {
    try (Statement s = db.createStatement()) {
      s.execute("DROP SCHEMA [Information] CASCADE");
    }
    db.close();
  }
}
