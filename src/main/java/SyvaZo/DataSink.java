/*
 * Callback that receives a chunk of read data as a range of an array.
 */
package SyvaZo;

/** Receives the data a channel has read. */
public interface DataSink {
   void deliver(byte[] data, int offset, int length);
}
