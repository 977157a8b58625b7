package SyvaZo;

/** How a KeyedMap is set up. */
public record MapSettings(int initialCapacity) {
}
