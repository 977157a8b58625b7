/*
 * Copies the characters after UNA into a ServiceString by fixed position.
 */
package SyvaZo;

/**
 * EDI text rules shared by the readers.
 */
class EdiParser
{
	/**
	 * Reads "UNA" followed by the component, element, decimal, release and repetition characters
	 * and, when present, the segment terminator.
	 */
	public static void parseServiceString(String una, ServiceString serviceString)
	{
		serviceString.componentSeparator = una.charAt(3);
		serviceString.elementSeparator = una.charAt(4);
		serviceString.decimalMark = una.charAt(5);
		serviceString.releaseCharacter = una.charAt(6);
		serviceString.repetitionSeparator = una.charAt(7);

		// Eight characters stop at the repetition separator and leave the terminator as it was;
		// fewer than eight throw.
		if (una.length() > 8)
			serviceString.segmentTerminator = una.charAt(8);
	}
}
