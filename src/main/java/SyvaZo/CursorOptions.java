package SyvaZo;

/**
 * The options a cursor is opened with; the library's cursors take none.
 */
public class CursorOptions
{
}
