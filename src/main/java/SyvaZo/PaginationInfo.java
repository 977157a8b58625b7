/*
 * Holds a paginated object's name and the row of its pagination entries, both as given.
 */
package SyvaZo;

/**
 * How one paginated object of a table pages: its other:paginationObjects entries (cursorName,
 * pageSizeArgumentName, depth...), kept per pagination depth in the paging context.
 */
public class PaginationInfo {
    final String name;
    final QueryRow entries;

    PaginationInfo(String name, QueryRow entries) {
        this.name = name;
        this.entries = entries;
    }
}
