/*
 * A template for line-based parsers: parse calls handleStart, then handleValue once per line with
 * its tab depth and the rest of the line, then handleEnd.
 */
package SyvaZo;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;

/**
 * Base of the location parsers. Reads lines, each a value whose level is its count of leading tabs: the
 * initial lines when given, else the file's; the location is the subclass's to read.
 */
abstract class ParserBase
{
	private final String file;
	private final Vector initial;

	protected ParserBase(String file, String location, Vector initial)
	{
		this.file = file;
		this.initial = initial;
	}

	public void parse() throws Exception
	{
		// Given initial lines take precedence over the file, which Files.readAllLines reads as
		// UTF-8.
		List<?> lines = initial != null ? initial : Files.readAllLines(Path.of(file));
		handleStart();
		for (Object item : lines)
		{
			// String.valueOf accepts any element of the raw Vector; a null element becomes the
			// text "null".
			String line = String.valueOf(item);
			int level = 0;
			// Only leading tabs count; for example, "\t\tname" gives level 2 and value "name".
			while (level < line.length() && line.charAt(level) == '\t')
				level++;
			// Every line is passed as complete.
			handleValue(level, line.substring(level), true);
		}
		handleEnd();
	}

	protected abstract void handleStart() throws Exception;

	protected abstract void handleValue(int level, String value, boolean isComplete) throws Exception;

	protected abstract void handleEnd() throws Exception;
}
