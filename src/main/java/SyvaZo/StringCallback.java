/*
 * Callback that receives one string message per onMessage call.
 */
package SyvaZo;

public interface StringCallback {
    void onMessage(String message);
}
