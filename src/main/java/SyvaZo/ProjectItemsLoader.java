/*
 * Builds column metadata for a project table and stores it in the request's metadata bag.
 * populateMetadata resolves the table and its project, then adds base columns: repository-owned
 * schemas get them column by column, and other schemas get them in one step. It then adds extra
 * columns by table: content columns for Items, project fields for ItemsView, one child field when
 * a child-source property is set, and view fields when a view id is set. The lookup queries quote
 * their literals by doubling single quotes.
 */
package SyvaZo;

import java.util.ArrayList;
import java.util.Iterator;

public class ProjectItemsLoader implements RowHandler {

	@Override
	public void populateMetadata(ApiConnection db, ParsedQuery inputSource, RequestContext ctx) throws ProcessingException {
		RecordBag bag = ctx.getMetadata();

		// A blank catalog or schema name in the bag falls back to the connection's default.
		ColumnSource cols = TableSpecs.getTable(db, 
				StringHelper.defaultIfEmpty(bag.getString("CatalogName"), db.getDefaultCatalog()),
				StringHelper.defaultIfEmpty(bag.getString("SchemaName"), db.getDefaultSchema()), 
				bag.getString("TableName"),
				true, true);
 
		ProjectInfo projectInfo = ProjectLookup.lookup(db, cols.getCatalog(), cols.getSchema());
		OwnerType ownerType = SchemaInfoProvider.schemaType(projectInfo.getSchema());
		String schemaFile;

		schemaFile=cols.getProperty("rsb:filename");

		if (ownerType == OwnerType.REPOSITORY) {
			// add repo-specific fields
			ArrayList<FieldSpec.Builder> list;
			list = FieldBuilder.loadColumns(cols.getTable(), schemaFile, db);
			int ix;
			FieldSpec.Builder field;
			// Each column gets the resolved catalog and schema, and only OwnerLogin and
			// RepositoryName are marked as common-model columns.
			for (ix = 0; ix < list.size();ix++) {
				field = list.get(ix);
				field.setCatalog(cols.getCatalog());
				field.setSchema(cols.getSchema());
				if (StringHelper.arrayContains(new String[] { "OwnerLogin","RepositoryName" }, field.relativePath, true)) {
					field.setCommonModel(true);
				}
				FieldBuilder.addField(field.build(), bag);
			}
		} else {
			FieldBuilder.addFields(FieldBuilder.buildFields(cols.getCatalog(), cols.getSchema(), cols.getTable(), schemaFile , db), bag);
		}

		// add fields referenced in the "content" column
		if (StringHelper.equalsIgnoreCase(cols.getTable(),"Items")) {
			addContentIssues(db, bag, projectInfo, cols);
		} else {
			// add fields from ItemsView.rsd or view configuration
			if (StringHelper.equalsIgnoreCase(cols.getTable() , "ItemsView")) {
				addItemsView(bag, cols, "MODEL_ITEMSVIEW.RSD", queryProjectFields(db, projectInfo));
			}	else if (!StringHelper.isBlank(cols.getProperty("other:ItemsChildTableSourceFieldName"))) {
				addChildItems(db, bag, cols);
			} else if (!StringHelper.isBlank(cols.getProperty("other:ProjectViewId"))) {
				// views configurations
				String query;
				// The view id is quoted before it goes into the query, so a quote in the id cannot
				// end the literal.
				query = StringHelper.format("SELECT [Name],[DataType],[ConfigurationCompletedIterations] FROM [Information].[ProjectViewFields] WHERE ViewId='{0}'", quoteLiteral(cols.getProperty("other:ProjectViewId")));
				addItemsView(bag, cols, null, FieldBuilder.query(query,db));
			}
		}
	}
	
