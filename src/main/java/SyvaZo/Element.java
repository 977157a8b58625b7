package SyvaZo;

/** An element of a list source. */
public interface Element {
}
