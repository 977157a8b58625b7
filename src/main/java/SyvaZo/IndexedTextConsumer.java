/*
 * Callback that receives a text segment together with its integer index.
 */
package SyvaZo;

public interface IndexedTextConsumer {
    void accept(int index, String segment);
}
