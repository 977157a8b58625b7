/*
 * Lets the library read connection settings by name without a concrete connection class.
 */
package SyvaZo;

/**
 * A connection as the library sees it: named connection properties.
 */
public interface DataConnection {
    String getProperty(String name);
}
