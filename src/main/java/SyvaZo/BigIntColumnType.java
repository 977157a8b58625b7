/*
 * Column type description for SQL BIGINT, built on the shared base type.
 */
package SyvaZo;

import java.sql.Types;

class BigIntColumnType extends ColumnTypeInfo {
   public BigIntColumnType() {
      super(BASE_TYPE, Types.BIGINT);
   }
}
