package SyvaZo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Translates a SELECT statement into a JSON query with paging. Subclasses supply the total page
 * size and how pagination arguments are added.
 */
public abstract class PagedQueryTranslator {

    protected ApiConnection settings;
    protected PagingContext pagingContext;
    protected Statement statement;
    protected StatementType statementType;
    protected ColumnSource tableInfo;
    protected TableSchema tableSchema;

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

    protected ArrayList<Fraction> pageSizeWeights;

    /**
     * Column to Alias mapping.
     */
    protected Hashtable<String, String> columnAliases;

    protected Hashtable<Integer, PaginationInfo> paginationInfoByDepth;

    protected Hashtable<ClauseType, ArrayList<Object>> clauses;

    private final ArrayList<String> pathPrefixes;
    private String rootPath;
    private final ArrayList<String> pagedPaths;
    protected final JsonWriter jsonWriter;
    protected boolean useColumnNameAlias;

    /**
     * The page-size and pagination-info maps are taken from the paging context, or created and
     * stored there, so calls sharing that context share them. Without a context, each instance
     * gets fresh maps.
     */
    public PagedQueryTranslator(ItemEvent i) throws QueryException {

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

        TableReference baseTable = statement.getFrom().getRootTable();

        tableInfo = MetadataUtil.resolveTable(i.getConnection(), baseTable.getCatalog(), baseTable.getSchema(), baseTable.getTableName(), true, true);
        tableSchema = MetadataUtil.loadSchema(i.getConnection(), tableInfo.getCatalog(), tableInfo.getSchema(), tableInfo.getTable());

        // Defaults to true when UseColumnNameAsGraphQLAlias is unset.
        useColumnNameAlias = StringUtil.parseBoolean(settings.getProperty("UseColumnNameAsGraphQLAlias"), true);

        if (i.getPagingContext() != null) {
            pageSizesByDepth = (Hashtable) MetadataUtil.getAttribute(i.getPagingContext(), "PaginationDepthToPageSizesMap");
            if (pageSizesByDepth == null) {
                pageSizesByDepth = new Hashtable();
                MetadataUtil.setAttribute(i.getPagingContext(), "PaginationDepthToPageSizesMap", pageSizesByDepth);
            }

            paginationInfoByDepth = (Hashtable) MetadataUtil.getAttribute(i.getPagingContext(), "PaginationDepthToPaginationObjectInfoMap");

            if (paginationInfoByDepth == null) {
                paginationInfoByDepth = new Hashtable();
                MetadataUtil.setAttribute(i.getPagingContext(), "PaginationDepthToPaginationObjectInfoMap", paginationInfoByDepth);
            }
        } else {
            pageSizesByDepth = new Hashtable();
            paginationInfoByDepth = new Hashtable();
        }
    }

    public void generate() throws QueryException {
        if (statementType == StatementType.SELECT) {
            buildSelect();
        }
    }

