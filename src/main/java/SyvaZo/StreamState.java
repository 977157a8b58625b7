/*
 * Holds a kind, a count, and a limit that is 3 for kind 1 and 1 otherwise.
 */
package SyvaZo;

class StreamState
{
	public int kind = 0;
	public int count = 0;
	public int limit = 1;

	public StreamState(int kind)
	{
		this.kind = kind;

		if (kind == 1)
		{
			limit = 3;
		}
	}
}
