/*
 * Carries one query to whatever processes it, and cannot change after construction. Every page
 * request of the same paged query must carry the same PagingContext, since the paging state lives
 * there and is shared between them.
 */
package SyvaZo;

/**
 * A query to process: the parsed query, the connection it runs on and the paging state shared by
 * its page requests (null when it is not paged).
 */
public class ItemEvent {
    private final ParsedQuery query;
    private final DataConnection connection;
    private final PagingContext pagingContext;

    public ItemEvent(ParsedQuery query, DataConnection connection, PagingContext pagingContext) {
        this.query = query;
        this.connection = connection;
        this.pagingContext = pagingContext;
    }

    public ParsedQuery getQuery() {
        return query;
    }

    public DataConnection getConnection() {
        return connection;
    }

    public PagingContext getPagingContext() {
        return pagingContext;
    }
}
