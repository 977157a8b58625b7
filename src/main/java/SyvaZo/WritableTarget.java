package SyvaZo;

/**
 * A target that can be written.
 */
interface WritableTarget {
}
