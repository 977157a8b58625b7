/*
 * Base for date-range functions: subclasses name the function and build its start and end
 * constants, using the context for the date format and count for the number of periods.
 */
package SyvaZo;

/**
 * A function that stands for a range of dates from today: its start and end as datetime constants
 * in the context's date format.
 */
abstract class DateRangeFunction {

    protected final ExecutionContext context;

    // The number of periods the range covers, the n of NEXT_N_QUARTERS.
    protected int count = 1;

    protected DateRangeFunction(ExecutionContext context) {
        this.context = context;
    }

    public abstract String getFunctionName();

    public abstract ConstantExpression getRangeStart();

    public abstract ConstantExpression getRangeEnd();
}
