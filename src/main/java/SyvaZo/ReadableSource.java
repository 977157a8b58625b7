package SyvaZo;

/**
 * A source that can be read, for the library's callers. It adds no members.
 */
interface ReadableSource {
}
