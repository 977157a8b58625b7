/*
 * Wraps the single unit of an interval, which cannot change once set.
 */
package SyvaZo;

/**
 * The unit part of INTERVAL n unit.
 */
public class IntervalQualifier {

	private final IntervalUnit unit;

	public IntervalQualifier(IntervalUnit unit) {
		this.unit = unit;
	}

	public IntervalUnit getUnit() {
		return unit;
	}
}
