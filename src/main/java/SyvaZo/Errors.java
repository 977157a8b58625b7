package SyvaZo;

import java.text.MessageFormat;

/**
 * Builds the library's errors from a message template with {0}-style arguments.
 */
final class Errors {
    private Errors() {
    }

    static ProcessingException create(String component, String template, Object[] arguments) {
        return new ProcessingException(component, MessageFormat.format(template, arguments));
    }
}
