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

/**
 * A point in time with its UTC offset.
 */
public class DateValue {
    // yyyy-MM-dd, then optionally a time after 'T' or a space, fractions, and an offset (Z, +01:00)
    private static final DateTimeFormatter PARSER = new DateTimeFormatterBuilder()
            .appendPattern("yyyy-MM-dd[['T'][' ']HH:mm[:ss]]")
            .optionalStart().appendFraction(ChronoField.NANO_OF_SECOND, 1, 9, true).optionalEnd()
            .optionalStart().appendLiteral(' ').optionalEnd()
            .optionalStart().appendOffset("+HH:MM", "Z").optionalEnd()
            .toFormatter();

    private final OffsetDateTime time;

    private DateValue(OffsetDateTime time) {
        this.time = time;
    }

    /**
     * Reads yyyy-MM-dd with an optional time and offset. Without an offset the time is taken as
     * UTC when assumeUniversal, else in the local zone; dateOnly drops the time of day.
     */
    public static DateValue parse(String text, boolean dateOnly, boolean assumeUniversal) throws ProcessingException {
        try {
            TemporalAccessor t = PARSER.parse(text.trim());
            LocalTime timeOfDay = t.isSupported(ChronoField.HOUR_OF_DAY) && !dateOnly ? LocalTime.from(t) : LocalTime.MIDNIGHT;
            LocalDateTime local = LocalDateTime.of(LocalDate.from(t), timeOfDay);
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
        return time.format(DateTimeFormatter.ofPattern(pattern.replace("fff", "SSS").replace("Z", "'Z'")));
    }
}
