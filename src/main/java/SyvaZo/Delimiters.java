/*
 * Holds the fixed tag names for reading an interchange as a tree and the dialect that knows its
 * envelope segments. Each dialect lists header and trailer tags for three nested levels, and the
 * is-methods answer by exact, case-sensitive list membership.
 */
package SyvaZo;

import java.util.List;

/**
 * The tag names EdiStateMachine reads an interchange by, and the dialect that names its envelope
 * segments.
 */
class Delimiters
{
	public final String metaTag = "Meta";

	public final String functionalGroupTag = "FunctionalGroups";

	public final String transactionSetTag = "TransactionSets";

	public final String segmentsTag = "Segments";

	public final String typeTag = "Type";

	public final String unaTag = "UNA";

	public final String valueTag = "Value";

	public final String fieldTag = "Field";

	public final String textTag = "Text";

	private final Dialect dialect;

	public Delimiters(Dialect dialect)
	{
		this.dialect = dialect;
	}

	public Dialect getDialect()
	{
		return dialect;
	}

	/**
	 * The header and trailer segments of each envelope level.
	 */
	public enum Dialect
	{
		/**
		 * Each level is a header and trailer pair: in X12, ISA and IEA wrap the interchange, GS
		 * and GE a group, ST and SE a transaction set.
		 */
		X12(List.of("ISA", "IEA"), List.of("GS", "GE"), List.of("ST", "SE")),
		EDIFACT(List.of("UNB", "UNZ"), List.of("UNG", "UNE"), List.of("UNH", "UNT"));

		private final List<String> interchange;

		private final List<String> functionalGroup;

		private final List<String> transactionSet;

		Dialect(List<String> interchange, List<String> functionalGroup, List<String> transactionSet)
		{
			this.interchange = interchange;
			this.functionalGroup = functionalGroup;
			this.transactionSet = transactionSet;
		}

		public boolean isInterchangeSegment(String tag)
		{
			// Matches either header or trailer, so both ISA and IEA return true for X12.
			return interchange.contains(tag);
		}

		public boolean isFunctionalGroupSegment(String tag)
		{
			return functionalGroup.contains(tag);
		}

		public boolean isTransactionSetSegment(String tag)
		{
			return transactionSet.contains(tag);
		}
	}
}
