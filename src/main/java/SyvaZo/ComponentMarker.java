/*
 * Marker interface that adds no members beyond those of ComponentContract.
 */
package SyvaZo;

public interface ComponentMarker extends ComponentContract {
}
