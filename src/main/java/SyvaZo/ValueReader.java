/*
 * Abstract reader with an open check and lookups between names and indexes.
 */
package SyvaZo;

public abstract class ValueReader {
    public abstract boolean isOpen();

    public abstract int lookupIndex(String name);

    public abstract String getNameAt(int index) throws ProcessingException;
}
