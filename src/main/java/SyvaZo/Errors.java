package SyvaZo;

/**
 * Builds the library's errors from a message template with {0}-style arguments.
 */
final class Errors {
    private Errors() {
    }

    /**
     * The message of ex, or its class name when it has none.
     */
    static String describe(Exception ex) {
        return StringHelper.defaultIfEmpty(ex.getMessage(), ex.getClass().getName());
    }
}
