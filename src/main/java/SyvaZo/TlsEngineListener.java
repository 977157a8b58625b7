package SyvaZo;

/** What a TlsEngine hands on: bytes for the wire, decrypted data, its log, errors and the close. */
interface TlsEngineListener {
   void sendApplicationData(byte[] data, int offset, int length);

   void deliverToSink(byte[] data, int offset, int length);

   void logMessage(String message);

   void reportError(int code, String message);

   void acceptCertificate(byte[] certificate, String subject, String issuer, String status, boolean[] accept);

   void onCertificateChecked(byte[] certificate, String subject, String issuer, String status, boolean[] accept);

   void onClose();

   void onDisconnect();
}
