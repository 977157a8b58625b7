package SyvaZo;

/**
 * A value, with the name it goes by (null for a constant).
 */
public class ValueItem extends ExpressionItem
{
	private String name;
	private Object value;

	public ValueItem(String name, Object value)
	{
		this.name = name;
		this.value = value;
	}

	@Override
	public boolean isValue()
	{
		return true;
	}

	public String getName()
	{
		return name;
	}

	public Object getValue()
	{
		return value;
	}
}
