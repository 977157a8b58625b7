/*
 * Drives EdiStateMachine with a small token language and checks the envelope and data segments it
 * produces. An open token moves to a child frame by tag. A leaf token sets a child's value and
 * completes it. A close token completes the current frame back to its parent. After every
 * completion the test collects any new interchange segment and the latest service string, and
 * rendered prints the collected segments as text so whole interchanges can be compared in order.
 */
package SyvaZo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class EdiStateMachineTest
{
	/**
	 * Segments are kept in the order frames first yield them; the same segment can appear on
	 * several frames, so repeats are skipped.
	 */
	private final List<Segment> segments = new ArrayList<>();

	private ServiceString serviceString;

	/** Feeds "Tag{" (open), "}" (close) and "Tag=value" (leaf) tokens, keeping each segment a frame is given. */
	private EdiStateMachine feed(Delimiters.Dialect dialect, String... tokens)
	{
		EdiStateMachine root = new EdiStateMachine();
		// The root frame is its own root and carries the dialect's delimiters.
		root.initialize(root, new Delimiters(dialect));
		EdiStateMachine frame = root;
		for (String token : tokens)
		{
			if (token.endsWith("{"))
				frame = frame.transition(token.substring(0, token.length() - 1));
			else
			{
				if (!token.equals("}"))
				{
					// A leaf such as Value=00 opens a child named by the text before the = and
					// stores the rest as that child's value before completing it.
					frame = frame.transition(token.substring(0, token.indexOf('=')));
					frame.value = token.substring(token.indexOf('=') + 1);
				}
				frame = frame.complete();
				if (frame.interchange != null && !segments.contains(frame.interchange))
					segments.add(frame.interchange);
				if (frame.serviceString != null)
					serviceString = frame.serviceString;
			}
		}
		// Balanced tokens must bring the walk back to the root frame.
		assertSame(root, frame);
		return root;
	}

	private List<String> rendered()
	{
		List<String> out = new ArrayList<>();
		for (Segment segment : segments)
		{
			// Each segment prints its texts, then for each data element its tag and value list,
			// each composite's tag and values, and a ! when the element is marked overflow.
			StringBuilder text = new StringBuilder(String.join(" ", segment.texts));
			for (DataElement e : segment.elements)
			{
				text.append(" ").append(e.tag).append(e.values);
				for (CompositeElement c : e.composites)
					text.append(c.tag).append(c.values);
				if (e.overflow)
					text.append("!");
			}
			out.add(text.toString());
		}
		return out;
	}

	@Test
	void x12InterchangeBecomesSegmentsInOrder()
	{
		feed(Delimiters.Dialect.X12,
			"X12{", "Meta{", "Type=ISA", "ISA01{", "Value=00", "}", "}",
			"FunctionalGroups{", "{", "Meta{", "Type=GS", "GS01{", "Value=PO", "}", "}",
			"TransactionSets{", "{", "Meta{", "Type=ST", "ST01{", "Value=850", "}", "}",
			"Segments{",
			"{", "Text=BEG", "Type=Segment", "Field=", "E{", "Value=00", "}", "E{", "Value=A", "Value=B", "}", "}",
			"{", "Type=Loop", "N1Loop{", "{", "Text=N1",
			"E{", "Type=Composite", "Field=", "C040{", "Value=ST", "Value=X", "}", "}", "}", "}", "}",
			"}", "SE{", "Text=SE", "E{", "Value=4", "}", "}", "}", "}",
			"GE{", "Text=GE", "}", "}", "}",
			"IEA{", "Text=IEA", "}", "}");

		// Envelope headers take their name from Meta's Type plus their first element, and closing
		// segments start with /TransactionSet, /FunctionalGroup or /Interchange before their own
		// text.
		assertEquals(List.of("ISA ISA01[00]", "GS GS01[PO]", "ST ST01[850]", "BEG [00] [][A, B]",
			"N1 []C040[ST, X]", "/TransactionSet SE [4]", "/FunctionalGroup GE", "/Interchange IEA"), rendered());
	}

	@Test
	void edifactInterchangeTakesItsServiceStringAndOverflow()
	{
		// The UNA value supplies six service characters, read below as component, element,
		// decimal, release, repetition and terminator.
		feed(Delimiters.Dialect.EDIFACT,
			"EDIFACT{", "Meta{", "UNA=|^,!*~", "Type=UNB", "S001{", "Value=UNOC", "Value=3", "}", "}",
			"Segments{", "{", "Text=UNH", "E{", "Value=1", "{", "Value=ORDERS", "Value=D", "}", "}", "}", "}",
			"UNZ{", "Text=UNZ", "E{", "{", "Type=Composite", "Value=1", "}", "}", "}", "}");

		// In EDIFACT the values of a nameless nested frame join the element's own list, and the
		// element is then marked with !.
		assertEquals(List.of("UNB S001[]S001[UNOC, 3]", "UNH [][1, ORDERS, D]!", "/Interchange UNZ [1]!"),
			rendered());
		assertEquals("|^,!*~", "" + serviceString.componentSeparator + serviceString.elementSeparator
			+ serviceString.decimalMark + serviceString.releaseCharacter + serviceString.repetitionSeparator
			+ serviceString.segmentTerminator);
		// UNZ closes an interchange only in the EDIFACT dialect.
		assertFalse(Delimiters.Dialect.X12.isInterchangeSegment("UNZ"));
	}

	@Test
	void unaNeedsFiveCharactersAndMayOmitTheTerminator()
	{
		// With only four characters the UNA is ignored and no service string is made.
		feed(Delimiters.Dialect.EDIFACT, "EDIFACT{", "Meta{", "UNA=|^,!", "}", "}");
		assertNull(serviceString);

		// Five characters are enough; the segment terminator then takes the apostrophe default.
		feed(Delimiters.Dialect.EDIFACT, "EDIFACT{", "Meta{", "UNA=|^,!*", "}", "}");
		assertEquals('*', serviceString.repetitionSeparator);
		assertEquals('\'', serviceString.segmentTerminator);
	}

	@Test
	void defaultEnvelopeSegmentsAndPooledFrames()
	{
		// Envelopes with no Meta or closing text still yield the three closing segments, with
		// nothing after their names.
		EdiStateMachine root = feed(Delimiters.Dialect.X12,
			"X12{", "FunctionalGroups{", "{", "TransactionSets{", "{", "}", "}", "}", "}", "}");
		assertEquals(List.of("/TransactionSet", "/FunctionalGroup", "/Interchange"), rendered());

		// Driving frames by hand shows that complete returns the parent, and that a parent reuses
		// its child frame objects for new tags.
		EdiStateMachine frame = root.transition("X12");
		EdiStateMachine meta = frame.transition("Meta");
		assertSame(frame, meta.complete());
		assertNotNull(frame.interchange);
		assertSame(root, frame.complete());
		// The reused child takes the new tag and has its interchange cleared, so nothing from the
		// earlier walk leaks in.
		assertSame(frame, root.transition("Again"));
		assertSame(meta, frame.transition("Meta"));
		assertNull(frame.interchange);
		assertEquals("Again", frame.tag);
	}
}
