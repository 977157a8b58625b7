/*
 * Pairs a test with the rewrite; rewrite is meant for items canRewrite accepts.
 */
package SyvaZo;

/**
 * Rewrites a function call into the form the target runs.
 */
interface FunctionRewriter {

    boolean canRewrite(QueryItem item);

    Expression rewrite(QueryItem item) throws Exception;
}
