/*
 * Holds a procedure's name, description and ordered parameters for display. fromMetadataRows
 * builds an instance from metadata rows: it takes the name and description from the first row and
 * adds only the rows that qualify. The index-based getters return null or false for an
 * out-of-range index instead of throwing. splitCamelCase turns the procedure and parameter
 * identifiers into display names.
 */
package SyvaZo;

import java.util.ArrayList;
import java.util.HashMap;

class ProcedureInfo 
{
	private String name;
	private String description;
	private ArrayList<ParameterInfo> parameters;

	public ProcedureInfo(String procedureName, String procedureDescription)
	{
		this.parameters = new ArrayList<ParameterInfo>();
		this.name = procedureName;
		this.description = procedureDescription;
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	public int getParameterCount()
	{
		return parameters.size();
	}

	public String getParameterName(int index)
	{
		// Valid indexes run from 0 to getParameterCount() - 1, and every getter below uses the
		// same check.
		if (index > -1 && index < parameters.size())
		{
			return parameters.get(index).name;
		}
		return null;
	}

	public String getDisplayName(int index)
	{
		if (index > -1 && index < parameters.size())
		{
			return splitCamelCase(parameters.get(index).name);
		}
		return null;
	}

	public String[] getParameterValues(int index)
	{
		if (index > -1 && index < parameters.size())
		{
			String values = parameters.get(index).values;
			if (values != null)
			{
				// Splits on commas and trims each entry, so "a, b ,c" gives a, b and c; an empty
				// middle entry, as in "a,,b", stays as an empty string, and null values give null.
				String[] valueArray = values.split(",");
				ArrayList<String> valueList = new ArrayList<String>();
				for (String v : valueArray)
				{
					valueList.add(v.trim());
				}
				return valueList.toArray(new String[0]);
			}
		}
		return null;
	}

	public String getDefaultValue(int index)
	{
		if (index > -1 && index < parameters.size())
		{
			return parameters.get(index).defaultValue;
		}
		return null;
	}

	public String getParameterDescription(int index)
	{
		if (index > -1 && index < parameters.size())
		{
			return parameters.get(index).description;
		}
		return null;
	}

	public boolean isRequired(int index)
	{
		if (index > -1 && index < parameters.size())
		{
			return parameters.get(index).required;
		}
		return false;
	}

	public boolean supportsStreams(int index)
	{
		if (index > -1 && index < parameters.size())
		{
			return parameters.get(index).supportsStreams;
		}
		return false;
	}

	public String getDataType(int index)
	{
		if (index > -1 && index < parameters.size())
		{
			return parameters.get(index).dataType;
		}
		return null;
	}

	@Override
	public String toString()
	{
		return splitCamelCase(name);
	}

	public void addParameter(String name, String values, String defaultValue, String description, boolean required, String dataType, boolean supportsStreams)
	{
		ParameterInfo param = new ParameterInfo();
		
		param.name = name;
		param.values = values;
		param.defaultValue = defaultValue;
		param.description = description;
		param.required = required;
		param.dataType = dataType;
		param.supportsStreams = supportsStreams;
		
		parameters.add(param);
	}
	
	public static ProcedureInfo fromMetadataRows(HashMap<String, Object>[] parametersInfo)
	{
		ProcedureInfo procInfo = null;
		// A null or empty array returns null, not an empty ProcedureInfo.
		if (parametersInfo != null && parametersInfo.length != 0)
		{
			for (HashMap<String, Object> param : parametersInfo)
			{
				String catalog = (String)param.get("CatalogName");
				String schema = (String)param.get("SchemaName");
				String procedure = (String)param.get("ProcedureName");
				if (procInfo == null)
				{
					procInfo = new ProcedureInfo(procedure,
							(String)param.get("ProcedureDescription"));
				}

				String parameterName = (String)param.get("ColumnName");
				String defaultValue = (String)param.get("Default");
				String values = (String)param.get("Values");
				// IsRequired, SupportsStreams and Direction are unboxed, so a row missing any of
				// these keys throws NullPointerException.
				boolean required = (Boolean)param.get("IsRequired");
				String description = (String)param.get("Description");
				String dataType = (String)param.get("DataTypeName");
				boolean supportsStreams = (Boolean)param.get("SupportsStreams");
				int direction = (Integer)param.get("Direction");

				// Only rows with Direction 1 are kept, and the iterator@key parameter is skipped
				// whatever its direction; a null ColumnName throws here.
				if (!parameterName.equalsIgnoreCase("iterator@key") && direction == 1)
				{
					procInfo.addParameter(
							parameterName, values, defaultValue, description, required, dataType, supportsStreams);

				}
			}
		}
		return procInfo;
	}
	
	/**
	 * Inserts a space before each uppercase letter that is followed by a lowercase one, then
	 * trims, so "MaxRowCount" becomes "Max Row Count" and "HTTPServer" becomes "HTTP Server"; null
	 * or empty input gives null.
	 */
	public static String splitCamelCase(String name)
	{
		if (name != null && !name.isEmpty())
		{
			StringBuilder displayedName = new StringBuilder();

			for (int i = 0; i < name.length(); i++)
			{
				char nameCharacter = name.charAt(i);
				// The last character has no successor, so it never adds a space.
				boolean nextIsLower = (i < name.length() - 1 ? Character.isLowerCase(name.charAt(i + 1)) : false);

				if (Character.isUpperCase(nameCharacter) && nextIsLower)
				{
					displayedName.append(" ");
				}
				displayedName.append(nameCharacter);
			}
			return displayedName.toString().trim();
		}
		return null;
	}
}
