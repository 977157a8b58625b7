/*
 * Holds an immutable BigDecimal value. Each operation returns a new number and leaves both
 * operands unchanged.
 */
package SyvaZo;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * A decimal number, unscaled value times ten to the power of minus scale: (5, 1) is 0.5.
 */
public class ScaledNumber {
    private final BigDecimal value;

    public ScaledNumber(long unscaled, int scale) {
        this(BigDecimal.valueOf(unscaled, scale));
    }

    private ScaledNumber(BigDecimal value) {
        this.value = value;
    }

    public ScaledNumber add(ScaledNumber other) {
        return new ScaledNumber(value.add(other.value));
    }

    public ScaledNumber multiply(ScaledNumber other) {
        return new ScaledNumber(value.multiply(other.value));
    }

    public ScaledNumber divide(ScaledNumber other) {
        // Rounds to 16 significant digits with half-even rounding. Dividing by zero throws
        // ArithmeticException.
        return new ScaledNumber(value.divide(other.value, MathContext.DECIMAL64));
    }

    /**
     * The number times factor, truncated to an int.
     */
    public int toScaledInt(double factor) {
        // 0.5 with factor 100 gives 50. The double cast truncates toward zero and clamps to the
        // int range.
        return (int) (value.doubleValue() * factor);
    }
}
