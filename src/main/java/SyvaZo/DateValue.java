/*
 * Wraps an OffsetDateTime with loose parsing, pattern formatting with fff for milliseconds and
 * in-place year and month arithmetic. parse takes the offset from the text or picks it by flag;
 * toUniversalTime returns a new value, while addYears and addMonths change this one. As a
 * TemporalAccessor, java.time formatters read its fields directly.
 */
package SyvaZo;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.time.temporal.TemporalField;

/**
 * A point in time with its UTC offset.
 */
public class DateValue implements TemporalAccessor {
    // yyyy-MM-dd, then optionally a time after 'T' or a space, fractions, and an offset (Z, +01:00)
    private static final DateTimeFormatter PARSER = new DateTimeFormatterBuilder()
            .appendPattern("yyyy-MM-dd[['T'][' ']HH:mm[:ss]]")
            .optionalStart().appendFraction(ChronoField.NANO_OF_SECOND, 1, 9, true).optionalEnd()
            .optionalStart().appendLiteral(' ').optionalEnd()
            .optionalStart().appendOffset("+HH:MM", "Z").optionalEnd()
            .toFormatter();

    private OffsetDateTime time;

    private DateValue(OffsetDateTime time) {
        this.time = time;
    }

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
        // Uses the local zone's offset at that moment, so summer and winter times get different
        // offsets.
        time = LocalDateTime.of(year, month, day, hour, minute, second).atZone(ZoneId.systemDefault()).toOffsetDateTime();
    }

    /**
     * Reads yyyy-MM-dd with an optional time and offset. Without an offset the time is taken as
     * UTC when assumeUniversal, else in the local zone; dateOnly drops the time of day.
     */
    public static DateValue parse(String text, boolean dateOnly, boolean assumeUniversal) throws ProcessingException {
        try {
            TemporalAccessor t = PARSER.parse(text.trim());
            // Text with only yyyy-MM-dd, or any text when dateOnly is set, is placed at midnight.
            LocalTime timeOfDay = t.isSupported(ChronoField.HOUR_OF_DAY) && !dateOnly ? LocalTime.from(t) : LocalTime.MIDNIGHT;
            LocalDateTime local = LocalDateTime.of(LocalDate.from(t), timeOfDay);
            // An offset in the text wins over assumeUniversal; otherwise the local zone's offset
            // for that local time applies, which for a time skipped by a clock change is the
            // offset before it.
            ZoneOffset offset = t.isSupported(ChronoField.OFFSET_SECONDS) ? ZoneOffset.from(t)
                    : assumeUniversal ? ZoneOffset.UTC : ZoneId.systemDefault().getRules().getOffset(local);
            return new DateValue(OffsetDateTime.of(local, offset));
        } catch (DateTimeParseException e) {
            throw new ProcessingException("DateValue", "The value '" + text + "' is not a date.", e);
        }
    }

    public DateValue toUniversalTime() {
        return new DateValue(time.withOffsetSameInstant(ZoneOffset.UTC));
    }

    /**
     * Formats with a pattern where fff is milliseconds and an unquoted Z stands for itself, for
     * example yyyy-MM-dd'T'HH:mm:ss.fffZ.
     */
    public String format(String pattern) {
        // yyyy-MM-dd'T'HH:mm:ss.fffZ becomes yyyy-MM-dd'T'HH:mm:ss.SSS'Z'; the fields print at the
        // value's own offset, which toUniversalTime sets to UTC.
        return time.format(DateTimeFormatter.ofPattern(pattern.replace("fff", "SSS").replace("Z", "'Z'")));
    }

    public void addYears(int years) {
        time = time.plusYears(years);
    }

    public void addMonths(int months) {
        // plusMonths clamps to the last valid day, so adding a month to the 31st gives the last
        // day of a shorter month.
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
