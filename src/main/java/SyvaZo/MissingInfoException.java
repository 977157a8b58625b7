/*
 * Errors of this kind always carry Schema as their component.
 */
package SyvaZo;

/**
 * A table's schema file lacks information a query needs.
 */
public class MissingInfoException extends ProcessingException {
    public MissingInfoException(String message) {
        super("Schema", message);
    }
}
