/*
 * Holds the six EDIFACT delimiters as public, mutable fields, so a parsed UNA segment can
 * overwrite any of the defaults.
 */
package SyvaZo;

/**
 * The EDIFACT service characters a UNA segment advises; the defaults are those of "UNA:+.? '".
 */
class ServiceString
{
	public char componentSeparator = ':';

	public char elementSeparator = '+';

	public char decimalMark = '.';

	public char releaseCharacter = '?';

	public char repetitionSeparator = ' ';

	public char segmentTerminator = '\'';
}
