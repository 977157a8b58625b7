/*
 * Turns one project item field, identified by name and data type, into metadata. The constructor
 * picks a GraphQL inline-fragment path, an optional related model and a single value column from
 * the upper-cased type, and the build methods read those settings to produce a view spec and
 * column specs. buildDefinitions combines common-model columns or an ItemId column with either the
 * related model's columns or the single column from buildColumn. Related-model columns are loaded
 * through FieldBuilder, then renamed, re-pathed and given arguments by buildRelatedDefinitions.
 */
package SyvaZo;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class ProjectField {
  private final String fieldName;
  private final String dataType;
  /**
   * Path from the item node to the field value, set by the type switch; the constructor's path
   * argument only feeds configureIteration.
   */
  private String path;
  /**
   * When true, buildDefinitions starts with the MODEL_FIELDVALUECOMMON columns, prefixed with the
   * field name.
   */
  private boolean hasCommonModel;
  /**
   * True for ASSIGNEES, LABELS, LINKED_PULL_REQUESTS and REVIEWERS, whose values are lists reached
   * through edges or nodes.
   */
  private boolean collection;
  /**
   * Null for DATE, NUMBER and unrecognised types, which then get the single column from
   * buildColumn.
   */
  private ModelRef model;
  private String columnName;
  private String relativePath;
  private String description;
  private int columnType;
  /**
   * Flat key and value pairs read two at a time; set only for ITERATION fields given a non-empty
   * path.
   */
  private ArrayList<String> extraArgs;
  /**
   * Top-level columns take the field name as their own and, for collections, link to the child
   * table.
   */
  private final boolean topLevel;

  /**
   * Type names match in any case, since the upper-cased dataType is switched on. An empty or null
   * type gets the text-field mapping.
   */
  public ProjectField(String name, String dataType, String path, boolean isTopLevel) {
    topLevel = isTopLevel;
    fieldName = name;
    this.dataType = StringHelper.defaultIfEmpty(dataType, "").toUpperCase();

    // Every branch calls setSource and then setColumn, so the path, collection flag, model and
    // column settings are always set.
    switch (this.dataType) {
      case "ASSIGNEES":
        setSource("fieldValueByName/... on ProjectV2ItemFieldUserValue/users/edges/node/", false, true, new ModelRef("INFORMATION_USERS.RSD"));
        setColumn("Login", "login", "The username used to login.", Types.VARCHAR);
        break;
      case "DATE":
        setSource("fieldValueByName/... on ProjectV2ItemFieldDateValue/", true, false, null);
        setColumn("Date", "date", "Date value for the field.", Types.DATE);
        break;
      case "ITERATION":
        setSource("fieldValueByName/... on ProjectV2ItemFieldIterationValue/", true, false, new ModelRef("MODEL_FIELDVALUEITERATION.RSD"));
        setColumn("Title", "title", "The tile of the iteration.", Types.VARCHAR);
        configureIteration(path);
        break;
      case "LABELS":
        setSource("fieldValueByName/... on ProjectV2ItemFieldLabelValue/labels/edges/node/", false, true, new ModelRef("REPOSITORY_LABELS.RSD"));
        setColumn("Name", "name", "Identifies the label name.", Types.VARCHAR);
        break;
      case "LINKED_PULL_REQUESTS":
        setSource("fieldValueByName/... on ProjectV2ItemFieldPullRequestValue/pullRequests/edges/node/", false, true, new ModelRef("REPOSITORY_PULLREQUESTS.RSD"));
        setColumn("Number", "number", "Identifies the pull request number.", Types.INTEGER);
        break;
      case "MILESTONE":
        setSource("fieldValueByName/... on ProjectV2ItemFieldMilestoneValue/milestone/", false, false, new ModelRef("REPOSITORY_MILESTONES.RSD"));
        setColumn("Title", "title", "Identifies the title of the milestone.", Types.VARCHAR);
        break;
      case "NUMBER":
        setSource("fieldValueByName/... on ProjectV2ItemFieldNumberValue/", true, false, null);
        setColumn("Number", "number", "Number as a float.", Types.DOUBLE);
        break;
      case "REPOSITORY":
        setSource("fieldValueByName/... on ProjectV2ItemFieldRepositoryValue/repository/", false, false, new ModelRef("INFORMATION_REPOSITORIES.RSD"));
        setColumn("NameWithOwner", "nameWithOwner", "The repository's name with owner.", Types.VARCHAR);
        break;
      case "REVIEWERS":
        // A reviewer can be a user, bot, mannequin or team, so each kind gets its own model entry
        // with its own fragment and label.
        ModelRef reviewerModel = new ModelRef();
        reviewerModel.add("INFORMATION_USERS.RSD", "... on User/", "User");
        reviewerModel.add("MODEL_BOT.RSD", "... on Bot/", "Bot");
        reviewerModel.add("INFORMATION_ORGANIZATIONMANNEQUINS.RSD", "... on Mannequin/", "Mannequin");
        reviewerModel.add("INFORMATION_ORGANIZATIONTEAMS.RSD", "... on Team/", "Team");

        setSource("fieldValueByName/... on ProjectV2ItemFieldReviewerValue/reviewers/nodes/", false, true, reviewerModel);
        setColumn("Login", "login", "The username.", Types.VARCHAR);
        break;
      case "SINGLE_SELECT":
        setSource("fieldValueByName/... on ProjectV2ItemFieldSingleSelectValue/", true, false, new ModelRef("MODEL_FIELDVALUESINGLESELECT.RSD"));
        setColumn("Name", "name", "The name of the selected single select option.", Types.VARCHAR);
        break;
      default:
        setSource("fieldValueByName/... on ProjectV2ItemFieldTextValue/", true, false, null);
        setColumn("Text", "text", "Text value of a field.", Types.VARCHAR);
        break;
    }
  }

  private void setSource(String path, boolean commonModel, boolean isCollection, ModelRef rsd) {
    this.path = path;
    hasCommonModel = commonModel;
    collection = isCollection;
    model = rsd;
  }

  private void setColumn(String name, String relativePath, String remarks, int type) {
    columnName = name;
    this.relativePath = relativePath;
    description = remarks;
    columnType = type;
  }

  /**
   * Leniently parses the caller's path, selects /json/, and stores the resulting position plus one
   * as text, so position 2 gives "3".
   */
  private void configureIteration(String path) {
    if (StringHelper.isNullOrEmpty(path)) {
      return;
    }

    PathBuilder builder = new PathBuilder();
    builder.setLenient(true);
    builder.setInput(path);
    builder.parse();
    builder.selectPath("/json/");

    extraArgs = new ArrayList<String>();
    extraArgs.add("other:ProjectIterationFieldCurrentIteration");
    extraArgs.add(StringHelper.fromInt(builder.getPosition() + 1));
  }

  /**
   * The child path prefixes this type's path with the item node fragment; the same path feeds the
   * pagination settings, and the required name argument carries the field name.
   */
  public ViewSpec.Builder buildView(ProjectInfo project) {
    ViewSpec.Builder view = new ViewSpec.Builder();
    view.setType("VIEW");
    view.setDescription("Lists information and values of the '" + fieldName + "' field for the project items.");

    view.setProperty("other:ItemsChildTableSourceFieldName", fieldName);
    view.setProperty("other:ItemsChildTableSourceFieldDataType", dataType);

    String childPath = "/node/... on ProjectV2Item/" + path;
    view.setProperty("other:possiblePaths", "{'path':'" + childPath + "'}");

    String args = ProjectMetadataHandler.appendArgument("name", fieldName, 3, null);
    view.setProperty("other:requiredArguments", args);

    view.setProperty("other:paginationObjects", buildPagination(childPath));

    view.setCatalog(project.getCatalog());
    view.setSchema(project.getSchema());

    return view;
  }

  /**
   * Splits the path on slashes and takes the segment right before edges or nodes as the connection
   * name, such as labels for a LABELS field; depth is the larger of the two marker positions.
   */
  private String buildPagination(String path) {
    String[] segments = StringHelper.split(path, true, "/", true);
    // The segment before edges/nodes names the paginated connection.
    int depth = Math.max(StringHelper.indexOf(segments, "edges"), StringHelper.indexOf(segments, "nodes"));
    String node = segments[depth - 1];
    // getNodeTypeName names a node type only for the four collection types.
    String target = getNodeTypeName();
    return "{'" + node + "':{'cursorName':'after','cursorType':'String','pageSizeArgumentName':'first',"
      + "'pageSizeArgumentType':'Int','depth':'" + depth + "','paginationType':'Cursor','isConnection':'True',"
      + "'fields':[{'name':'edges','type':'[" + target + "Edge]'},{'name':'nodes','type':'[" + target + "]'},"
      + "{'name':'pageInfo','type':'PageInfo!'}],'pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}";
  }

  private String getNodeTypeName() {
    switch (dataType) {
      case "LABELS": return "Label";
      case "ASSIGNEES": return "User";
      case "REVIEWERS": return "RequestedReviewer";
      case "LINKED_PULL_REQUESTS": return "PullRequest";
      default: return null;
    }
  }

  public boolean isCollection() {
    return collection;
  }

  public String getFieldName() {
    return fieldName;
  }

  public FieldSpec.Builder buildColumn(ColumnSource source) {
    FieldSpec.Builder column = new FieldSpec.Builder();
    column.setName(columnName);
    // Top-level or single-valued columns get path + relativePath, such as 'fieldValueByName/... on
    // ProjectV2ItemFieldDateValue/date' for DATE; child columns of a collection keep just
    // relativePath, such as 'name'.
    column.setProperty("other:relativePath", (topLevel || !collection) ? path + relativePath : relativePath);
    column.setDescription(description);
    column.setDataType(ColumnTypes.getTypeName(columnType));

    // Top-level columns take the field name, single-valued child columns prefix the field name
    // (Due plus Date gives DueDate), and collection child columns keep the type's column name.
    if (topLevel) {
      column.setName(fieldName);
      if (collection) {
        // For reviewers, the corresponding main columns name one column per reviewer kind,
        // matching the four model entries.
        column.setProperty("other:ProjectItemsCorrespondingMainColumns", StringHelper.equalsIgnoreCase(dataType, "REVIEWERS") ? "UserLogin,BotLogin,MannequinLogin,TeamName" : columnName);
        column.setProperty("other:ProjectItemsCorrespondingTable", ProjectMetadataHandler.normalizeName("Item" + fieldName));
      }
      if (extraArgs != null) {
        // Append extra args for iteration field
        for (int i = 0; i < extraArgs.size(); i += 2) {
          column.setProperty(extraArgs.get(i), extraArgs.get(i + 1));
        }
      }
    }
    else if (!collection) {
      column.setName(fieldName + column.name);
    }

    // Only single-valued columns need the name argument, so collections pass null and
    // applyColumnArgs skips it.
    applyColumnArgs(column, source, null, collection ? null : fieldName);
    return column;
  }

  /**
   * Sets catalog, schema and table, and writes relativePath and the name argument only when they
   * are non-empty.
   */
  private static void applyColumnArgs(FieldSpec.Builder column, ColumnSource source, String relativePath, String param) {
    column.setCatalog(source.getCatalog());
    column.setSchema(source.getSchema());
    column.setTable(source.getTable());

    if (!StringHelper.isNullOrEmpty(relativePath)) {
      column.setProperty(StringHelper.normalizeKey("other:relativePath"), relativePath);
    }

    if (!StringHelper.isNullOrEmpty(param)) {
      String args = ProjectMetadataHandler.appendArgument("name", param, 1, null);
      column.setProperty(StringHelper.normalizeKey("other:requiredArguments"), args);
    }
  }

  /**
   * A LABELS field has no common model but is a collection, so it gets ItemId followed by the
   * REPOSITORY_LABELS columns; a DATE field gets the common columns and then one Date column.
   */
  public ArrayList<FieldSpec> buildDefinitions(ApiConnection connection, ColumnSource source, boolean filterable) throws ProcessingException {
    ArrayList<FieldSpec> columns = new ArrayList<FieldSpec>();

    // Collection fields without a common model get the ID column added manually.
    if (hasCommonModel) {
      columns.addAll(buildRelatedDefinitions(connection, source, "MODEL_FIELDVALUECOMMON.RSD", fieldName, path, fieldName, filterable));
    }
    else if (collection) {
      columns.add(buildItemIdColumn(source, true).build());
    }

    if (model != null) {
      // Collection model columns get no field-name prefix and no name argument, and use each
      // entry's own path; single-valued ones use the field's path and name.
      String param = collection ? "" : fieldName;
      for (int i = 0; i < model.size(); i++) {
        String modelName = model.getName(i);
        String modelPrefix = model.getPrefix(i);
        String modelPath = model.getPath(i);
        String correctPath = collection ? modelPath : path;
        columns.addAll(buildRelatedDefinitions(connection, source, modelName, modelPrefix + param, correctPath, param, filterable));
      }
    }
    else {
      columns.add(buildColumn(source).build());
    }

    return columns;
  }

  // Special ItemId column.
  public static FieldSpec.Builder buildItemIdColumn(ColumnSource source, boolean filterable) {
    FieldSpec.Builder column = new FieldSpec.Builder();

    applyColumnArgs(column, source, null, null);

    column.setName("ItemId");
    column.setKey(true);
    column.setDescription("The ID of the item.");
    column.setProperty("other:relativePath", "id");

    if (filterable) {
      column.setProperty("other:filter", "id:=");
      column.setProperty("other:argumentType", "ID!");
      column.setProperty("other:depth", "1");
      column.setProperty("other:mirror", StringHelper.fromBoolean(true));
    }

    return column;
  }

  /**
   * Loads the model's columns for the source table and turns each kept one into a column of this
   * field: filter and orderBy attributes are dropped, keys are normalized, the name is prefixed
   * and the path is rooted at path.
   */
  public static ArrayList<FieldSpec> buildRelatedDefinitions(ApiConnection connection, ColumnSource source, String name, String prefix, String path, String param, boolean filterable) throws ProcessingException {
    String columnPrefix = StringHelper.defaultIfEmpty(prefix, "");
    String safePath = StringHelper.defaultIfEmpty(path, "");
    ArrayList<FieldSpec> definitions = new ArrayList<FieldSpec>();
    ArrayList<FieldSpec.Builder> fields = FieldBuilder.loadColumns(source.getTable(), name, connection);
    for (int i = 0; i < fields.size(); i++) {
      FieldSpec.Builder field = fields.get(i);
      Hashtable attributes = field.attributes;

      // Ignore filterable and pseudo columns.
      if (field.filterable || field.pseudo
        || !StringHelper.isNullOrEmpty((String)attributes.get("other:mirror"))
        || !StringHelper.isNullOrEmpty((String)attributes.get("other:depth"))) {
        continue;
      }

      Hashtable updated = new Hashtable();
      Enumeration keys = StringHelper.keys(attributes);
      while (keys.hasMoreElements()) {
        String key = (String)keys.nextElement();
        if (StringHelper.arrayContains(new String[] { "other:filter", "other:orderBy" }, key, true)) {
          continue;
        }
        updated.put(StringHelper.normalizeKey(key), attributes.get(key));
      }
      field.attributes = updated;

      // relativePath is read with the normalized key, because the attributes were just re-keyed.
      String relativePath = (String)updated.get(StringHelper.normalizeKey("other:relativePath"));
      field.setName(columnPrefix + field.name);
      applyColumnArgs(field, source, safePath + relativePath, param);
      // Without filtering, no related column stays a key.
      if (!filterable) {
        field.setKey(false);
      }

      definitions.add(field.build());
    }

    return definitions;
  }
}
