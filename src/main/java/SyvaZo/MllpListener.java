/*
 * Callbacks for an MLLP receiver: connection events, logging and acknowledgements. Each data block
 * arrives as a start, data chunks, an end and a commit.
 */
package SyvaZo;

/**
 * The events an MllpReceiver raises on its owner.
 */
public interface MllpListener {
   void onConnected(int connectionId, String description);

   void onConnectionRequest(String address, int port, String description);

   void onDisconnected(int code, String description);

   void onError(int code, String message);

   void onLog(int level, String message, String logType);

   void onAcknowledgement(boolean positive);

   void onBlockStart();

   void onData(long totalBytes, byte[] chunk);

   void onBlockEnd();

   // Set accept[0] to false to refuse the block (a NAK block is sent).
   void onCommit(boolean[] accept);
}
