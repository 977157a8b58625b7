/*
 * Provides the one way helpers create an empty QueryRow.
 */
package SyvaZo;

/**
 * Creates empty rows.
 */
public final class RowFactory {
    private RowFactory() {
    }

    public static QueryRow create() {
        return new QueryRow();
    }
}
