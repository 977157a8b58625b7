package SyvaZo;

/**
 * A reader of data rows, for the library's callers. It adds no members.
 */
interface DataReader {
}
