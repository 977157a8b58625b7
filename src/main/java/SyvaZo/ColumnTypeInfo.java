/*
 * Pairs a kind number with a SQL type code; BASE_TYPE is the kind value 0.
 */
package SyvaZo;

/**
 * A column type: its kind and its java.sql.Types code.
 */
class ColumnTypeInfo {
   static final int BASE_TYPE = 0;

   private final int kind;
   private final int sqlType;

   ColumnTypeInfo(int kind, int sqlType) {
      this.kind = kind;
      this.sqlType = sqlType;
   }
}
