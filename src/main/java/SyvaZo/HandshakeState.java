/*
 * Six server-side handshake states, listed from idle through completion.
 */
package SyvaZo;

/** Where a SecureSession stands in the server side of the handshake. */
enum HandshakeState {
   IDLE_STATE,
   WAIT_CLIENT_HELLO_STATE,
   RECV_CLIENT_HELLO_STATE,
   SENT_SERVER_HELLO_STATE,
   RECV_KEY_CHANGE_STATE,
   HAND_SHAKE_DONE_STAGE
}
