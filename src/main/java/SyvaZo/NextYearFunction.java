/*
 * Supplies the NEXT_YEAR date range as DATETIME constants formatted by the context's date
 * formatter. The start is midnight on January 1 of the year taken from a new DateValue shifted by
 * one year, and the end is the same point one year later.
 */
package SyvaZo;

// NEXT_YEAR
class NextYearFunction extends DateRangeFunction {

    public NextYearFunction(ExecutionContext context) {
        super(context);
    }

    @Override
    public String getFunctionName() {
        return "NEXT_YEAR";
    }

    @Override
    public ConstantExpression getRangeStart() {
        DateValue now = new DateValue();
        now.addYears(1);
        // Only the year of the shifted date is kept, so month, day and time always reset to
        // January 1, 00:00:00.
        DateValue firstDayNextYear = new DateValue(now.getYear(), 1, 1, 0, 0, 0);
        return new ConstantExpression(ValueType.DATETIME, context.getDateFormatter().format(firstDayNextYear));
    }

    @Override
    public ConstantExpression getRangeEnd() {
        DateValue now = new DateValue();
        now.addYears(2);
        DateValue firstDayOfYearAfter = new DateValue(now.getYear(), 1, 1, 0, 0, 0);
        return new ConstantExpression(ValueType.DATETIME, context.getDateFormatter().format(firstDayOfYearAfter));
    }
}
