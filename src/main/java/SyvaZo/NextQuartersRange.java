package SyvaZo;

class NextQuartersRange extends DateRangeFunction {
   public NextQuartersRange(EvaluationContext evaluationContext) {
      super(evaluationContext);
   }

   @Override
   public String getName() {
      return "NEXT_N_QUARTERS";
   }

   @Override
   public TypedValue getStart() {
      CalendarDate now = new CalendarDate();
      // Advance to the first month of the next quarter.
      now.addMonths(3 - (now.getMonth() - 1) % 3);
      CalendarDate start = new CalendarDate(now.getYear(), now.getMonth(), 1, 0, 0, 0);
      return new TypedValue(ValueType.DATETIME, context.getDateFormatter().format(start));
   }

   @Override
   public TypedValue getEnd() {
      CalendarDate now = new CalendarDate();
      now.addMonths(3 - (now.getMonth() - 1) % 3 + 3 * count);
      CalendarDate end = new CalendarDate(now.getYear(), now.getMonth(), 1, 0, 0, 0);
      return new TypedValue(ValueType.DATETIME, context.getDateFormatter().format(end));
   }
}
