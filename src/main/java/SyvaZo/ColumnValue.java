/*
 * Result column value handed to ValueItem unchanged, with null as its first argument.
 */
package SyvaZo;

/**
 * The value of a result column, already of the column's SQL type as the cursor read it.
 */
public class ColumnValue extends ValueItem
{
	public ColumnValue(Object value, int sqlType, CursorOptions options)
	{
		super(null, value);
	}
}
