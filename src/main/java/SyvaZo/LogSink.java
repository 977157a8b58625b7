package SyvaZo;

/**
 * Where log lines go: each with the milliseconds elapsed when it was logged.
 */
interface LogSink
{
	void write(int elapsed, String message);
}
