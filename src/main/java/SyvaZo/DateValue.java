package SyvaZo;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.temporal.TemporalAccessor;
import java.time.temporal.TemporalField;

/**
 * A point in time with its UTC offset.
 */
public class DateValue implements TemporalAccessor {
    private OffsetDateTime time;

    /**
     * Now, in the local zone.
     */
    public DateValue() {
        time = OffsetDateTime.now();
    }

    /**
     * The given local time.
     */
    public DateValue(int year, int month, int day, int hour, int minute, int second) {
        time = LocalDateTime.of(year, month, day, hour, minute, second).atZone(ZoneId.systemDefault()).toOffsetDateTime();
    }

    public void addYears(int years) {
        time = time.plusYears(years);
    }

    public void addMonths(int months) {
        time = time.plusMonths(months);
    }

    public int getYear() {
        return time.getYear();
    }

    public int getMonth() {
        return time.getMonthValue();
    }

    // A TemporalAccessor, so a java.time DateTimeFormatter formats it.
    @Override
    public boolean isSupported(TemporalField field) {
        return time.isSupported(field);
    }

    @Override
    public long getLong(TemporalField field) {
        return time.getLong(field);
    }
}
