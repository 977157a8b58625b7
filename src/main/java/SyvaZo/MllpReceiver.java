/*
 * Receives MLLP-framed blocks on a socket component. Each receive call feeds its bytes to a
 * four-state parser in processBytes, and that parser keeps its state between calls. Block data
 * goes to an output stream if one is set, otherwise to a file at outputPath, otherwise to an
 * in-memory buffer. Four-byte frames made of start, ACK or NAK, end and EOL are reported as
 * acknowledgements. In version 2, each completed block is answered with such a frame. Events go to
 * the owner only when it implements MllpListener, and an optional receive timeout drops a block
 * that stalls partway through.
 */
package SyvaZo;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class MllpReceiver extends SocketComponent {
   private String outputPath;
   private OutputStream outputStream;
   /**
    * Collects block data when neither an output stream nor a file is in use, and is cleared at
    * each start block.
    */
   private ByteData dataBuffer;
   private OutputStream fileStream;
   /**
    * Holds the bytes that follow a start block until there are at least four of them, so they can
    * be compared against an ACK or NAK frame.
    */
   private ByteData pendingBuffer;
   private String statusText;
   private InputStream inputStream;
   private byte[] defaultBytes;
   /**
    * A reply frame is sent after each block only when this is 2, and nothing shown here sets any
    * other value.
    */
   private int version;
   /**
    * The framing bytes are configurable; their matching Text fields hold the text that
    * handleConfig returns when queried.
    */
   private byte startBlockByte;
   private byte endBlockByte;
   private byte eolByte;
   private byte ackByte;
   private byte nakByte;
   private boolean ackReceived;
   private boolean nakReceived;
   private int parseState;
   /**
    * Running count of data bytes in the current block, passed to onData; it is -1 until the first
    * start block arrives.
    */
   private int bytesReceived;
   /**
    * Absolute time in milliseconds after which a partial block is dropped; checkTimeout ignores
    * any value that is not positive.
    */
   private long timeoutDeadline;
   private int receiveTimeout;
   /**
    * Messages whose level is at or below this are passed on: 1 lets INFO through, and 2 adds
    * VERBOSE.
    */
   private int logLevel;
   private String startBlockText;
   private String endBlockText;
   private String eolText;
   private String ackText;
   private String nakText;
   private MllpListener listener;

   public MllpReceiver(Object owner, Object context) {
      super(owner, context);
      this.outputPath = "";
      this.outputStream = null;
      this.dataBuffer = new ByteData();
      this.fileStream = null;
      this.pendingBuffer = new ByteData();
      this.statusText = "";
      this.inputStream = null;
      this.defaultBytes = Bytes.EMPTY;
      this.version = 2;
      this.startBlockByte = 11;
      this.endBlockByte = 28;
      this.eolByte = 13;
      this.ackByte = 6;
      this.nakByte = 21;
      this.ackReceived = false;
      this.nakReceived = false;
      this.parseState = 0;
      this.bytesReceived = -1;
      this.timeoutDeadline = -1L;
      this.receiveTimeout = 0;
      this.logLevel = 1;
      this.startBlockText = "0x0B";
      this.endBlockText = "0x1C";
      this.eolText = "0x0D";
      this.ackText = "0x06";
      this.nakText = "0x15";
      this.listener = null;
      // The owner serves as the event listener only when it implements MllpListener; otherwise
      // every notify and forward call does nothing.
      if (owner instanceof MllpListener) {
         this.listener = (MllpListener)owner;
      }

   }

   public String getOutputPath() {
      return this.outputPath;
   }

   public OutputStream getOutputStream() {
      return this.outputStream;
   }

   public long getTimeoutDeadline() {
      return this.timeoutDeadline;
   }

   /**
    * For example, 30 seconds at current time T ms gives a deadline of T + 30000.
    */
   public void setTimeoutSeconds(long seconds) {
      this.timeoutDeadline = System.currentTimeMillis() + seconds * 1000L;
   }

   /**
    * Each known setting returns its current text when queried, or otherwise stores the low byte of
    * its integer value together with its text and returns an empty string; unknown names go to the
    * base class.
    */
   @Override
   protected String handleConfig(SettingEntry setting) {
      if (setting.isNamed("StartBlockChar")) {
         if (setting.isQuery()) {
            return this.startBlockText;
         }

         // Masking keeps only the low byte, so a value of 267 stores 11.
         this.startBlockByte = (byte)(setting.intValue() & 255);
         this.startBlockText = setting.textValue();
      } else if (setting.isNamed("EndBlockChar")) {
         if (setting.isQuery()) {
            return this.endBlockText;
         }

         this.endBlockByte = (byte)(setting.intValue() & 255);
         this.endBlockText = setting.textValue();
      } else if (setting.isNamed("EOLChar")) {
         if (setting.isQuery()) {
            return this.eolText;
         }

         this.eolByte = (byte)(setting.intValue() & 255);
         this.eolText = setting.textValue();
      } else if (setting.isNamed("ACKChar")) {
         if (setting.isQuery()) {
            return this.ackText;
         }

         this.ackByte = (byte)(setting.intValue() & 255);
         this.ackText = setting.textValue();
      } else if (setting.isNamed("NAKChar")) {
         if (setting.isQuery()) {
            return this.nakText;
         }

         this.nakByte = (byte)(setting.intValue() & 255);
         this.nakText = setting.textValue();
      } else if (setting.isNamed("ReceiveTimeout")) {
         if (setting.isQuery()) {
            return this.receiveTimeout + "";
         }

         // The value is in seconds and is applied by receive through setTimeoutSeconds; 0 leaves
         // the deadline untouched.
         this.receiveTimeout = setting.intValue();
      } else if (setting.isNamed("LogLevel")) {
         if (setting.isQuery()) {
            return this.logLevel + "";
         }

         this.logLevel = setting.intValue();
      } else {
         return super.handleConfig(setting);
      }

      return "";
   }

   /**
    * Restores the default framing bytes, timeout and log level, closes any open output file and
    * empties both buffers, so parsing restarts in state 0.
    */
   @Override
   public void reset() {
      super.reset();
      this.inputStream = null;
      this.statusText = "";
      this.defaultBytes = null;
      this.version = 2;
      this.startBlockByte = 11;
      this.endBlockByte = 28;
      this.eolByte = 13;
      this.ackByte = 6;
      this.nakByte = 21;
      this.ackReceived = false;
      this.nakReceived = false;
      this.startBlockText = "0x0B";
      this.endBlockText = "0x1C";
      this.eolText = "0x0D";
      this.ackText = "0x06";
      this.nakText = "0x15";
      this.outputStream = null;
      this.outputPath = "";
      this.closeFile();
      this.dataBuffer.clear();
      this.pendingBuffer.clear();
      this.parseState = 0;
      this.bytesReceived = -1;
      this.receiveTimeout = 0;
      this.timeoutDeadline = -1L;
      this.logLevel = 1;
   }

   /**
    * After the base check, a passed deadline reports error 671, returns the parser to waiting for
    * a start block, drops the pending bytes and closes any open file.
    */
   @Override
   void checkTimeout(int interval) throws BitStreamException {
      super.checkTimeout(interval);
      if (this.getTimeoutDeadline() > 0L && System.currentTimeMillis() > this.getTimeoutDeadline()) {
         this.onError(671, "Receive Timeout. Server failed to send full data block; data received as part of the current incoming transfer may be invalid and will be ignored.");
         this.parseState = 0;
         // Disarming the deadline keeps the error from firing again on every later check.
         this.timeoutDeadline = -1L;
         this.pendingBuffer.clear();
         this.closeFile();
      }

   }

   /**
    * Each call pushes the deadline forward when a receive timeout is set, so the timeout measures
    * the gap between chunks, not the time of the whole block; exceptions go to handleException
    * rather than out to the caller.
    */
   @Override
   public void receive(byte[] data, boolean last) {
      try {
         if (this.receiveTimeout > 0) {
            this.setTimeoutSeconds(this.receiveTimeout);
         }

         this.processBytes(data);
      } catch (Exception e) {
         this.handleException(e);
      }

   }

   // States: 0 = waiting for start block, 1 = checking for ACK/NAK, 2 = reading block data, 3 = expecting EOL.
   private void processBytes(byte[] data) throws Exception {
      this.logVerbose("Receiving " + data.length + " bytes of data.");
      // pos walks through data; each state consumes some bytes and may switch to another state,
      // and this repeats until the chunk is used up.
      int pos = 0;

      // The outer loop runs only once; its label lets state 0 leave both loops when the rest of
      // the chunk holds no start block.
      receiving:
      while(true) {
         int found;
         while(pos < data.length) {
            switch(this.parseState) {
            case 0:
               // Bytes before a start block are reported and discarded; for example, at pos 0 with
               // the start block at index 1, one byte is reported and parsing resumes at 1.
               found = this.indexOf(data, this.startBlockByte, pos);
               if (found != pos) {
                  byte[] skipped = found < 0 ? Bytes.slice(data, pos, data.length - pos) : Bytes.slice(data, pos, found - pos);
                  this.onError(671, "Data received prior to receiving a start block character; ignoring... (HexEncoded Data: " + Bytes.toHex(skipped) + ").");
                  this.logInfo("Data received prior to receiving a start block character; ignoring... (HexEncoded Data: " + Bytes.toHex(skipped) + ").");
                  // With no start block anywhere in the rest of the chunk, everything remaining is
                  // dropped and the deadline is disarmed.
                  if (found < 0) {
                     this.timeoutDeadline = -1L;
                     break receiving;
                  }
               }

               this.logVerbose("Received a start block character.");
               this.bytesReceived = 0;
               this.dataBuffer.clear();
               // pos is left on the start block byte itself, because the frame compared in state 1
               // begins with it.
               pos = found;
               this.parseState = 1;
               break;
            case 1:
               // Wait until four bytes are available to compare against an ACK or NAK frame.
               if (this.pendingBuffer.length() + data.length - pos < 4) {
                  // With too few bytes, everything left, including the start block, is saved in
                  // pendingBuffer and this chunk ends.
                  this.pendingBuffer.append(Bytes.slice(data, pos, data.length - pos));
                  pos = data.length;
                  break;
               }

               // The saved bytes and the rest of this chunk are joined into one array and pos
               // restarts at 0; for example, two saved bytes plus a three-byte chunk give five
               // bytes, of which the first four form the frame.
               if (this.pendingBuffer.length() > 0) {
                  this.pendingBuffer.append(Bytes.slice(data, pos, data.length - pos));
                  data = this.pendingBuffer.toByteArray();
                  this.pendingBuffer.clear();
                  pos = 0;
               }

               byte[] frame = Bytes.slice(data, pos, 4);
               // A frame equal to start, ACK, end, EOL is the peer's acknowledgement, not a data
               // block; all four bytes are consumed and the parser waits for the next start block.
               if (Bytes.equal(frame, this.getAckBytes())) {
                  this.ackReceived = true;
                  this.parseState = 0;
                  this.notifyAckState(true);
                  pos += 4;
               } else if (Bytes.equal(frame, this.getNakBytes())) {
                  this.nakReceived = true;
                  this.parseState = 0;
                  this.notifyAckState(false);
                  pos += 4;
               } else {
                  // Any other frame starts a data block, and pos steps past only the start byte,
                  // so the other three bytes that were compared are read as data.
                  this.notifyBlockStart();
                  if (this.getOutputPath().length() > 0) {
                     // A new FileOutputStream is opened for each block, which replaces any
                     // existing content at that path.
                     this.fileStream = new FileOutputStream(this.getOutputPath());
                  }

                  ++pos;
                  this.parseState = 2;
               }
               break;
            case 2:
               // Data runs up to, but not including, the end block byte; for example, pos 1 with
               // the end block at 6 gives a count of 5. With no end block in the chunk, all
               // remaining bytes count as data and the state stays 2 for the next chunk.
               found = this.indexOf(data, this.endBlockByte, pos);
               int count = found < 0 ? data.length - pos : found - pos;
               byte[] chunk = Bytes.slice(data, pos, count);
               this.bytesReceived += count;
               this.logVerbose("Received " + count + " bytes of data.");
               this.notifyData(this.bytesReceived, chunk);
               // The second argument tells writeData whether this chunk finishes the block, so
               // that a file can be closed.
               this.writeData(chunk, found >= 0);
               if (found >= 0) {
                  this.logVerbose("Received an end block character.");
                  this.parseState = 3;
               }

               // When the end block byte is found, it is skipped.
               pos = found >= 0 ? found + 1 : data.length;
               break;
            case 3:
               // A one-element array lets the listener's onCommit change the decision; it starts
               // true, or false when the EOL is missing.
               boolean[] accept = new boolean[]{true};
               // A missing EOL is reported but the byte is not consumed, so state 0 examines it
               // again as a possible start block.
               if (data[pos] != this.eolByte) {
                  this.onError(671, "An EOL character was not received immediately after the end block character.");
                  this.logInfo("An EOL character was not received immediately after the end block character.");
                  accept = new boolean[]{false};
               } else {
                  this.logVerbose("Received an EOL character.");
                  ++pos;
               }

               this.notifyBlockEnd();
               // The reply uses the same four-byte layout that state 1 recognises in incoming ACK
               // and NAK frames.
               if (this.version == 2) {
                  this.notifyCommit(accept);
                  if (accept[0]) {
                     this.logInfo("MLLP version 2 protocol in use; sending positive commit acknowledgement (ACK).");
                     this.send(new byte[]{this.startBlockByte, this.ackByte, this.endBlockByte, this.eolByte});
                  } else {
                     this.logInfo("MLLP version 2 protocol in use; sending negative commit acknowledgement (NAK).");
                     this.send(new byte[]{this.startBlockByte, this.nakByte, this.endBlockByte, this.eolByte});
                  }
               }

               this.logInfo("Received data successfully.");
               this.parseState = 0;
            }
         }

         // A chunk that ends between blocks disarms the timeout, while one that ends mid-block
         // keeps the deadline set by receive.
         if (this.parseState == 0) {
            this.timeoutDeadline = -1L;
         }

         return;
      }
   }

   /**
    * Destinations are tried in order: the output stream if set, then the open file, then the
    * in-memory data buffer.
    */
   private void writeData(byte[] data, boolean endOfBlock) throws Exception {
      if (this.getOutputStream() != null) {
         this.logInfo("Writing received data to the output stream.");
         this.getOutputStream().write(data);
      } else if (this.fileStream != null) {
         try {
            try {
               this.logInfo("Writing received data to the output file \"" + this.getOutputPath() + "\".");
               this.fileStream.write(data);
            } catch (Exception e) {
               // On a write failure the file is closed before the exception is rethrown, so the
               // finally block below finds nothing left to close.
               this.closeFile();
               throw e;
            }
         } finally {
            // The file is complete once the end block character has been seen.
            if (endOfBlock) {
               this.closeFile();
            }

         }
      } else {
         this.logInfo("Writing received data to OutputData.");
         this.dataBuffer.append(data);
      }

   }

   /**
    * Close errors are swallowed and the field is always cleared, so even a failed close lets the
    * next block open a fresh file.
    */
   private void closeFile() {
      if (this.fileStream != null) {
         try {
            this.fileStream.close();
         } catch (Exception ignored) {
         } finally {
            this.fileStream = null;
         }
      }
   }

   /**
    * Connection events are logged and forwarded to the listener when there is one.
    */
   @Override
   public void onConnected(int connectionId, String description) {
      this.logInfo("Remote host connected.");
      if (this.listener != null) {
         this.listener.onConnected(connectionId, description);
      }

   }

   /**
    * Accepted connections reach the listener as connection requests, and the extra argument is not
    * passed on.
    */
   @Override
   public void onAccepted(String address, int port, String description, String extra) {
      if (this.listener != null) {
         this.listener.onConnectionRequest(address, port, description);
      }

   }

   /**
    * Errors are forwarded only to the listener; without one they are dropped.
    */
   @Override
   public void onError(int code, String message) {
      if (this.listener != null) {
         this.listener.onError(code, message);
      }

   }

   /**
    * A disconnect in the middle of a block closes its file with error 672; parseState and the
    * buffers are not reset here.
    */
   @Override
   public void onDisconnected(int code, String description) {
      super.onDisconnected(code, description);
      this.logInfo("Remote host disconnected.");
      if (this.parseState != 0 && this.fileStream != null) {
         this.onError(672, "A network interruption forced the closure of the file stream.");
         this.closeFile();
      }

      if (this.listener != null) {
         this.listener.onDisconnected(code, description);
      }

   }

   @Override
   public void onLog(int level, String message, String logType) {
      if (this.listener != null) {
         this.listener.onLog(level, message, logType);
      }

   }

   public void notifyAckState(boolean positive) {
      if (this.listener != null) {
         this.listener.onAcknowledgement(positive);
      }

   }

   /**
    * The listener may set accept[0] to false, which turns the version 2 reply into a NAK.
    */
   public void notifyCommit(boolean[] accept) {
      if (this.listener != null) {
         this.listener.onCommit(accept);
      }

   }

   public void notifyBlockStart() {
      if (this.listener != null) {
         this.listener.onBlockStart();
      }

   }

   public void notifyData(long totalBytes, byte[] chunk) {
      if (this.listener != null) {
         this.listener.onData(totalBytes, chunk);
      }

   }

   public void notifyBlockEnd() {
      if (this.listener != null) {
         this.listener.onBlockEnd();
      }

   }

   /**
    * Linear scan from start; it returns -1 for null or empty data, for a start past the end, and
    * when no byte matches.
    */
   private int indexOf(byte[] data, byte value, int start) {
      if (data != null && data.length != 0 && start < data.length) {
         for(int index = start; index < data.length; ++index) {
            if (data[index] == value) {
               return index;
            }
         }

         return -1;
      } else {
         return -1;
      }
   }

   /**
    * The frame is rebuilt on each call from the current settings, so a reconfigured ACK byte takes
    * effect at once.
    */
   private byte[] getAckBytes() {
      return new byte[]{this.startBlockByte, this.ackByte, this.endBlockByte, this.eolByte};
   }

   private byte[] getNakBytes() {
      return new byte[]{this.startBlockByte, this.nakByte, this.endBlockByte, this.eolByte};
   }

   private void logInfo(String message) {
      this.log(1, message, "INFO");
   }

   private void logVerbose(String message) {
      this.log(2, message, "VERBOSE");
   }

   /**
    * For example, with logLevel 1, logVerbose at level 2 is dropped while logInfo at level 1
    * reaches onLog.
    */
   private void log(int level, String message, String logType) {
      if (level <= this.logLevel) {
         this.onLog(level, message, logType);
      }
   }
}
