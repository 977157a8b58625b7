package SyvaZo;

import java.util.Vector;

/**
 * Parser for CUSTOM:// locations.
 */
class CustomParser extends ParserBase
{
	private ElementListener listener;

	public CustomParser(String file, String location, Vector initial, ElementListener listener)
	{
		super(file, location, initial);

		if (location.substring("CUSTOM://".length()).length() == 0)
		{
			String name = "CData";
		}

		this.listener = listener;
	}

	@Override
	protected void handleValue(int level, String value, boolean isComplete) throws Exception
	{
		// Without a listener, values are dropped.
		if (listener != null)
			listener.onValue(level, value);
	}

	@Override
	protected void handleStart() throws Exception
	{
	}

	@Override
	protected void handleEnd() throws Exception
	{
	}
}
