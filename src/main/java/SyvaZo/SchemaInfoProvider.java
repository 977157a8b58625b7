/*
 * Fills the metadata buffer with the schemas a catalog offers: the Information schema, and then
 * either the one schema named in the request or every repository and project found by querying the
 * Information tables. A schema name encodes its kind as the prefix before the first underscore, as
 * Repository_<name> or Project_<number>_<title>. toRecord splits such a name into a row, addEntry
 * turns a row back into a schema name and appends it with the catalog, and schemaType maps the
 * prefix to an OwnerType.
 */
package SyvaZo;

public class SchemaInfoProvider implements RowHandler {
	
	@Override
	public void populateMetadata(ApiConnection connection, ParsedQuery inputSource,
			RequestContext context) throws ProcessingException {
		RecordBag metadataBuffer = context.getMetadata();
		// Empty catalog and schema filters fall back to the connection's default catalog and its
		// Schema property.
		String catalogName = StringHelper.defaultIfEmpty(metadataBuffer.getString("CatalogName"), connection.getDefaultCatalog());
		String schemaName = StringHelper.defaultIfEmpty(metadataBuffer.getString("SchemaName"), connection.getProperty("Schema"));
		
		addEntry(catalogName, metadataBuffer, toRecord("Information"), OwnerType.INFORMATION);
				
		if(!StringHelper.isNullOrEmpty(schemaName)) {
			// Return the container if it isn't asking for the information schema.
			if(!StringHelper.equalsIgnoreCase(schemaName, "Information"))
				addEntry(catalogName, metadataBuffer, toRecord(schemaName), schemaType(schemaName));
		}
		else {
			// Return the repositories.
			for(QueryRow r : FieldBuilder.query("SELECT [Name] FROM [Information].[Repositories] ORDER BY [Name]", connection))
				addEntry(catalogName, metadataBuffer, r, OwnerType.REPOSITORY);
			
			// Return the projects.
			for(QueryRow p : FieldBuilder.query("SELECT [Id], [Number], [Title] FROM [Information].[Projects] ORDER BY [Number]", connection))
				addEntry(catalogName, metadataBuffer, p, OwnerType.PROJECT);
		}
	}
	
	private void addEntry(String catalogName, RecordBag metadataBuffer, QueryRow r, OwnerType type) throws ProcessingException {
		String schemaName;
		// Each kind rebuilds the schema name from the row: a repository named Sales gives
		// Repository_Sales, and a project with Number 7 and Title Plan gives Project_7_Plan. Other
		// rows use Name as it is.
		if(type == OwnerType.REPOSITORY) {
			String name = r.getValue("Name");
			schemaName = StringHelper.format("Repository_{0}", name);
			metadataBuffer.setString("other:RepositoryName", name);
		}
		else if(type == OwnerType.PROJECT) {
			String title = r.getValue("Title");
			schemaName = StringHelper.format("Project_{0}_{1}", new String[] { r.getValue("Number"), title });
			metadataBuffer.setString("other:ProjectNumber", r.getValue("Number"));
		}
		else
			schemaName = r.getValue("Name");
		
		metadataBuffer.setString("BaseCatalogName", catalogName);
		metadataBuffer.setString("BaseSchemaName", schemaName);
		// The base columns are set before addRow, so each addEntry call appends one row for one
		// schema.
		metadataBuffer.addRow();
	}

	public static OwnerType schemaType(String schemaName) throws ProcessingException {
		String schemaType = schemaName;
		// Only the text before the first underscore decides the type, so Project_7_Plan gives
		// Project; a name with no underscore is compared whole.
		int pos = schemaType.indexOf("_");
		if(pos != -1)
			schemaType = schemaType.substring(0, pos);
		
		if(StringHelper.equalsIgnoreCase(schemaType, "Information"))
			return OwnerType.INFORMATION;
		else if(StringHelper.equalsIgnoreCase(schemaType, "Repository"))
			return OwnerType.REPOSITORY;
		else if(StringHelper.equalsIgnoreCase(schemaType, "Project"))
			return OwnerType.PROJECT;
		else
			throw ProviderRegistry.createError("", "The schema name '{0}' is invalid.", new Object[] { schemaName });
	}

	private static QueryRow toRecord(String schemaName) throws ProcessingException {
		QueryRow r = RowFactory.create();
		int pos = schemaName.indexOf("_");
		if(pos == -1)
			r.set("Name", schemaName);
		else {
			// Project_7_Plan gives pos 7, start 10, number "7" after stripping the underscores
			// from "_7_", and title "Plan". Other prefixes keep everything after the first
			// underscore as the name, so Repository_Sales gives Sales.
			String schemaType = schemaName.substring(0, pos);
			if(StringHelper.equalsIgnoreCase(schemaType, "Project")) {
				int start = schemaName.indexOf("_", pos + 1) + 1;
				String number = StringHelper.strip(schemaName.substring(schemaType.length(), start), "_");
				String title = schemaName.substring(start);
				r.set("Number", number);
				r.set("Title", title);
			}
			else
				r.set("Name", schemaName.substring(pos + 1));
		}
		return r;
	}

	/**
	 * Reverse of the prefix mapping in schemaType; an unrecognized type gives null.
	 */
	protected static String schemaNameOf(OwnerType ownerType) {
		if(ownerType == OwnerType.INFORMATION)
			return "Information";
		else if(ownerType == OwnerType.REPOSITORY)
			return "Repository";
		else if(ownerType == OwnerType.PROJECT)
			return "Project";
		else
			return null;
	}
}
