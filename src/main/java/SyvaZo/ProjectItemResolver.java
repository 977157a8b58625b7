/*
 * Rewrites the table references in a statement. A plain table in a project schema that is
 * ItemsView, or whose source carries a project view id, is replaced by a subquery built from that
 * view; everything else is resolved by the base rewriter. process is the entry point, because it
 * records the statement that the view builder needs and wraps any failure in a
 * ProcessingException.
 */
package SyvaZo;

import java.util.HashMap;

class ProjectItemResolver extends StatementRewriter {
   /**
    * Resolved subqueries keyed by normalized table name and kept for the life of this resolver, so
    * a view referenced twice is built once and reuses the alias from its first use.
    */
   private final HashMap<String, TableReference> resolvedCache;
   private final ApiConnection context;
   private final String owner;
   private final String repo;
   private Statement currentStatement;

   public ProjectItemResolver(ApiConnection context) {
      this.resolvedCache = new HashMap<>();
      this.context = context;
      // Tables given without a catalog or schema default to the connection's default catalog and
      // schema.
      this.owner = context.getDefaultCatalog();
      this.repo = context.getDefaultSchema();
   }

   public void process(Statement statement) throws ProcessingException {
      try {
         this.currentStatement = statement;
         super.visitStatement(statement);
      } catch (Exception e) {
         throw new ProcessingException("", StringHelper.describe(e));
      }
   }

   @Override
   protected TableReference resolveItem(TableReference table) throws Exception {
      if (table != null && table.isPlainTable()) {
         String catalog = StringHelper.defaultIfEmpty(table.getCatalog(), this.owner);
         String schema = StringHelper.defaultIfEmpty(table.getSchema(), this.repo);
         String name = table.getName();
         if (SchemaInfoProvider.schemaType(schema) == OwnerType.PROJECT) {
            ColumnSource source = TableSpecs.getTable(this.context, catalog, schema, name, true, true);
            // Project views are replaced by a generated subquery, cached per table name.
            if (StringHelper.equalsIgnoreCase("ItemsView", name) || !StringHelper.isNullOrEmpty(source.getProperty("other:ProjectViewId"))) {
               String key = StringHelper.normalizeKey(name);
               if (this.resolvedCache.containsKey(key)) {
                  return this.resolvedCache.get(key);
               }

               // The current statement is cast to SelectStatement, so a view inside any other kind
               // of statement fails here and surfaces from process as a ProcessingException.
               QueryNode query = (new ProjectViewQueryBuilder(this.context, source, (SelectStatement)this.currentStatement)).build();
               // When no query is built, nothing is cached and resolution falls through to the
               // base class.
               if (query != null) {
                  TableReference resolved = new TableReference(query, table.getAlias(), table.getName());
                  this.resolvedCache.put(key, resolved);
                  return resolved;
               }
            }
         }
      }

      return super.resolveItem(table);
   }
}
