/*
 * Builds the joins that a query on a given table needs. Child tables join their parent on a key
 * column, and owner-scoped tables get a WHERE filter on the owner login. setup must run before
 * buildJoins, because it resolves that login, first from the table's OwnerLogin option and
 * otherwise from the connection, and the filters embed it. The number of joins found is recorded
 * per normalized table name.
 */
package SyvaZo;

import java.util.ArrayList;

public class OwnerScopedJoins extends JoinBuilder {
   private String ownerLogin;
   /**
    * Tables, matched case-insensitively, that receive an OwnerLogin filter on the query's own
    * alias.
    */
   public static final String[] ownerScopedItemTypes = new String[]{"Projects", "ProjectViews", "Repositories"};

   public OwnerScopedJoins(DataConnection connection, ProviderOptions options) {
      super(connection, options);
      // The connection is narrowed to ApiConnection, so any other DataConnection fails here with a
      // ClassCastException.
      this.connection = (ApiConnection)connection;
      this.joinsEnabled = true;
   }

   @Override
   public void setup(QueryNode query, String catalog, String schema, String table, String alias) throws ProcessingException {
      this.ownerLogin = TableSpecs.getOption(query.getTable(), "OwnerLogin");
      // A missing or empty option falls back to the login taken from the connection.
      if (StringHelper.isNullOrEmpty(this.ownerLogin)) {
         this.ownerLogin = ProjectLookup.getLogin(this.connection);
      }

      super.setup(query, catalog, schema, table, alias);
   }

   @Override
   public ArrayList<JoinBuilder.Join> buildJoins(String catalog, String schema, String table, String alias) throws ProcessingException {
      // Several rules can match one table, so the list may hold more than one join; ProjectViews,
      // for example, gets both the owner filter and the Projects join. A table that matches no
      // rule gets an empty list.
      ArrayList joins = new ArrayList();
      ColumnSource source = TableSpecs.getTable(this.connection, catalog, schema, table, true, true);
      // Tables in a project schema join Items on ItemId when their source declares an items child
      // field name.
      if (SchemaInfoProvider.schemaType(schema) == OwnerType.PROJECT && !StringHelper.isNullOrEmpty(source.getProperty("other:ItemsChildTableSourceFieldName"))) {
         this.addJoin(joins, "ItemId", "Items", "Id");
      }

      if (StringHelper.arrayContains(ownerScopedItemTypes, table, true)) {
         // These joins name no parent table and carry only a filter, here OwnerLogin equal to the
         // resolved login.
         this.addJoinWithFilter(joins, "OwnerLogin", null, "OwnerLogin", buildWhereClause(this.connection, createFilter(alias, "OwnerLogin", ComparisonOperator.EQUAL, this.ownerLogin)));
      }

      if (StringHelper.equalsIgnoreCase(table, "Commits")) {
         this.addJoin(joins, "BranchName", "Branches", "Name");
      } else if (StringHelper.equalsIgnoreCase(table, "ReleaseAssets")) {
         this.addJoin(joins, "ReleaseTagName", "Releases", "TagName");
      } else if (StringHelper.equalsIgnoreCase(table, "IssueComments")) {
         this.addJoin(joins, "IssueNumber", "Issues", "Number");
      } else if (StringHelper.equalsIgnoreCase(table, "PullRequestReviews")) {
         this.addJoin(joins, "PullRequestNumber", "PullRequests", "Number");
      } else if (StringHelper.equalsIgnoreCase(table, "ProjectViews")) {
         // ProjectViews joins Projects on Number, and the join also carries a filter limiting
         // Projects to the resolved owner login.
         this.addJoinWithFilter(joins, "ProjectNumber", "Projects", "Number", buildWhereClause(this.connection, createFilter("Projects", "OwnerLogin", ComparisonOperator.EQUAL, this.ownerLogin)));
      } else if (StringHelper.equalsIgnoreCase(table, "Organizations")) {
         this.addJoinWithFilter(joins, "MemberLogin", null, "MemberLogin", buildWhereClause(this.connection, createFilter("Organizations", "MemberLogin", ComparisonOperator.EQUAL, this.ownerLogin)));
      } else if (StringHelper.arrayContains(new String[]{"OrganizationTeams", "OrganizationMannequins"}, table, true)) {
         this.addJoin(joins, "OrganizationLogin", "Organizations", "Login");
      } else if (StringHelper.equalsIgnoreCase(table, "Users")) {
         // Users are limited to rows whose CreatedAt is on or after a fixed timestamp, passed as a
         // string constant.
         this.addJoinWithFilter(joins, "CreatedAt", null, "CreatedAt", buildWhereClause(this.connection, createFilter("Users", "CreatedAt", ComparisonOperator.BIGGER_EQUAL, "2017-04-07 00:00:00 +00:00")));
      } else if (StringHelper.arrayContains(new String[]{"LicenseConditions", "LicenseLimitations", "LicensePermissions"}, table, true)) {
         this.addJoin(joins, "LicenseKey", "Licenses", "Key");
      }

      this.joinCounts.put(StringHelper.normalizeKey(table), joins.size());
      return joins;
   }

   private void addJoin(ArrayList<JoinBuilder.Join> joins, String column, String parentTable, String parentColumn) {
      this.addJoinWithFilter(joins, column, parentTable, parentColumn, null);
   }

   private void addJoinWithFilter(ArrayList<JoinBuilder.Join> joins, String column, String parentTable, String parentColumn, String filter) {
      joins.add(new JoinBuilder.Join(column, parentTable, parentColumn, filter));
   }

   /**
    * Builds the comparison table.column operator value, always with the value as a string
    * constant.
    */
   private static Comparison createFilter(String table, String column, ComparisonOperator operator, String value) {
      TableReference tableReference = new TableReference(table);
      return new Comparison(new ColumnReference(tableReference, column), operator, new ConstantExpression(ValueType.STRING, value));
   }

   /**
    * Returns " WHERE " plus the formatted condition, or null when formatting yields nothing or
    * fails. A failure is logged on the connection, and the join is still added, without a filter.
    */
   private static String buildWhereClause(ApiConnection connection, Condition condition) {
      try {
         String sql = SqlFormatter.getDefault().formatCriteria(condition);
         return StringHelper.isNullOrEmpty(sql) ? null : " WHERE " + sql;
      } catch (Exception e) {
         connection.logError(e, 1);
         return null;
      }
   }
}
