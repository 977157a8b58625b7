/*
 * Rewrites two-argument ADDDATE, DATE_ADD, SUBDATE and DATE_SUB calls into DATEADD(unit, amount,
 * date). canRewrite accepts only calls whose second argument is a constant or an INTERVAL
 * expression. rewrite treats a constant as a day count, and takes the unit and amount of an
 * interval from its qualifier and amount, negating the amount for the subtract names. The unit
 * names and the -1 multiplier are shared constant expressions, and an alias on the original call
 * is carried over to the new DATEADD call.
 */
package SyvaZo;

final class DateAddSubRewriter implements FunctionRewriter {

    private static final String[] addDateNames = {"ADDDATE", "DATE_ADD"};
    private static final String[] subDateNames = {"SUBDATE", "DATE_SUB"};

    private static final ConstantExpression yearPart =
            new ConstantExpression(new Token(ValueType.STRING, "YEAR"));
    private static final ConstantExpression monthPart =
            new ConstantExpression(new Token(ValueType.STRING, "MONTH"));
    private static final ConstantExpression dayPart =
            new ConstantExpression(new Token(ValueType.STRING, "DAY"));
    private static final ConstantExpression hourPart =
            new ConstantExpression(new Token(ValueType.STRING, "HOUR"));
    private static final ConstantExpression minutePart =
            new ConstantExpression(new Token(ValueType.STRING, "MINUTE"));
    private static final ConstantExpression secondPart =
            new ConstantExpression(new Token(ValueType.STRING, "SECOND"));
    private static final ConstantExpression negativeOne =
            new ConstantExpression(new Token(ValueType.NUMBER, "-1"));

    @Override
    public Expression rewrite(QueryItem fc) throws Exception {
        // rewrite relies on canRewrite having returned true first: the cast, the get(1) index and
        // the interval cast all assume a FunctionCall with exactly two arguments.
        FunctionCall func = (FunctionCall) fc;
        ExpressionList arguments = new ExpressionList();

        // The subtract form is chosen only by the name being found in subDateNames; every other
        // accepted name adds.
        boolean sub = -1 != StringHelper.indexOf(subDateNames, fc.getName());

        if (func.getArguments().get(1) instanceof ConstantExpression) { // i.e. it should be assumed as days and not a mixed interval expression
            // return DATEADD(DAY, $2, $1)
            arguments.add(dayPart);
            if (sub) {
                // day requires numeric constants, so parse as an integer and render back to a string
                int n = -func.getArguments().get(1).getConstantValue().asInt(0);
                arguments.add(new ConstantExpression(new Token(ValueType.NUMBER, n + "")));
            } else {
                arguments.add(func.getArguments().get(1));
            }
            arguments.add(func.getArguments().get(0));
        } else {
            // we have a mixedInterval i.e. INTERVAL 1 YEAR
            // unwrap func arg and return the following
            // DATEADD(YEAR, 1, date)
            IntervalExpression interval = (IntervalExpression) func.getArguments().get(1);
            IntervalQualifier qualifier = interval.getQualifier();

            // A unit other than these six adds no unit argument, so the result then carries only
            // the amount and the date.
            if (qualifier.getUnit() == IntervalUnit.YEAR) {
                arguments.add(yearPart);
            } else if (qualifier.getUnit() == IntervalUnit.MONTH) {
                arguments.add(monthPart);
            } else if (qualifier.getUnit() == IntervalUnit.DAY) {
                arguments.add(dayPart);
            } else if (qualifier.getUnit() == IntervalUnit.HOUR) {
                arguments.add(hourPart);
            } else if (qualifier.getUnit() == IntervalUnit.MINUTE) {
                arguments.add(minutePart);
            } else if (qualifier.getUnit() == IntervalUnit.SECOND) {
                arguments.add(secondPart);
            }
            // For example DATE_SUB(d, INTERVAL 2 MONTH) becomes DATEADD(MONTH, -1 * 2, d); the
            // amount stays an expression and is not folded into a number.
            if (sub) {
                // negate the interval value by multiplying it with -1
                arguments.add(new BinaryExpression(BinaryOperator.MULTIPLY, negativeOne, interval.getAmount()));
            } else {
                arguments.add(interval.getAmount());
            }
            arguments.add(func.getArguments().get(0));
        }
        if (fc.hasAlias()) {
            return new FunctionCall("DATEADD", func.getAlias(), arguments);
        } else {
            return new FunctionCall("DATEADD", arguments);
        }
    }

    @Override
    public boolean canRewrite(QueryItem fc) {
        if (!(fc instanceof FunctionCall)) {
            return false;
        }
        FunctionCall func = (FunctionCall) fc;
        // Both the name and the argument shape must match; a single-argument call or a column as
        // second argument is left alone.
        return (-1 != StringHelper.indexOf(addDateNames, fc.getName()) || -1 != StringHelper.indexOf(subDateNames, fc.getName()))
                && 2 == func.getArguments().size()
                && (func.getArguments().get(1) instanceof ConstantExpression || func.getArguments().get(1) instanceof IntervalExpression);

    }
}
