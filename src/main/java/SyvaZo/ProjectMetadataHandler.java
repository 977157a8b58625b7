package SyvaZo;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Add project specific columns and arguments to the view or schema builder.
 */
public class ProjectMetadataHandler implements RowHandler {

    /**
     * Compared ignoring case against each view's rsb:filename; matching views are marked hidden
     * but still listed.
     */
    private static final String[] projectHiddenFiles =
    {
        "INFORMATION_PROJECTFIELDS.RSD",
        "INFORMATION_PROJECTVIEWS.RSD",
        "INFORMATION_PROJECTVIEWFIELDS.RSD"
    };
        
	@Override
    public void populateMetadata(ApiConnection connection, ParsedQuery inputSource, RequestContext context) throws ProcessingException {
        RecordBag request = context.getMetadata();
        // Empty catalog or schema names fall back to the connection's default name.
        ProjectInfo project = ProjectLookup.lookup(connection,
                StringHelper.defaultIfEmpty(request.getString("CatalogName"), connection.getDefaultCatalog()),
                StringHelper.defaultIfEmpty(request.getString("SchemaName"), connection.getDefaultSchema()));
        OwnerType ownerType = SchemaInfoProvider.schemaType(project.getSchema());
        String repositoryName = null;
        String username = null;

        // The repository name and login are only looked up for repository owners; otherwise both
        // stay null.
        if(ownerType == OwnerType.REPOSITORY) {
            repositoryName = project.getProperty("other:RepositoryName");
            username = ProjectLookup.getLogin(connection);
        }

        ArrayList<ViewSpec.Builder> viewBuilders = FieldBuilder.listViews(project.getCatalog(), 
            project.getSchema(), 
            SchemaInfoProvider.schemaNameOf(ownerType) + "%", 
            connection);

        for (int i = 0; i < viewBuilders.size(); i++) {
            ViewSpec.Builder builder = viewBuilders.get(i);
            ViewSpec spec = builder.build();
            Hashtable properties = spec.getProperties();
            String viewName = spec.getName();
            String fileName = (String) properties.get("rsb:filename");
            
            // Mark the hidden views as defined.
            if (StringHelper.arrayContains(projectHiddenFiles, fileName, true)) {
                properties.put("IsHidden", StringHelper.fromBoolean(true));
            }

            // Project field rows
            if(ownerType == OwnerType.PROJECT && StringHelper.equalsIgnoreCase(fileName, "PROJECT_ITEMS.RSD")) {
                addProjectViews(project, builder, request);
            } 
            else { // Repository view rows
                if(ownerType == OwnerType.REPOSITORY) {
                    addRepositoryArguments(viewName, builder, spec.getProperty(StringHelper.normalizeKey("other:requiredArguments")), username, repositoryName);
                }
                FieldBuilder.addView(spec, request);
            }
        }
    }

    /**
     * Add the columns from the table, then add sub-views for the collection
     * having each of the collections fields bound as columns. Also add views
     * that pre-filter the list of views and sort them.
     * 
     * @param project
     * @param viewBuilder
     * @param request
     * @throws ProcessingException 
     */
    private void addProjectViews(
            ProjectInfo project, 
            ViewSpec.Builder viewBuilder, 
            RecordBag request)
    throws ProcessingException {
        ArrayList views = new ArrayList();
        // Holds names already taken; makeUnique checks new view names against it so generated
        // names cannot collide.
        views.add("Items");

        // Create the basic top-level view
        ApiConnection connection = (ApiConnection) request.getObject("connection");
        ViewSpec.Builder mainBuilder = viewBuilder;
        mainBuilder.setProperty("other:requiredArguments", 
            "{'arguments':[{"
            + "'name':'login','value':'" + ProjectLookup.getLogin(connection) + "',"
            + "'type':'string','ArgumentType':'String!','depth':'1'},{"
            + "'name':'number','value':'" + project.getProperty("other:ProjectNumber") + "',"
            + "'type':'integer','ArgumentType':'Int!','depth':'3'}"
            + "]}");
        FieldBuilder.addView(mainBuilder.build(), request);
        // Cleared after the top-level view is added, so every builder cloned from it carries no
        // file name.
        mainBuilder.setProperty("rsb:filename", "");
        
        // Create the ItemsView with all the fields from the PROJECT_ITEMS table.
        ViewSpec.Builder itemsBuilder = ((ViewSpec.Builder)mainBuilder.clone());
        views.add("ItemsView"); // Prevent this name from being overridden by other names.
        itemsBuilder.setName("ItemsView");
        itemsBuilder.setDescription("This view has no filter and includes all project view fields.");
        FieldBuilder.addView(itemsBuilder.build(), request);

        // Load all project fields, and then create views for each one of them that is a parent, and bind in
        // all the child fields of the collection.
        for(ProjectField field : ProjectItemsLoader.loadProjectFields(connection, project)) {
            if(field.isCollection()) {
                ViewSpec.Builder builder = field.buildView(project);
                // Collection views are named "Item" plus the field name, with underscores removed
                // and made unique.
                builder.setName(StringHelper.makeUnique(views, normalizeName("Item" + field.getFieldName()), true));
                FieldBuilder.addView(builder.build(), request);
            }
        }

        // Create a view for each project view, with its filter and sort order.
        String projectNumber = project.getProperty("other:ProjectNumber");
        String query = StringHelper.format(
                "SELECT [Id], [Name], [Filter], [SortByFieldName], [SortByFieldDirection] "
                + "FROM [Information].[ProjectViews] "
                + "WHERE ProjectNumber='{0}'",
                projectNumber == null ? null : projectNumber.replace("'", "''"));
        for(QueryRow row : FieldBuilder.query(query, connection)) {
            // Each clone starts from mainBuilder, inheriting the required arguments and the
            // empty file name set above.
            viewBuilder = ((ViewSpec.Builder)mainBuilder.clone());
            viewBuilder.setName(StringHelper.makeUnique(views, row.getValue("Name"), true));
            viewBuilder.setProperty("other:ProjectViewId", row.getValue("Id"));
            String filter = row.getValue("Filter");
            String sortByFieldsName = row.getValue("SortByFieldName");
            String sortByFieldsDirection = row.getValue("SortByFieldDirection");
            String description = "This view has ";
            if(!StringHelper.isNullOrEmpty(filter)) {
                description += "a filter of '" + filter + "'";
                viewBuilder.setProperty("other:ProjectViewFilter", filter);
            }
            else {
                description += "no filter";
            }
            if(!StringHelper.isNullOrEmpty(sortByFieldsName)) {
                description += ", and is order by the following fields '" + sortByFieldsName + "' "
                    + "in the corresponding order '" + sortByFieldsDirection + "'";
                viewBuilder.setProperty("other:ProjectViewSortByFieldsName", sortByFieldsName);
                viewBuilder.setProperty("other:ProjectViewSortByFieldsDirection", sortByFieldsDirection);
            }
            viewBuilder.setDescription(description + ".");
            FieldBuilder.addView(viewBuilder.build(), request);
        }
    }

