/*
 * Implemented by whatever carries a parsed query, exposed through getStatementInfo.
 */
package SyvaZo;

/**
 * The statement a call works on.
 */
interface StatementContext {
    ParsedQuery getStatementInfo();
}
