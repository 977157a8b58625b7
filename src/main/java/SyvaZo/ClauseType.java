/*
 * Names the query clauses a translation may hand back for the caller to apply.
 */
package SyvaZo;

/**
 * The parts of a query a translation leaves to the caller.
 */
public enum ClauseType {
    Having, OrderBy, Where, SelectListItem
}
