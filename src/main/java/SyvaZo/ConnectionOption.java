/*
 * Lists boolean connection options; each constant's name is the property that sets it.
 */
package SyvaZo;

/**
 * Boolean options of a connection, each set by the connection property of its name.
 */
public enum ConnectionOption {
    ClientPagingMode
}
