/*
 * Forwards log messages and their elapsed time to the sink when it is a LogSink, and drops them
 * otherwise.
 */
package SyvaZo;

class LogForwarder extends HandlerBase
{
	private LogSink sink;

	public LogForwarder(Object context, Object sink)
	{
		super(context, sink);

		if (sink instanceof LogSink) this.sink = (LogSink)sink;
	}

	@Override
	public void log(int elapsed, String message)
	{
		if (sink != null)
		{
			sink.write(elapsed, message);
		}
	}
}
