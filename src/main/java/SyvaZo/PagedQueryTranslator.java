/*
 * Abstract translator that turns a SELECT statement into a JSON query document with per-level
 * paging. The constructor loads the table info and schema of the statement's root table. It also
 * fetches, or creates and stores, the page-size and pagination-info maps on the paging context.
 * generate runs buildSelect: computePaths first splits the resolved path into depth maps and
 * pagination paths, then the select items, ORDER BY and WHERE fill jsonBuilder and clauses.
 * Finally page sizes are fixed per pagination depth and the subclass's addPagination runs once per
 * depth. toJsonQuery then renders the built query.
 */
package SyvaZo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public abstract class PagedQueryTranslator {

    /**
     * The connection cast to ApiConnection; the PageSize and UseColumnNameAsGraphQLAlias
     * properties are read from it.
     */
    protected ApiConnection settings;
    protected PagingContext pagingContext;
    protected Statement statement;
    protected StatementType statementType;
    /**
     * Table-level properties read here: other:possiblePaths, other:paginationObjects,
     * other:pageSizes and other:pageSizeWeights.
     */
    protected ColumnSource tableInfo;
    protected TableSchema tableSchema;

    /**
     * Collects fields, fragments and arguments from addColumn, addVariable and the WHERE
     * collector; toJsonQuery renders it.
     */
    protected QueryPathBuilder jsonBuilder;

    /**
     * Mapping of path depth to the path including any edges/node segments
     */
    protected Hashtable<Integer, String> depthPaths;

    /**
     * Mapping of path depth to the path up to the JSON object at that depth,
     * without the edges/node segments of that level
     */
    protected Hashtable<Integer, String> depthFullPaths;

    /**
     * Mapping of pagination object depth to the pagination object JSON path
     * e.g. first level (1) -> customers, second level (2) ->
     * customers/edges/node/orders
     */
    protected Hashtable<Integer, String> paginationPaths;

    /**
     * Mapping of pagination object depth to the size of the page i.e., e.g.
     * first level (1) -> 10, second level (2) -> 1
     */
    protected Hashtable<Integer, Integer> pageSizesByDepth;

    /**
     * One weight per pagination level, with index 0 for depth 1; set only when page sizes are
     * derived from getTotalPageSize.
     */
    protected ArrayList<ScaledNumber> pageSizeWeights;

    /**
     * Column to Alias mapping.
     */
    protected Hashtable<String, String> columnAliases;

    /**
     * Keyed by pagination depth and filled by computePaths; when a paging context exists, this is
     * the map stored on it.
     */
    protected Hashtable<Integer, PaginationInfo> paginationInfoByDepth;

    /**
     * Holds ORDER BY items, WHERE conditions and unhandled select items, grouped by ClauseType
     * through QueryHelper.addClause.
     */
    protected Hashtable<ClauseType, ArrayList<Object>> clauses;

    /**
     * Every cumulative prefix of the resolved path, skipping empty and "... on" segments, e.g. a,
     * a/b, a/b/c.
     */
    private final ArrayList<String> pathPrefixes;
    private String rootPath;
    /**
     * Full paths of the paged objects, in the order computePaths meets them.
     */
    private final ArrayList<String> pagedPaths;
    protected final JsonWriter jsonWriter;
    /**
     * Defaults to true when UseColumnNameAsGraphQLAlias is unset; it decides whether addColumn
     * aliases each field with its column name.
     */
    protected boolean useColumnNameAlias;

    public PagedQueryTranslator(ItemEvent i) throws ProcessingException {

        columnAliases = new Hashtable();
        depthPaths = new Hashtable();
        depthFullPaths = new Hashtable();
        paginationPaths = new Hashtable();
        clauses = new Hashtable();
        pathPrefixes = new ArrayList();
        pagedPaths = new ArrayList();
        jsonBuilder = new QueryPathBuilder();

        this.statement = i.getQuery().getStatement();
        this.statementType = i.getQuery().getStatementType();
        this.settings = (ApiConnection) i.getConnection();
        this.pagingContext = i.getPagingContext();

        jsonWriter = new JsonWriter();
        jsonWriter.setFormatted(false);

        // Table info and schema come from the root table of the FROM clause, so joined tables do
        // not affect the paths.
        TableReference baseTable = statement.getTable().getRootTable();

        tableInfo = TableSpecs.getTable(i.getConnection(), baseTable.getCatalog(), baseTable.getSchema(), baseTable.getName(), true, true);
        tableSchema = TableSpecs.loadSchema(i.getConnection(), tableInfo.getCatalog(), tableInfo.getSchema(), tableInfo.getTable());

        useColumnNameAlias = StringHelper.toBoolean(settings.getProperty("UseColumnNameAsGraphQLAlias"), true);

        // With a paging context, both maps live on it as attributes, so a later translator for the
        // same context reuses the sizes fixed on the first pass; buildSelect computes sizes only
        // when the map is empty. Without a context, fresh maps are used each time.
        if (i.getPagingContext() != null) {
            pageSizesByDepth = (Hashtable) TableSpecs.getAttribute(i.getPagingContext(), "PaginationDepthToPageSizesMap");
            if (pageSizesByDepth == null) {
                pageSizesByDepth = new Hashtable();
                TableSpecs.setAttribute(i.getPagingContext(), "PaginationDepthToPageSizesMap", pageSizesByDepth);
            }

            paginationInfoByDepth = (Hashtable) TableSpecs.getAttribute(i.getPagingContext(), "PaginationDepthToPaginationObjectInfoMap");

            if (paginationInfoByDepth == null) {
                paginationInfoByDepth = new Hashtable();
                TableSpecs.setAttribute(i.getPagingContext(), "PaginationDepthToPaginationObjectInfoMap", paginationInfoByDepth);
            }
        } else {
            pageSizesByDepth = new Hashtable();
            paginationInfoByDepth = new Hashtable();
        }
    }

    /**
     * Only SELECT statements are translated; for other types, clauses and jsonBuilder stay empty.
     */
    public void generate() throws ProcessingException {
        if (statementType == StatementType.SELECT) {
            buildSelect();
        }
    }

    /**
     * Steps run in order: computePaths must come first, because collectSelectItems, buildPath and
     * buildWhere read depthPaths and depthFullPaths.
     */
    public void buildSelect() throws ProcessingException {

        computePaths();

        // iterate over each select queryItem
        collectSelectItems();

        // iterate over each orderBy
        if (((SelectStatement) statement).getOrderBy() != null) {
            for (OrderByItem oby : ((SelectStatement) statement).getOrderBy()) {
                // Function-call sort items always go to clauses; column items go there only when
                // their schema column has no other:orderBy property.
                if (oby.getExpression() instanceof FunctionCall) {
                    QueryHelper.addClause(clauses, ClauseType.OrderBy, oby);
                } else {
                    if (!this.hasOrderByInfo(oby)) {
                        QueryHelper.addClause(clauses, ClauseType.OrderBy, oby);
                    }
                }
            }
        }

        if (statement.getWhere() != null) {
            buildWhere();
        }

        // use paginationPaths to add appropriate pagination clauses
        if (paginationPaths.size() > 0) {

            if (pageSizesByDepth.size() == 0) {

                // A non-empty PageSize property wins over the table's other:pageSizes.
                String pageSizeStatic = StringHelper.defaultIfEmpty(settings.getProperty("PageSize"), tableInfo.getProperty("other:pageSizes"));
                // With no static sizes, or -1, each level gets its weight scaled against
                // getTotalPageSize, and is raised to 1 when the result is below 1.
                if (StringHelper.isNullOrEmpty(pageSizeStatic) || pageSizeStatic.equals("-1")) {
                    this.pageSizeWeights = buildPageSizeWeights(this.paginationPaths.size());
                    int totalPageSize = getTotalPageSize();

                    for (int i = 0; i < this.pageSizeWeights.size(); i++) {
                        int thisPageSize = this.pageSizeWeights.get(i).toScaledInt(totalPageSize);
                        // ensure at least one page returned per iteration
                        if (thisPageSize < 1) {
                            thisPageSize = 1;
                        }
                        pageSizesByDepth.put(i + 1, thisPageSize);
                    }

                } else {
                    // For example PageSize=10,3,1 stores depth 1 -> 10, 2 -> 3 and 3 -> 1. More
                    // entries than paths are stored too; a non-numeric entry makes parseInt throw
                    // NumberFormatException.
                    String[] pageSizes = StringHelper.split(pageSizeStatic, ",");
                    if (pageSizes.length < paginationPaths.size()) {
                        throw new ProcessingException(
                                "Pagination",
                                "Number of elements specified in the Pagesize property or the schema "
                                + "file's extra information does not match the number of pagination paths "
                                + "("
                                + paginationPaths.size()
                                + "). Please specify the PageSize property or edit the other:pagesizes "
                                + "information in the schema file as a comma-separated list of values. "
                                + "For example, Pagesize=10,3,1 or other:pagesizes='10,3,1'.");
                    }
                    for (int i = 0; i < pageSizes.length; i++) {
                        pageSizesByDepth.put(i + 1, Integer.parseInt(pageSizes[i]));
                    }

                }
            }

            Hashtable existingPagingValues = QueryHelper.getPagingValues(pagingContext);

            // Hashtable keys come back in no fixed order, so depths are not guaranteed to reach
            // addPagination in ascending order.
            Enumeration depths = paginationPaths.keys();
            while (depths.hasMoreElements()) {
                Integer depth = (Integer) depths.nextElement();
                String pageJsonPath = paginationPaths.get(depth);

                // find existing paging options
                String currentPagingMarker = (String) existingPagingValues.get(depth);

                String paginationPathId = QueryHelper.toPathId(pageJsonPath);
                addPagination(pageJsonPath, depth, currentPagingMarker, paginationPathId);
            }
        }
    }

    /**
     * The total page budget that the weights split across pagination levels; it is asked for only
     * when no static sizes are configured.
     */
    public abstract int getTotalPageSize() throws ProcessingException;

    /**
     * Called once per pagination depth with the object path, the depth, the stored cursor or null,
     * and the path id.
     */
    public abstract void addPagination(String queryPath, int depth, String cursor, String queryPathId) throws ProcessingException;

    /**
     * The default marks every non-column item as handled; an override returns false to have the
     * item kept as a SelectListItem clause.
     */
    public boolean handleSelectItem(QueryItem queryItem) throws ProcessingException {
        return true;
    }

    /**
     * True when the sort column's schema entry carries a non-empty other:orderBy property.
     */
    public boolean hasOrderByInfo(OrderByItem sortSpec) throws ProcessingException {
        return !StringHelper.isNullOrEmpty(
                tableSchema.getColumn(sortSpec.getColumnName()).getProperty("other:orderBy"));
    }

    /**
     * The collector names its variables from depthFullPaths and writes into the same jsonBuilder
     * and jsonWriter as this class, so anything it adds lands in the same query. Its collected
     * conditions are stored under Where.
     */
    protected QueryCollector buildWhere() throws ProcessingException {
        final QueryCollector q = createBuilder();
        q.setVariableNames(depthFullPaths);
        q.setPathWriter(jsonBuilder);
        q.setValueWriter(jsonWriter);
        q.collectCondition(statement.getWhere(), false);
        QueryHelper.addClause(clauses, ClauseType.Where, q.getConditions());

        return q;
    }

    private void collectSelectItems() throws ProcessingException {
        // iterate over each queryItem
        ColumnInfo f;

        // pd records each depth that has a selected column; ld keeps the lowest such depth. A
        // column without other:depth counts as the deepest level, depthPaths.size().
        Hashtable pd = new Hashtable();
        // If no plain column is selected, ld stays at Integer.MAX_VALUE and the fill-in loop below
        // never runs.
        int ld = Integer.MAX_VALUE;

        for (QueryItem queryItem : this.statement.getColumns()) {
            // if column reference, determine correct path to the column's data
            if (queryItem instanceof ColumnReference && !(queryItem instanceof ColumnWildcard)) {
                try {
                    f = TableSpecs.findColumn(queryItem.getName(), this.tableSchema);
                    int effectDepth = StringHelper.toInt(f.getProperty("other:depth"), depthPaths.size());
                    ld = Math.min(effectDepth, ld);
                    pd.put(effectDepth, true);
                    addColumn(f);
                    continue;
                } catch (Exception e) {
                    // An unknown column or a malformed column setting fails the translation.
                    throw e;
                }
            }

            if (!handleSelectItem(queryItem)) {
                QueryHelper.addClause(clauses, ClauseType.SelectListItem, queryItem);
            }
        }

        // build any depths not present in the querySpec as they could have other
        // dependencies and wouldn't be rendered properly.
        for (int d = ld; d <= depthPaths.size(); d++) {
            // For each depth from ld down to the deepest one that has no selected column, the
            // first schema column at that depth is added. For example, selecting only a depth-1
            // column with 3 depths adds one column for depth 2 and one for depth 3.
            if (!pd.containsKey(d)) {
                for (ColumnInfo column : tableSchema.getColumns()) {
                    if (StringHelper.toInt(column.getProperty("other:depth"), depthPaths.size()) == d) {
                        addColumn(column);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Hook for a subclass collector used by buildWhere; resolvePath always builds a plain
     * QueryCollector.
     */
    protected QueryCollector createBuilder() throws ProcessingException {
        return new QueryCollector(tableSchema);
    }

    public Hashtable<ClauseType, ArrayList<Object>> getClauses() {
        return clauses;
    }

    /**
     * Call after generate: the query text, aliased per useColumnNameAlias, is stored as a string
     * at /json/query next to any /json/variables entries.
     */
    public String toJsonQuery() throws ProcessingException {
        this.jsonWriter.put("/json/query", jsonBuilder.build(useColumnNameAlias), JsonValueType.STRING);
        return jsonWriter.toString();
    }

    public ArrayList<String> getPathPrefixes() {
        return pathPrefixes;
    }

    public Hashtable<String, String> getColumnAliases() {
        return columnAliases;
    }

    public ColumnSource getTableInfo() {
        return tableInfo;
    }

    public TableSchema getSchemaInfo() {
        return tableSchema;
    }

    /**
     * other:possiblePaths is required. Its "path" value is the default path, and with a WHERE
     * clause a path resolved from the condition replaces it unless that result is empty.
     */
    protected String resolvePath() throws ProcessingException {

        String jsonPaths = tableInfo.getProperty("other:possiblePaths");
        if (StringHelper.isNullOrEmpty(jsonPaths)) {
            throw new MissingInfoException(
                    "The 'other:possiblePaths' table info is not specified.");
        }

        QueryRow possiblePaths = QueryHelper.parseInfo(jsonPaths);
        String path = StringHelper.defaultIfEmpty(possiblePaths.getValue("path"), "");

        // path resolved from the where clause, if any
        if (this.statement.getWhere() != null) {
            return StringHelper.defaultIfEmpty(
                    new QueryCollector(this.tableSchema).resolveName(
                            this.statement.getWhere(), possiblePaths), path);

        }
        return path;
    }

    private void computePaths() throws ProcessingException {

        // For segments customers, edges, node, orders, edges, node, depth 1 gets full path
        // customers and path customers/edges/node. Depth 2 gets full path
        // customers/edges/node/orders and path customers/edges/node/orders/edges/node.
        String path = this.resolvePath();
        String[] segments = StringHelper.tokenize(path, true, "/");

        // pd counts only paged objects and d counts every kept segment, so pagination depth 2 may
        // sit at path depth 3.
        int pd = 1;
        int d = 1;

        StringBuilder p = new StringBuilder();

        String jsonPaths = tableInfo.getProperty("other:paginationObjects");
        QueryRow paginationObjects;
        if (!StringHelper.isNullOrEmpty(jsonPaths)) {
            paginationObjects = QueryHelper.parseInfo(jsonPaths);
        } else {
            paginationObjects = RowFactory.create();
        }

        for (int i = 0; i < segments.length; i++) {
            p.append(segments[i]);
            this.depthFullPaths.put(d, p.toString());

            if (hasPagination(paginationObjects, segments[i], d)) {
                paginationPaths.put(pd, p.toString());
                pagedPaths.add(p.toString());
                paginationInfoByDepth.put(pd, QueryHelper.getPaginationInfo(paginationObjects, segments[i]));
                pd++;
            }

            // The literal /edges/node is appended and the two following segments are skipped,
            // whatever the second one holds.
            if (i + 1 < segments.length && segments[i + 1].equals("edges")) {
                // skip the next relationship if it is an edges/nodes relationship
                p.append("/edges/node");
                i += 2;
            }

            this.depthPaths.put(d, p.toString());

            p.append("/");
            d++;
        }
        StringBuilder curPathBuilder = new StringBuilder();
        // Unlike the depth maps, prefixes include the edges and node segments.
        for (String s : segments) {
            if (StringHelper.isNullOrEmpty(s)) {
                continue;
            }
            // ignore interface text
            if (s.startsWith("... on")) {
                continue;
            }
            curPathBuilder.append(s);
            this.pathPrefixes.add(curPathBuilder.toString());
            curPathBuilder.append("/");
        }

        // strip the trailing separator from the root path
        if (curPathBuilder.length() > 0 && curPathBuilder.charAt(curPathBuilder.length() - 1) == '/') {
            this.rootPath = curPathBuilder.substring(0, curPathBuilder.length() - 1);
        } else {
            this.rootPath = curPathBuilder.toString();
        }
    }

    /**
     * Without other:pageSizeWeights, or with at most one level, weights start at 1/1 and each next
     * weight is the previous one combined with ScaledNumber(1, 0). Otherwise there is one integer
     * weight per ':'-separated entry.
     */
    private ArrayList<ScaledNumber> buildPageSizeWeights(int pathDepth) {
        ArrayList<ScaledNumber> weights = new ArrayList();

        String pageSizeWeightFractions = this.tableInfo.getProperty("other:pageSizeWeights");
        if (StringHelper.isNullOrEmpty(pageSizeWeightFractions) || pathDepth <= 1) {
            // no weights specified or a single level: derive each level from the previous one
            weights.add(new ScaledNumber(1, 1));
            for (int i = 1; i < pathDepth; i++) {
                weights.add(weights.get(i - 1).multiply(new ScaledNumber(1, 0)));
            }
        } else {
            // one weight per level, separated by ':'
            for (String fractionString : StringHelper.split(pageSizeWeightFractions, ":")) {
                // Each entry must parse as an integer, and the count is not checked against
                // pathDepth; buildSelect uses as many weights as the list holds.
                weights.add(new ScaledNumber(Integer.parseInt(fractionString), 1));
            }
        }
        return weights;
    }

    protected void addColumn(ColumnInfo column) throws ProcessingException {
        addColumnWithFlag(column, this.useColumnNameAlias);
    }

    protected void addColumnWithFlag(ColumnInfo column, boolean asColumnAlias)
            throws ProcessingException {

        // Mirror columns add no field and no alias entry.
        if (StringHelper.toBoolean(column.getProperty("other:mirror"), false)) {
            return;
        }

        String columnPath = buildPath(this.depthPaths, column, asColumnAlias);
        // For other:fragment "fragment F on T { id }", the fragment name is F and the fragment
        // path is columnPath/F.
        String f = column.getProperty("other:fragment");
        if (!StringHelper.isNullOrEmpty(f)) {
            try {
                // The fragment name is the second space-separated word. A fragment without one
                // throws here and is rethrown as ProcessingException.
                String fragmentName = StringHelper.split(f, " ")[1];
                jsonBuilder.addFragmentPath(columnPath + "/" + fragmentName);
                jsonBuilder.addFragment(fragmentName, f);
            } catch (Exception e) {
                throw new ProcessingException(
                        "",
                        "The fragment other:other:fragment\""
                        + f
                        + "\" is not correct.");
            }
        } else {
            jsonBuilder.addField(columnPath);
        }
        // The alias map key is the normalized path id of the field, and the value is the column
        // name.
        columnAliases.put(normalizePath(columnPath), column.getName());
    }

    protected static String buildPath(Hashtable<Integer, String> depthPaths, 
            ColumnInfo column, 
            boolean asColumnAlias) throws ProcessingException {

        String columnName = column.getName();
        // For depth 2, relativePath owner/login and column Name, parent is owner and path is
        // login. With aliasing on, this gives joinPath(depthPaths[2], "owner", "Name:login"). A
        // relativePath already holding ':' keeps its own alias.
        int depth = StringHelper.toInt(column.getProperty("other:depth"), depthPaths.size());

        // calculate the combined relative path
        String depthPath = depthPaths.get(depth);
        // the relative path defaults to the column name
        String relativePath = StringHelper.defaultIfEmpty(column.getProperty("other:relativePath"), columnName);
        // split off the parent part of the relative path
        String parent = parentPath(relativePath);
        String path = StringHelper.strip(relativePath.substring(relativePath.indexOf(parent) + parent.length()), "/");

        // is an explicitly aliased path expected?
        if (asColumnAlias && !path.contains(":")) {
            // alias the last element of the path with the column name
            path = joinPath(depthPath, parent, columnName + ":" + path);
        } else {
            path = joinPath(depthPath, parent, path);
        }
        return path;
    }

    /**
     * Each alias:field node is reduced to its alias, or to the field when there is no ':', e.g.
     * a/Name:login becomes a/Name before toPathId.
     */
    protected static String normalizePath(String path) {
        String[] jsonPathNodes = StringHelper.split(path, true, "/", true);
        StringBuilder builder = new StringBuilder();

        for (String pathNode : jsonPathNodes) {
            int index = pathNode.indexOf(":");
            String fieldName = pathNode.substring(index + 1);
            // With no ':', index is -1, so fieldName is the whole node and alias is empty.
            String alias = pathNode.substring(0, Math.max(index, 0));

            if (builder.length() > 0) {
                builder.append("/");
            }
            builder.append(StringHelper.defaultIfEmpty(alias, fieldName));
        }

        return QueryHelper.toPathId(builder.toString());
    }

    /**
     * The value is written under /json/variables/param, $param is declared with variableType on
     * the root, and the field at queryPath receives the argument queryPathId: $param.
     */
    protected void addVariable(
            String queryPath,
            String param,
            int rawValueType,
            String queryPathId,
            String variableType,
            String variableValue)
            throws ProcessingException {

        jsonWriter.put("/json/variables/" + param, variableValue, rawValueType);
        this.jsonBuilder.addArgument("/", "$" + param, variableType);

        this.jsonBuilder.addField(queryPath);
        this.jsonBuilder.addArgument(queryPath, queryPathId, "$" + param);

    }

    /**
     * An object is paged when some key starts with "segment."; a positive "segment.depth" must
     * also equal the path depth. For example, orders.first plus orders.depth=2 pages orders only
     * at depth 2.
     */
    private static boolean hasPagination(QueryRow objectPaginationInfo,
            String attributePath, int depth) throws ProcessingException {
        boolean pagination = false;
        String[] paginationEntries = objectPaginationInfo.getKeys();
        for (String key : paginationEntries) {
            if (key.startsWith(attributePath + ".")) {
                pagination = true;
                break;
            }
        }
        // if a depth is given for the object, it must match as well
        int currentDepth = StringHelper.toInt(objectPaginationInfo.getValue(
                attributePath + "." + "depth"), -1);
        if (currentDepth > 0) {
            pagination = pagination && (depth == currentDepth);
        }

        return pagination;
    }

    public String getRootPath() {
        return rootPath;
    }

    public ArrayList<String> getPagedPaths() {
        return pagedPaths;
    }

    /**
     * Slashes at both ends are stripped first, so "a/b/c/" gives "a/b" and "c" gives "".
     */
    private static String parentPath(String path) {
        if (StringHelper.isNullOrEmpty(path)) {
            return "";
        }
        path = StringHelper.strip(path, "/");
        return path.substring(0, Math.max(0, path.lastIndexOf("/")));
    }

    /**
     * Empty elements are skipped and each element's outer slashes are stripped, so the parts join
     * with single separators.
     */
    protected static String joinPath(String... pathElements) {
        StringBuilder sb = new StringBuilder();
        for (String s : pathElements) {
            if (StringHelper.isNullOrEmpty(s)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("/");
            }
            sb.append(StringHelper.strip(StringHelper.normalize(s), "/"));
        }
        return sb.toString();
    }
}
