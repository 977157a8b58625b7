/*
 * Holds the implicit joins worked out for one query table. setup replaces the join list each time
 * it runs. When joinsEnabled is false it installs an empty list; otherwise it installs the list a
 * subclass builds in buildJoins.
 */
package SyvaZo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The implicit joins of a provider's tables: for a table, each column that joins it to a parent
 * table, with the WHERE that scopes the parent. setup builds them for a query's table when joins
 * are enabled; joinCounts keeps how many each table has.
 */
public abstract class JoinBuilder {
   protected ApiConnection connection;
   protected boolean joinsEnabled;
   /**
    * The map is final, so it is filled or cleared in place and never replaced.
    */
   protected final HashMap<String, Integer> joinCounts = new HashMap<>();
   protected ArrayList<Join> joins = new ArrayList<>();

   protected JoinBuilder(DataConnection connection, ProviderOptions options) {
   }

   public void setup(QueryNode query, String catalog, String schema, String table, String alias) throws ProcessingException {
      // The list is replaced, not added to, so joins from an earlier setup call are dropped.
      this.joins = this.joinsEnabled ? this.buildJoins(catalog, schema, table, alias) : new ArrayList<>();
   }

   public abstract ArrayList<Join> buildJoins(String catalog, String schema, String table, String alias) throws ProcessingException;

   public static class Join {
      final String column;
      final String parentTable;
      final String parentColumn;
      final String whereSql;

      /**
       * A null parentTable joins the table to itself.
       */
      public Join(String column, String parentTable, String parentColumn, String whereSql) {
         this.column = column;
         this.parentTable = parentTable;
         this.parentColumn = parentColumn;
         this.whereSql = whereSql;
      }
   }
}