	/**
	 * Adds columns for the three content kinds, each under its own "content/... on Type/" path
	 * prefix, and then one set of definitions per project field.
	 */
	private void addContentIssues(ApiConnection db, RecordBag bag, ProjectInfo projectInfo, ColumnSource cols) throws ProcessingException {
		ArrayList<FieldSpec> rsdDraftIssues;
		ArrayList<FieldSpec> rsdIssues;
		ArrayList<FieldSpec> rsdPullRequests;
		ArrayList<ProjectField> projectFields;
		ProjectField field;

		// base schema fields for repository "content" columns
		rsdDraftIssues = ProjectField.buildRelatedDefinitions(db, cols, "MODEL_DRAFTISSUE.RSD", "DraftIssue", "content/... on DraftIssue/", null, false);
		rsdIssues = ProjectField.buildRelatedDefinitions(db, cols, "REPOSITORY_ISSUES.RSD", "Issue", "content/... on Issue/", null, false);
		rsdPullRequests = ProjectField.buildRelatedDefinitions(db, cols, "REPOSITORY_PULLREQUESTS.RSD", "PullRequest", "content/... on PullRequest/", null, false);
		
		FieldBuilder.addFields(rsdDraftIssues, bag);
		FieldBuilder.addFields(rsdIssues, bag);
		FieldBuilder.addFields(rsdPullRequests, bag);

		// add Table field columns from the project
		projectFields = loadProjectFields(db, projectInfo);
		Iterator<ProjectField> iter = projectFields.iterator();
		while (iter.hasNext()) {
			field = iter.next();
			// Collection-valued project fields are skipped and add no columns here.
			if (field.isCollection()) continue;
			FieldBuilder.addFields(field.buildDefinitions(db, cols, false), bag);
		}
	}
	
	
	/**
	 * Turns each returned row into a ProjectField from its Name and DataType only, and returns an
	 * empty list when there are no rows.
	 */
	protected static ArrayList<ProjectField> loadProjectFields(ApiConnection db, ProjectInfo projectInfo) throws ProcessingException {
		QueryRow[] values;
		ArrayList<ProjectField> list;
		
		values=queryProjectFields(db, projectInfo);
		list=new ArrayList<ProjectField>();
		for (QueryRow row : values) {
			list.add(new ProjectField(row.getValue("Name"), row.getValue("DataType"), null, false));
		}
		return list;
	}
	
	/**
	 * Selects the field definitions for the project, filtered by the connection's owner login and
	 * the project's ProjectNumber property.
	 */
	private static QueryRow[] queryProjectFields(ApiConnection db, ProjectInfo projectInfo) throws ProcessingException {
		String ownerLogin=ProjectLookup.getLogin(db);
		String projectNumber=projectInfo.getProperty("other:ProjectNumber");
		String query=StringHelper.format("SELECT [Name],[DataType],[ConfigurationCompletedIterations] FROM [Information].[ProjectFields] WHERE OwnerLogin='{0}' AND ProjectNumber='{1}'", new String[] {quoteLiteral(ownerLogin),quoteLiteral(projectNumber)});
		return FieldBuilder.query(query, db);
	}

	/**
	 * Doubles single quotes, so it's becomes it''s; null is passed through unchanged.
	 */
	private static String quoteLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
    private void addChildItems(ApiConnection db, RecordBag bag, ColumnSource cols) throws ProcessingException {
		String fieldName=cols.getProperty("other:ItemsChildTableSourceFieldName");
		String dataType=cols.getProperty("other:ItemsChildTableSourceFieldDataType");
		// The child table contributes the definitions of one field, named and typed by the table's
		// properties.
		FieldBuilder.addFields((new ProjectField(fieldName,dataType,null,false)).buildDefinitions(db, cols, true), bag);
	}

    /**
     * Adds the built-in item id column, optionally the ItemsView schema columns, and then one
     * column per field row; list collects each relative path, and the result of appendUnique sets
     * the column's multi-valued flag.
     */
    private void addItemsView(RecordBag bag, ColumnSource cols, String schemaFile, QueryRow[] fields) throws ProcessingException {
    	FieldSpec.Builder field;
    	ApiConnection db;
    	ArrayList<String> list;
    	list=new ArrayList<String>();
    	
    	// Builtin item columns
    	field=ProjectField.buildItemIdColumn(cols, false);
    	field.setMultiValued(StringHelper.appendUnique(list, field.relativePath, true));
    	FieldBuilder.addField(field.build(), bag);
    	
    	// The schema columns use the connection stored in the bag under "connection", not a
    	// passed-in one.
    	if (!StringHelper.isBlank(schemaFile)) {
    		db=(ApiConnection)bag.getObject("connection");
    		FieldBuilder.addFields(FieldBuilder.buildFields(cols.getCatalog(), cols.getSchema(), cols.getTable(), "MODEL_ITEMSVIEW.RSD", db), bag);
    	}

    	// Fields configured in the project or view
    	QueryRow row;
    	for (int ix=0; ix<fields.length; ix++) {
    		row=fields[ix];
    		// Unlike loadProjectFields, these fields carry ConfigurationCompletedIterations and
    		// pass true as the last ProjectField argument.
    		field=(new ProjectField(row.getValue("Name"), row.getValue("DataType"), row.getValue("ConfigurationCompletedIterations"), true)).buildColumn(cols);
    		field.setMultiValued(StringHelper.appendUnique(list, field.relativePath, true));
    		FieldBuilder.addField(field.build(), bag);
    	}
    }
	
}
