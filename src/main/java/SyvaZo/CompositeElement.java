/*
 * Holds one tag and the component values collected under it, in insertion order.
 */
package SyvaZo;

import java.util.Vector;

/**
 * A composite element: a tag and its component values.
 */
class CompositeElement
{
	public String tag = "";

	public final Vector<String> values = new Vector<String>();

	public void setTag(String tag)
	{
		this.tag = tag;
	}

	public void addValue(String value)
	{
		values.add(value);
	}
}
