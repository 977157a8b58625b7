/*
 * The units an interval may be counted in, from years down to seconds.
 */
package SyvaZo;

public enum IntervalUnit {
	YEAR, MONTH, DAY, HOUR, MINUTE, SECOND
}
