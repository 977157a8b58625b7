/*
 * Holds a flag value and derives, for each statement, the bits to use from it, the connection and
 * the statement type. Four shared instances cover the default, single, multi and alternate
 * settings.
 */
package SyvaZo;

class ProcessingFlags {
    public static int MODE_DEFAULT = 0;
    public static int MODE_SINGLE = 1;
    public static int MODE_MULTI = 2;
    public static int PAGING_FLAG = 4;
    public static int ALT_FLAG = 8;
    public static ProcessingFlags singleThread;
    public static ProcessingFlags defaultMode;
    public static ProcessingFlags multiThread;
    public static ProcessingFlags noPaging;
    private int baseFlags;
    private int flags;

    public ProcessingFlags(int baseFlags) {
        this.baseFlags = baseFlags;
        this.flags = baseFlags;
    }

    protected ProcessingFlags() {
        this(MODE_DEFAULT);
    }

    public int adjustFlags(DataConnection connection, StatementContext statement) {
        StatementType type = statement.getStatementInfo().getStatementType();
        int retval = this.flags;
        // Only an exact MODE_SINGLE value is checked. It is cleared to 0 when MaxThreads is 1 or
        // less (5 when missing or unparsable), when the connection is sequential, or when the
        // statement is neither SELECT nor GETDELETED.
        if (this.flags == MODE_SINGLE && (parseIntOrDefault(connection.getProperty("MaxThreads"), 5) <= 1 || TableSpecs.isSequential(connection) || type != StatementType.SELECT && type != StatementType.GETDELETED)) {
            retval &= MODE_DEFAULT;
        }

        if (connection instanceof ApiConnection && ((ApiConnection) connection).hasOption(ConnectionOption.ClientPagingMode)) {
            QueryNode query = statement.getStatementInfo().getStatement() instanceof QueryNode q ? q : null;
            // PAGING_FLAG is added only for a QueryNode statement whose limit is 0 or less, on an
            // ApiConnection with ClientPagingMode.
            if (query != null && query.getLimit() <= 0) {
                retval |= PAGING_FLAG;
            }
        }

        // the flags apply to a single call and fall back to the base flags afterwards
        this.flags = this.baseFlags;
        return retval;
    }

    /**
     * Any parse exception yields defaultInt.
     */
    protected static int parseIntOrDefault(String str, int defaultInt) {
        try {
            return StringHelper.toInt(str, defaultInt);
        } catch (Exception e) {
            return defaultInt;
        }
    }

    static {
        singleThread = new ProcessingFlags(MODE_SINGLE);
        defaultMode = new ProcessingFlags(MODE_DEFAULT);
        multiThread = new ProcessingFlags(MODE_MULTI);
        noPaging = new ProcessingFlags(ALT_FLAG);
    }
}
