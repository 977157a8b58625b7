/*
 * Collects a segment's text parts and data elements in the order they are added; both lists are
 * public final references whose contents stay mutable.
 */
package SyvaZo;

import java.util.Vector;

/**
 * One EDI segment: its text parts (name, or the level it stands at) and its elements in order.
 */
class Segment
{
	public final Vector<String> texts = new Vector<String>();

	public final Vector<DataElement> elements = new Vector<DataElement>();

	public void addText(String text)
	{
		texts.add(text);
	}

	public void addElement(DataElement element)
	{
		elements.add(element);
	}
}
