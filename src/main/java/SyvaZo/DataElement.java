/*
 * Collects an element's plain values and its composites under one tag; convertToComposite moves
 * the plain values into a new composite, leaving values empty and one more composite.
 */
package SyvaZo;

import java.util.Vector;

/**
 * One element of a segment: its values, or its composites, and whether it overflowed.
 */
class DataElement
{
	public String tag = "";

	public final Vector<String> values = new Vector<String>();

	public final Vector<CompositeElement> composites = new Vector<CompositeElement>();

	public boolean overflow = false;

	public void setTag(String tag)
	{
		this.tag = tag;
	}

	public void addValue(String value)
	{
		values.add(value);
	}

	public int getValueCount()
	{
		return values.size();
	}

	/**
	 * Moves the values into one composite of the same tag.
	 */
	public void convertToComposite()
	{
		CompositeElement composite = new CompositeElement();
		composite.setTag(tag);
		composite.values.addAll(values);
		// Clearing after the copy keeps each value in only one place.
		values.clear();
		addComposite(composite);
	}

	public void addComposite(CompositeElement composite)
	{
		composites.add(composite);
	}

	public void markOverflow()
	{
		overflow = true;
	}
}