    public void buildSelect() throws QueryException {

        // Must run first: collectSelectItems, buildWhere and the pagination step read the depth
        // and pagination maps it fills.
        computePaths();

        // iterate over each select queryItem
        collectSelectItems();

        // iterate over each orderBy
        if (((SelectStatement) statement).getOrderBy() != null) {
            for (OrderByItem oby : ((SelectStatement) statement).getOrderBy()) {
                // Function order-bys are always kept as clauses. Column order-bys are kept only
                // when the column has no other:orderBy info.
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

            // Sizes are computed only once per shared map; later pages reuse what is already
            // stored.
            if (pageSizesByDepth.size() == 0) {

                // The PageSize property overrides other:pageSizes. Empty or "-1" means sizes are
                // derived from weights.
                String pageSizeStatic = StringUtil.ifEmpty(settings.getProperty("PageSize"), tableInfo.getInfo("other:pageSizes"));
                if (StringUtil.isNullOrEmpty(pageSizeStatic) || pageSizeStatic.equals("-1")) {
                    this.pageSizeWeights = buildPageSizeWeights(this.paginationPaths.size());
                    int removeTotal = getTotalPageSize();

                    for (int i = 0; i < this.pageSizeWeights.size(); i++) {
                        // The scaled weight is truncated to int and raised to at least 1, keyed by
                        // depth starting at 1.
                        int thisPageSize = (int) this.pageSizeWeights.get(i).scale(removeTotal);
                        // ensure at least one page returned per iteration
                        if (thisPageSize < 1) {
                            thisPageSize = 1;
                        }
                        pageSizesByDepth.put(i + 1, thisPageSize);
                    }

                } else {
                    String[] pageSizes = StringUtil.split(pageSizeStatic, ",");
                    // Fewer sizes than pagination paths is an error. Each entry must parse as an
                    // int, or NumberFormatException is thrown.
                    if (pageSizes.length < paginationPaths.size()) {
                        throw new QueryException(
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

            Hashtable existingPatternValues = QueryHelper.getPagingValues(pagingContext);

            // Hashtable key order is unspecified, so addPagination sees depths in no fixed order.
            Enumeration eleks = paginationPaths.keys();
            while (eleks.hasMoreElements()) {
                Integer depth = (Integer) eleks.nextElement();
                String pageJsonPath = paginationPaths.get(depth);

                // find existing paging options
                String currentPagingMarker = (String) existingPatternValues.get(depth);

                String paginationPathId = QueryHelper.toPathId(pageJsonPath);
                addPagination(pageJsonPath, depth, currentPagingMarker, paginationPathId);
            }
        }
    }

    public abstract int getTotalPageSize() throws QueryException;

    public abstract void addPagination(String queryPath, int depth, String currentPath, String queryPathId) throws QueryException;

    public boolean handleSelectItem(QueryItem queryItem) throws QueryException {
        return true;
    }

    public boolean hasOrderByInfo(OrderByItem sortSpec) throws QueryException {
        return !StringUtil.isNullOrEmpty(
                tableSchema.getColumn(sortSpec.getColumnName()).getInfo("other:orderBy"));
    }

    /**
     * The collector maps variables via depthFullPaths, so computePaths must have run before this.
     */
    protected QueryCollector buildWhere() throws QueryException {
        final QueryCollector q = createBuilder();
        q.setVariableNames(depthFullPaths);
        q.setPathWriter(jsonBuilder);
        q.setValueWriter(jsonWriter);
        q.collectCondition(statement.getWhere(), false);
        QueryHelper.addClause(clauses, ClauseType.Where, q.getConditions());

        return q;
    }

    private void collectSelectItems() throws QueryException {
        // iterate over each queryItem
        ColumnInfo f;

        // pd records depths that have a selected column, and ld tracks the shallowest of them.
        Hashtable pd = new Hashtable();
        int ld = Integer.MAX_VALUE;

        for (QueryItem queryItem : this.statement.getSelectItems()) {
            // if column reference, determine correct path to the column's data
            if (queryItem instanceof ColumnReference && !(queryItem instanceof ColumnWildcard)) {
                try {
                    f = MetadataUtil.findColumn(queryItem.getName(), this.tableSchema);
                    // A column without other:depth belongs to the deepest level,
                    // depthPaths.size().
                    int effectDepth = StringUtil.parseInt(f.getInfo("other:depth"), depthPaths.size());
                    ld = Math.min(effectDepth, ld);
                    pd.put(effectDepth, true);
                    addColumn(f);
                    continue;
                } catch (Exception e) {
                    continue;
                }
            }

            // Non-column items reach handleSelectItem, and false keeps them as select-list
            // clauses. The default returns true, so none are kept.
            if (!handleSelectItem(queryItem)) {
                QueryHelper.addClause(clauses, ClauseType.SelectListItem, queryItem);
            }
        }

        // build any depths not present in the querySpec as they could have other
        // dependencies and wouldn't be rendered properly.
        for (int d = ld; d <= depthPaths.size(); d++) {
            if (!pd.containsKey(d)) {
                for (ColumnInfo column : tableSchema.getColumns()) {
                    if (StringUtil.parseInt(column.getInfo("other:depth"), depthPaths.size()) == d) {
                        addColumn(column);
                        break;
                    }
                }
            }
        }
    }

    protected QueryCollector createBuilder() throws QueryException {
        return new QueryCollector(tableSchema);
    }

    public Hashtable<ClauseType, ArrayList<Object>> getClauses() {
        return clauses;
    }

    public String toJsonQuery() throws QueryException {
        this.jsonWriter.put("/json/query", jsonBuilder.build(useColumnNameAlias), JsonType.TEXT);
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

    protected String resolvePath() throws QueryException {

        // other:possiblePaths is required. A path resolved from WHERE wins; otherwise its "path"
        // entry is used, otherwise "".
        String jsonPaths = tableInfo.getInfo("other:possiblePaths");
        if (StringUtil.isNullOrEmpty(jsonPaths)) {
            throw new MissingInfoException(
                    "The 'other:possiblePaths' table info is not specified.");
        }

        QueryRow possiblePaths = QueryHelper.parseInfo(jsonPaths);
        String path = StringUtil.ifEmpty(possiblePaths.getValue("path"), "");

        // path resolved from the where clause, if any
        if (this.statement.getWhere() != null) {
            return StringUtil.ifEmpty(
                    this.createBuilder().resolveName(
                            this.statement.getWhere(), possiblePaths), path);

        }
        return path;
    }

    private void computePaths() throws QueryException {

        String path = this.resolvePath();
        // Example: segments customers, edges, node, orders give depthFullPaths {1: customers, 2:
        // customers/edges/node/orders} and depthPaths {1: customers/edges/node, 2:
        // customers/edges/node/orders}.
        String[] spl = StringUtil.splitPath(path, true, "/");

        int pd = 1;
        int d = 1;

        StringBuilder p = new StringBuilder();

        String jsonPaths = tableInfo.getInfo("other:paginationObjects");
        QueryRow paginationObjects;
        if (!StringUtil.isNullOrEmpty(jsonPaths)) {
            paginationObjects = QueryHelper.parseInfo(jsonPaths);
        } else {
            paginationObjects = RowFactory.empty();
        }

        for (int i = 0; i < spl.length; i++) {
            p.append(spl[i]);
            this.depthFullPaths.put(d, p.toString());

            // Pagination depth pd counts only paginated segments, so it can differ from path depth
            // d.
            if (hasPagination(paginationObjects, spl[i], d)) {
                paginationPaths.put(pd, p.toString());
                pagedPaths.add(p.toString());
                paginationInfoByDepth.put(pd, QueryHelper.getPaginationInfo(paginationObjects, spl[i]));
                pd++;
            }

            // The segment after edges is skipped without inspection, so edges must be followed by
            // node.
            if (i + 1 < spl.length && spl[i + 1].equals("edges")) {
                // skip the next relationship if it is an edges/nodes relationship
                p.append("/edges/node");
                i += 2;
            }

            this.depthPaths.put(d, p.toString());

            p.append("/");
            d++;
        }
        // Prefixes keep edges and node but skip empty segments and "... on" interface fragments.
        StringBuilder curPathBuilder = new StringBuilder();
        for (String s : spl) {
            if (StringUtil.isNullOrEmpty(s)) {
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
        if (curPathBuilder.charAt(curPathBuilder.length() - 1) == '/') {
            this.rootPath = curPathBuilder.substring(0, curPathBuilder.length() - 1);
        } else {
            this.rootPath = curPathBuilder.toString();
        }
    }

    /**
     * Without other:pageSizeWeights, or with at most one level, weights start at 1/1 and each next
     * weight is the previous one combined with Fraction(1, 0). Otherwise there is one integer
     * weight per ':'-separated entry.
     */
    private ArrayList<Fraction> buildPageSizeWeights(int pathDepth) {
        ArrayList<Fraction> pf = new ArrayList();

        String pageSizeWeightFractions = this.tableInfo.getInfo("other:pageSizeWeights");
        if (StringUtil.isNullOrEmpty(pageSizeWeightFractions) || pathDepth <= 1) {
            // no weights specified or a single level: derive each level from the previous one
            pf.add(new Fraction(1, 1));
            for (int i = 1; i < pathDepth; i++) {
                pf.add(pf.get(i - 1).combine(new Fraction(1, 0)));
            }
        } else {
            // one weight per level, separated by ':'
            for (String fractionString : StringUtil.split(pageSizeWeightFractions, ":")) {
                pf.add(new Fraction(Integer.parseInt(fractionString), 1));
            }
        }
        return pf;
    }

    protected void addColumn(ColumnInfo column) throws QueryException {
        addColumnWithFlag(column, this.useColumnNameAlias);
    }

    protected void addColumnWithFlag(ColumnInfo column, boolean asColumnAlias)
            throws QueryException {

        // Mirror columns add neither a query path nor an alias.
        if (StringUtil.isTrue(column.getInfo("other:mirror"), false)) {
            return;
        }

        String cp = buildPath(this.depthPaths, column, asColumnAlias);
        String f = column.getInfo("other:fragment");
        if (!StringUtil.isNullOrEmpty(f)) {
            try {
                // The fragment name is the second space-separated word. A fragment without one
                // throws here and is rethrown as QueryException.
                String functionName = StringUtil.split(f, " ")[1];
                jsonBuilder.addFragmentPath(cp + "/" + functionName);
                jsonBuilder.addFragment(functionName, f);
            } catch (Exception e) {
                throw new QueryException(
                        "",
                        "The fragment other:other:fragment\""
                        + f
                        + "\" is not correct.");
            }
        } else {
            jsonBuilder.addPath(cp);
        }
        // Keyed by the normalized path so lookups use one id per node chain.
        columnAliases.put(normalizePath(cp), column.getName());
    }

    protected static String buildPath(Hashtable<Integer, String> depthPaths, 
            ColumnInfo column, 
            boolean asColumnAlias) throws QueryException {

        String c = column.getName();
        // Example: relativePath owner/login for column col at a depth with path t gives
        // t/owner/col:login when aliasing, or t/owner/login when not.
        int cd = StringUtil.parseInt(column.getInfo("other:depth"), depthPaths.size());

        // calculate the combined relative path
        String tp = depthPaths.get(cd);
        // the relative path defaults to the column name
        String rp = StringUtil.ifEmpty(column.getInfo("other:relativePath"), c);
        // split off the parent part of the relative path
        String ap = parentPath(rp);
        String rsp = StringUtil.strip(rp.substring(rp.indexOf(ap) + ap.length()), "/");

        // is an explicitly aliased path expected?
        if (asColumnAlias && !rsp.contains(":")) {
            // alias the last element of the path with the column name
            rsp = joinPath(tp, ap, c + ":" + rsp);
        } else {
            rsp = joinPath(tp, ap, rsp);
        }
        return rsp;
    }

    protected static String normalizePath(String path) {
        String[] jsonPathNodes = StringUtil.splitPathNodes(path, true, "/", true);
        StringBuilder builder = new StringBuilder();

        for (String pathNode : jsonPathNodes) {
            // Keeps the part before ':' in each node, or the whole node if there is none. Example:
            // a/col:login becomes a/col before the id conversion.
            int index = pathNode.indexOf(":");
            String alias = pathNode.substring(index + 1);
            String nodeName = pathNode.substring(0, Math.max(index, 0));

            if (builder.length() > 0) {
                builder.append("/");
            }
            builder.append(StringUtil.ifEmpty(nodeName, alias));
        }

        return QueryHelper.toPathId(builder.toString());
    }

    protected void addVariable(
            String queryPath,
            String param,
            int rawValueType,
            String queryPathId,
            String variableValue,
            String variableType)
            throws QueryException {

        // The variable is declared in /json/variables and as a root argument, then bound as
        // argument queryPathId of queryPath.
        jsonWriter.put("/json/variables/" + param, variableType, rawValueType);
        this.jsonBuilder.addArgument("/", "$" + param, variableValue);

        this.jsonBuilder.addPath(queryPath);
        this.jsonBuilder.addArgument(queryPath, queryPathId, "$" + param);

    }

    private static boolean hasPagination(QueryRow objectPaginationInfo,
            String attributePath, int depth) throws QueryException {
        boolean pagination = false;
        String[] paginationEntries = objectPaginationInfo.getKeys();
        for (String key : paginationEntries) {
            // An object is paginated when any key starts with segment plus '.'. A positive
            // segment.depth entry further requires that depth to match.
            if (key.startsWith(attributePath + ".")) {
                pagination = true;
                break;
            }
        }
        // if a depth is given for the object, it must match as well
        int currentDepth = StringUtil.parseInt(objectPaginationInfo.getValue(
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

    private static String parentPath(String path) {
        // Example: "/a/b/c/" gives "a/b", and "c" gives "".
        if (StringUtil.isNullOrEmpty(path)) {
            return "";
        }
        path = StringUtil.strip(path, "/");
        return path.substring(0, Math.max(0, path.lastIndexOf("/")));
    }

    protected static String joinPath(String... pathElements) {
        StringBuilder sb = new StringBuilder();
        // Null and empty elements are skipped, and each element is stripped of outer '/'. Example:
        // ("a/", "", "/b") gives "a/b".
        for (String s : pathElements) {
            if (StringUtil.isNullOrEmpty(s)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("/");
            }
            sb.append(StringUtil.strip(StringUtil.normalize(s), "/"));
        }
        return sb.toString();
    }
}
