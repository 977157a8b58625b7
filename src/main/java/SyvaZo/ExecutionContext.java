/*
 * Supplies one formatter for yyyy-MM-dd HH:mm:ss datetime constants; DateTimeFormatter is
 * immutable, so one instance serves every call.
 */
package SyvaZo;

import java.time.format.DateTimeFormatter;

/**
 * What a query's evaluation reads beside the statement: the format of datetime constants.
 */
public class ExecutionContext {
    private final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public DateTimeFormatter getDateFormatter() {
        return dateFormatter;
    }
}
