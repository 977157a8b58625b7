package SyvaZo;

/**
 * What a library component is; ComponentMarker marks one.
 */
public interface ComponentContract {
}
