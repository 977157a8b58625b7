/*
 * Turns one raw value into an element of type T.
 */
package SyvaZo;

/** Makes an element of a list source from one value. */
public interface ElementFactory<T> {
   T create(Object value);
}