    // CSOFF: MagicNumber
    private static void addRepositoryArguments(
            String viewName, 
            ViewSpec.Builder viewBuilder,
            String requiredArguments,
            String username,
            String repositoryName) {

        // Repository-scoped views get owner, then name, as depth 1 arguments; Issues instead gets
        // one query argument of the form repo:'owner/name'.
        if(StringHelper.arrayContains(new String[] {
                    "Branches", "Labels", "CommitComments", "Commits", 
                    "IssueComments", "Forks", "Milestones", "PullRequests", 
                    "PullRequestReviews", "Releases", "ReleaseAssets", 
                    "Topics", "Watchers"
        },  viewName, true)) {
            // The inner call runs first, so owner is appended before name.
            requiredArguments = appendArgument("name", repositoryName, 1,
                    appendArgument("owner", username, 1, requiredArguments));
        }
        else if(StringHelper.equalsIgnoreCase("Issues", viewName)) {
            String escapedRepositoryName = "\\'" + username + "/" + repositoryName + "\\'";
            requiredArguments = appendArgument("query", "repo:" + escapedRepositoryName, 1, requiredArguments);
        }

        // The property is only written when some arguments exist, so other views keep whatever
        // they had.
        if (!StringHelper.isNullOrEmpty(requiredArguments)) {
            viewBuilder.setProperty(StringHelper.normalizeKey("other:requiredArguments"),
                    requiredArguments);
        }
    }
    // CSON: MagicNumber

    public static String appendArgument(String name, String value, int depth, String arguments) {
        String result = arguments;
        if (!StringHelper.isNullOrEmpty(arguments)) {
            // Cuts just after the last "}" of "}]" and re-closes with "}]}", so
            // {'arguments':[{A}]} becomes {'arguments':[{A},{B}]}. Without "}]", lastIndexOf gives
            // -1, the cut is at 0, and only ",{B}]}" remains.
            int endConstraintIndex = arguments.lastIndexOf("}]") + 1;
            result = arguments.substring(0, endConstraintIndex) + "," + "{'name':'"
                    + name + "','value':'" + value + "',"
                    + "'type':'string','ArgumentType':'String!','depth':'"
                    + depth + "'}]}";
        }
        else {
            result = "{'arguments':[{'name':'" + name + "','value':'"
                    + value + "','type':'string',"
                    + "'ArgumentType':'String!','depth':'" + depth + "'}]}";
        }
        return result;
    }

    /**
     * get a normalized field name suitable for identification as a virtual view
     * during query processing or for display to the user.
     * 
     * @param name
     *            raw input name
     * @return the normalized name without underscores
     */
    public static String normalizeName(String name) {
        if (StringHelper.isNullOrEmpty(name)) {
            return name;
        }
        // Null or empty names are returned unchanged; otherwise underscores are removed after
        // conversion to an identifier.
        return StringHelper.toIdentifier(name).replace("_", "");
    }
}
