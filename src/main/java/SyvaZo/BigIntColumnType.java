package SyvaZo;

class BigIntColumnType extends ColumnTypeInfo {
   public BigIntColumnType() {
      super(BASE_TYPE, -5);
   }
}
