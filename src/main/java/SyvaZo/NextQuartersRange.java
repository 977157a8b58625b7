/*
 * Date range function NEXT_N_QUARTERS: the range starts at midnight on the first day of the next
 * calendar quarter and ends count quarters later, with both bounds formatted by the context's date
 * formatter.
 */
package SyvaZo;

class NextQuartersRange extends DateRangeFunction {
   public NextQuartersRange(ExecutionContext evaluationContext) {
      super(evaluationContext);
   }

   @Override
   public String getFunctionName() {
      return "NEXT_N_QUARTERS";
   }

   @Override
   public ConstantExpression getRangeStart() {
      DateValue now = new DateValue();
      // Advance to the first month of the next quarter.
      now.addMonths(3 - (now.getMonth() - 1) % 3);
      DateValue start = new DateValue(now.getYear(), now.getMonth(), 1, 0, 0, 0);
      return new ConstantExpression(ValueType.DATETIME, context.getDateFormatter().format(start));
   }

   @Override
   public ConstantExpression getRangeEnd() {
      DateValue now = new DateValue();
      // For example, in May the month is 5, so (5 - 1) % 3 is 1 and adding 2 months reaches July;
      // with count 2, six more months give January 1 of the next year.
      now.addMonths(3 - (now.getMonth() - 1) % 3 + 3 * count);
      DateValue end = new DateValue(now.getYear(), now.getMonth(), 1, 0, 0, 0);
      return new ConstantExpression(ValueType.DATETIME, context.getDateFormatter().format(end));
   }
}
