package SyvaZo;

/**
 * Builds the library's errors from a message template with {0}-style arguments.
 */
final class Errors {
    private Errors() {
    }

    // The error factory is ProviderRegistry's; FlattenXmlFunction calls it by this name.
    static ProcessingException create(String component, String template, Object[] arguments) {
        return ProviderRegistry.createError(component, template, arguments);
    }

    /**
     * The message of ex, or its class name when it has none.
     */
    static String describe(Exception ex) {
        return StringHelper.defaultIfEmpty(ex.getMessage(), ex.getClass().getName());
    }
}
