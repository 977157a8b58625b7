/*
 * Holds the metadata and current value of one named input field, filling the value from a default
 * on the first read that finds none.
 */
package SyvaZo;

class FieldDescriptor
{
	private String name;

	private String label;

	private boolean required = false;

	private String alias;

	private Class<?> type = String.class;

	private String description;

	private Object defaultValue;

	private Object value;

	public String getName()
	{
		return name;
	}

	/**
	 * Uses name when label is null or empty and appends an asterisk for required fields, so a
	 * required field named Port with no label shows Port*.
	 */
	public String getLabel()
	{
		if (StringHelper.isNullOrEmpty(label))
		{
			return (required) ? name + "*" : name;
		}
		else
		{
			return (required) ? label + "*" : label;
		}
	}

	public String getAlias()
	{
		return alias;
	}

	public Class<?> getType()
	{
		return type;
	}

	public String getDescription()
	{
		return description;
	}

	public Object getValue()
	{
		// A null value is replaced by the default on read, so setValue(null) cannot make getValue
		// return null while a default exists.
		if (value == null && defaultValue != null)
		{
			value = defaultValue;
		}

		return value;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}

	public boolean isRequired()
	{
		return required;
	}

	public FieldDescriptor(String name, String label, String alias, Class<?> type, String description,
		Object defaultValue, boolean required)
	{
		this.name = name;
		this.label = label;
		this.alias = alias;
		this.type = type;
		this.description = description;
		this.defaultValue = defaultValue;
		this.required = required;
	}
}
