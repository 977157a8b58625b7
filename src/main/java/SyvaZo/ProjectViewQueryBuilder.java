/*
 * Builds a SELECT over a project's Items table that reproduces a view. build first indexes the
 * Items columns by path and required arguments. It then matches each view column to one of them,
 * or joins the column's collection table by item id. Finally it maps the view's filter terms and
 * sort fields through ItemsView's column names to Items columns. Every metadata row comes from
 * ProjectItemsLoader, and every table reference shares the view's catalog and schema.
 */
package SyvaZo;

import java.util.HashMap;
import java.util.List;

/**
 * A project view (ItemsView, or a view with other:ProjectViewId) as a query over its project's
 * Items: each view column that Items holds under the same path and arguments, aliased by the
 * view's name for it; each collection column (other:ProjectItemsCorrespondingTable) from that
 * table, joined on the item's id, a row per value; each term field:value of the view's filter
 * whose field Items holds, its value a parameter; and the view's sort on such fields. Other
 * filter terms are left out.
 */
class ProjectViewQueryBuilder {
   private final ApiConnection connection;
   /**
    * Supplies the view's table name, catalog, schema, and its filter and sort properties.
    */
   private final ColumnSource view;

   public ProjectViewQueryBuilder(ApiConnection connection, ColumnSource view, SelectStatement statement) {
      this.connection = connection;
      this.view = view;
   }

   /**
    * null when the view has none of these columns.
    */
   public QueryNode build() throws ProcessingException {
      HashMap<String, String> items = new HashMap<>();
      // Maps path|arguments to an Items column name; a later row with the same key replaces an
      // earlier one.
      for (HashMap<String, Object> row : this.columns("Items")) {
         items.put(key(row), (String) row.get("ColumnName"));
      }
      // This unqualified reference qualifies the column references, while the FROM clause uses the
      // qualified reference that table builds.
      TableReference itemsTable = new TableReference("Items");
      TableReference from = this.table("Items");
      NodeList<Expression> columns = new NodeList<>();
      for (HashMap<String, Object> row : this.columns(this.view.getTable())) {
         String name = (String) row.get("ColumnName");
         String column = items.get(key(row));
         String child = (String) row.get("other:projectitemscorrespondingtable");
         // A direct Items match wins over a collection table when both apply.
         if (column != null) {
            columns.add(new ColumnReference(itemsTable, column, name));
         } else if (child != null) {
            // A reviewer is one of several models, so the value is the first of their main columns that is set.
            TableReference childTable = new TableReference(child);
            ExpressionList values = new ExpressionList();
            // The main-columns property is split on commas, and each part becomes a column of the
            // child table carrying the view column's name.
            for (String main : StringHelper.split((String) row.get("other:projectitemscorrespondingmaincolumns"), true, ",", true)) {
               values.add(new ColumnReference(childTable, main, name));
            }
            // For example, main columns a and b give COALESCE(a, b) under the view column's name,
            // while a single main column is used alone.
            columns.add(values.size() == 1 ? values.get(0) : new FunctionCall("COALESCE", name, values));
            // Each collection column adds its own left join on child.ItemId = Items.Id, so items
            // without child rows are kept and a view with two such columns joins two tables.
            from = JoinRewriter.join(from, this.table(child), JoinType.Left, new Comparison(new ColumnReference(childTable, "ItemId"),
                  ComparisonOperator.EQUAL, new ColumnReference(itemsTable, "Id")), null, null);
         }
      }
      // The caller then gets null instead of a query.
      if (columns.isEmpty()) {
         return null;
      }
      // Filter and sort may name any field of the project, ItemsView holds each under its name.
      HashMap<String, String> mapped = new HashMap<>();
      for (HashMap<String, Object> row : this.columns("ItemsView")) {
         // Keyed by the normalized ItemsView name. The value is null when Items has no column at
         // that path, and the filter and sort then skip that name.
         mapped.put(StringHelper.normalizeKey((String) row.get("ColumnName")), items.get(key(row)));
      }

      // Built with a new context of its own.
      SelectStatement query = new SelectStatement(new SqlContext());
      query.setColumns(columns);
      query.setTable(from);
      String filter = this.view.getProperty("other:ProjectViewFilter");
      Condition where = null;
      // Terms are split on spaces. For example, "a:1 b:2" where only a maps gives one equality on
      // a's Items column with the value 1.
      for (String term : StringHelper.isNullOrEmpty(filter) ? new String[0] : StringHelper.split(filter, true, " ", true)) {
         String[] pair = term.split(":", 2);
         String column = mapped.get(StringHelper.normalizeKey(pair[0]));
         // A term with no colon, or with a field that does not map, is left out.
         if (pair.length == 2 && column != null) {
            Condition match = new Comparison(new ColumnReference(itemsTable, column), ComparisonOperator.EQUAL,
                  new ValueExpression(new ParameterValue(StringHelper.toIdentifier(pair[0]), pair[1], ValueType.STRING)));
            where = where == null ? match : new BinaryCondition(where, LogicalOperator.And, match);
         }
      }
      query.setWhere(where);

      String sortBy = this.view.getProperty("other:ProjectViewSortByFieldsName");
      String[] names = StringHelper.isNullOrEmpty(sortBy) ? new String[0] : StringHelper.split(sortBy, true, ",", true);
      String[] directions = StringHelper.split(StringHelper.defaultIfEmpty(this.view.getProperty("other:ProjectViewSortByFieldsDirection"), ""), false, ",", true);
      NodeList<OrderByItem> orderBy = new NodeList<>();
      // Direction i belongs to sort name i. For example, names a,b with directions DESC make a
      // descending and b ascending.
      for (int i = 0; i < names.length; i++) {
         String column = mapped.get(StringHelper.normalizeKey(names[i]));
         // Unmapped sort names are skipped, but the direction index still follows the name's
         // original position.
         if (column != null) {
            boolean descending = i < directions.length && StringHelper.equalsIgnoreCase(directions[i], "DESC");
            orderBy.add(new OrderByItem(new ColumnReference(itemsTable, column), descending ? SortDirection.Desc : SortDirection.Asc));
         }
      }
      query.setOrderBy(orderBy);
      return query;
   }

   private TableReference table(String name) {
      // Only catalog, schema and name are set; the other parts are null.
      return new TableReference(this.view.getCatalog(), this.view.getSchema(), name, null, null, null, null, null, null, null);
   }

   private List<HashMap<String, Object>> columns(String table) throws ProcessingException {
      return new ProjectItemsLoader().collect(this.connection, this.view.getCatalog(), this.view.getSchema(), table);
   }

   /**
    * A column's path and required arguments, which a view column shares with its Items column.
    */
   private static String key(HashMap<String, Object> row) {
      // String concatenation prints null as text, so a path x with no arguments gives "x|null".
      return row.get("other:relativepath") + "|" + row.get("other:requiredarguments");
   }
}
