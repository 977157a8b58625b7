package SyvaZo;

/**
 * A source that can be read.
 */
interface ReadableSource {
}
