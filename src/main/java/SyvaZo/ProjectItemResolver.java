package SyvaZo;

import java.util.HashMap;

class ProjectItemResolver extends StatementRewriter {
   private final HashMap<String, TableReference> resolvedCache;
   private final ApiConnection context;
   private final String owner;
   private final String repo;
   private Statement requestContext;

   public ProjectItemResolver(ApiConnection context) {
      this.resolvedCache = new HashMap<>();
      this.context = context;
      this.owner = context.getOwner();
      this.repo = context.getRepository();
   }

   public void process(Statement statement) throws ProcessingException {
      try {
         this.requestContext = statement;
         super.visitStatement(statement);
      } catch (Exception e) {
         throw new ProcessingException("", StringHelper.errorMessage(e));
      }
   }

   @Override
   protected TableReference resolveItem(TableReference table) throws Exception {
      if (table != null && table.isPlainTable()) {
         String catalog = StringHelper.orDefault(table.getCatalog(), this.owner);
         String schema = StringHelper.orDefault(table.getSchema(), this.repo);
         String name = table.getName();
         if (OwnerTypes.fromSchema(schema) == OwnerType.PROJECT) {
            ColumnSource source = TableSpecs.getTable(this.context, catalog, schema, name, true, true);
            // Project views are replaced by a generated subquery, cached per table name.
            if (StringHelper.equalsIgnoreCase("ItemsView", name) || !StringHelper.isEmpty(source.getProperty("other:ProjectViewId"))) {
               String key = StringHelper.toKey(name);
               if (this.resolvedCache.containsKey(key)) {
                  return this.resolvedCache.get(key);
               }

               QueryNode query = (new ProjectViewQueryBuilder(this.context, source, (SelectStatement)this.requestContext)).build();
               if (query != null) {
                  TableReference original = this.requestContext.getTableReference();
                  TableReference resolved = new TableReference(query, original.getName(), original.getAlias());
                  this.resolvedCache.put(key, resolved);
                  return resolved;
               }
            }
         }
      }

      return super.resolveItem(table);
   }
}
