/*
 * Subclasses implement log, which takes an elapsed count and the text of one line.
 */
package SyvaZo;

/**
 * Base of the log handlers. The context and sink are what the handler was made for; the subclass takes
 * from them what it uses.
 */
abstract class HandlerBase
{
	protected HandlerBase(Object context, Object sink)
	{
	}

	public abstract void log(int elapsed, String message);
}
