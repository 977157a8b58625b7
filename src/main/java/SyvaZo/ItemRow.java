/*
 * Holds a fixed array of values read by index; an index outside the array throws.
 */
package SyvaZo;

/**
 * A row of values.
 */
public class ItemRow
{
	private ValueItem[] values;

	public ItemRow(ValueItem[] values)
	{
		this.values = values;
	}

	public ValueItem getValueAt(int index)
	{
		return values[index];
	}
}
