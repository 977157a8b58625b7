/*
 * Callback for each parsed value, told how deeply nested it is.
 */
package SyvaZo;

/**
 * Receives each value a parser reads, with its nesting level.
 */
interface ElementListener
{
	void onValue(int level, String value);
}
