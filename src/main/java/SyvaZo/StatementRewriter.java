/*
 * Rebuilds every FROM item of a statement, and of all its nested queries, through resolveItem,
 * which subclasses override to substitute tables. Nested queries come first: accept calls
 * visitStatement on each, so the rewrite runs bottom-up.
 */
package SyvaZo;

/**
 * Walks a statement's FROM items, those of its nested queries first, and puts what resolveItem
 * gives in place of each table; the join to the next table of the chain stays with it.
 */
class StatementRewriter {

   public void visitStatement(Statement statement) throws Exception {
      statement.accept(this::visitStatement);
      if (statement instanceof SelectStatement) {
         SelectStatement select = (SelectStatement) statement;
         NodeList<TableReference> tables = select.getTables();
         for (int i = 0; i < tables.size(); i++) {
            // Each entry is replaced in place, and the list is then set back on the statement.
            tables.set(i, rewrite(tables.get(i)));
         }
         select.setTables(tables);
      } else {
         statement.setTable(rewrite(statement.getTable()));
      }
   }

   /**
    * The table to use in place of this one; the table itself unless overridden.
    */
   protected TableReference resolveItem(TableReference table) throws Exception {
      return table;
   }

   private TableReference rewrite(TableReference table) throws Exception {
      if (table == null) {
         return null;
      }
      TableReference item = resolveItem(table);
      JoinClause join = table.getJoin();
      if (join != null) {
         // Only the joined table is rebuilt; the join type, condition, columns and options are
         // carried over.
         join = new JoinClause(join.getJoinType(), rewrite(join.getTable()), join.getCondition(), join.getColumns(), join.getOptions());
      }
      // Names, alias, hints, options and subquery come from the resolved item, but the join and
      // nested item come from the original, so any join on the resolved item is dropped.
      return new TableReference(item.getCatalog(), item.getSchema(), item.getName(), item.getAlias(), join, rewrite(table.getNested()),
            item.getHints(), item.getColumnAliases(), item.getOptions(), item.getSubquery());
   }
}
